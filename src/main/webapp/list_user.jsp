<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DataList datalist = (DataList) request.getAttribute("datalist");
%>
<h2>ユーザー一覧</h2>
<%= msg(request) %>
<form name="listform" method="post" action="ControlUser">
<%= stateFields(request, false) %>
<input type="hidden" name="own" value="list">
<input type="hidden" name="exe" value="">
<input type="hidden" name="user_id" value="">
<%= searchBox(request) %>
<input type="button" value="新規登録" onclick="doList(this.form,'insert')">
<table class="list">
<tr>
<th><%= sortLink(request, "user_id", "ユーザーID") %></th>
<th><%= sortLink(request, "username", "ユーザー名") %></th>
<th><%= sortLink(request, "useradmin", "権限") %></th>
<th>削除</th>
</tr>
<% for (int i = 0; datalist != null && i < datalist.getDataCount(); i++) {
     DatabaseAccess d = datalist.getData(i);
     String id = d.getString("data_key"); %>
<tr>
<td><a href="javascript:doList(document.listform,'read',{user_id:'<%= js(id) %>'})"><%= v(id) %></a></td>
<td><%= v(d.getString("data_name")) %></td>
<td><%= SysConf.getUserAdminName(d.getInt("useradmin")) %></td>
<td><input type="button" value="削除" onclick="if(confirm('削除しますか？'))doList(this.form,'delete',{user_id:'<%= js(id) %>'})"></td>
</tr>
<% } %>
</table>
<%= pager(request) %>
</form>
