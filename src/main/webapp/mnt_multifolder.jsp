<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DatabaseAccess version = (DatabaseAccess) session.getAttribute("usedversion");
  if (version == null) version = new DatabaseAccess();
  int count = 10;
%>
<h2>フォルダ一括作成</h2>
<%= msg(request) %>
<form name="mntform" method="post" action="ControlFolder">
<%= stateFields(request, true) %>
<input type="hidden" name="own" value="mnt">
<input type="hidden" name="list" value="list">
<input type="hidden" name="exe" value="multifolder">
<%= hidden("project_id", version.getString("project_id")) %>
<%= hidden("version_id", version.getString("version_id")) %>
<input type="hidden" name="count" value="<%= count %>">
<table class="list">
<tr><th>No.</th><th>フォルダ名</th><th>コメント</th></tr>
<% for (int i = 1; i <= count; i++) {
     String no = Utilitys.customFormat("00", i); %>
<tr><td><%= i %></td>
<td><input type="text" name="foldername<%= no %>" size="30"></td>
<td><input type="text" name="comment<%= no %>" size="40"></td></tr>
<% } %>
</table>
<input type="submit" value="作成">
<input type="button" value="一覧へ戻る" onclick="doList(this.form,'',{own:'list'})">
</form>
