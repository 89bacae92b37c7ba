<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DatabaseAccess data = (DatabaseAccess) request.getAttribute("data");
  if (data == null) data = new DatabaseAccess();
  List grouplist = (List) request.getAttribute("grouplist");
  int count = (grouplist == null) ? 0 : grouplist.size();
%>
<h2>メンバー権限：<%= v(data.getString("projectname")) %></h2>
<%= msg(request) %>
<form name="mntform" method="post" action="ControlProjectUser">
<%= stateFields(request, true) %>
<input type="hidden" name="own" value="mnt">
<input type="hidden" name="list" value="list">
<input type="hidden" name="exe" value="update">
<%= hidden("project_id", data.getString("project_id")) %>
<%= hidden("readeruser_id", data.getString("user_id")) %>
<input type="hidden" name="user_count" value="<%= count %>">
<table class="list">
<tr><th>ユーザー</th><th>権限</th>
<% for (int j = 0; j < RIGHT_NAMES.length; j++) { %><th><%= RIGHT_NAMES[j] %></th><% } %>
</tr>
<% for (int i = 0; i < count; i++) {
     DatabaseAccess u = (DatabaseAccess) grouplist.get(i);
     String no = Utilitys.customFormat("0000", i + 1); %>
<tr>
<td><%= v(u.getString("username")) %>（<%= v(u.getString("user_id")) %>）<%= hidden("user_id" + no, u.getString("user_id")) %></td>
<td><%= SysConf.getUserAdminName(u.getInt("useradmin")) %></td>
<% for (int j = 0; j < RIGHTS.length; j++) { %>
<td><input type="checkbox" name="<%= RIGHTS[j] + no %>" value="1"<%= (u.getInt(RIGHTS[j]) == 1) ? " checked" : "" %>></td>
<% } %>
</tr>
<% } %>
</table>
<input type="submit" value="権限を保存">
</form>
