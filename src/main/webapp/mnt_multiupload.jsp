<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DatabaseAccess folder = (DatabaseAccess) session.getAttribute("usedfolder");
  if (folder == null) folder = new DatabaseAccess();
  int count = 10;
%>
<h2>一括アップロード</h2>
<%= msg(request) %>
<form name="mntform" method="post" action="ControlFiles" enctype="multipart/form-data">
<%= stateFields(request, true) %>
<input type="hidden" name="own" value="mnt">
<input type="hidden" name="list" value="list">
<input type="hidden" name="exe" value="multiupload">
<%= hidden("project_id", folder.getString("project_id")) %>
<%= hidden("version_id", folder.getString("version_id")) %>
<%= hidden("folder_id", folder.getString("folder_id")) %>
<input type="hidden" name="count" value="<%= count %>">
<table class="list">
<tr><th>No.</th><th>ファイル</th><th>ファイル名称（空欄ならファイル名）</th></tr>
<% for (int i = 1; i <= count; i++) {
     String no = Utilitys.customFormat("00", i); %>
<tr><td><%= i %></td>
<td><input type="file" name="realfile<%= no %>" size="30"></td>
<td><input type="text" name="filename<%= no %>" size="30"></td></tr>
<% } %>
<tr><th>コメント</th><td colspan="2"><textarea name="comment" rows="3" cols="50"></textarea></td></tr>
</table>
<input type="submit" value="アップロード">
<input type="button" value="一覧へ戻る" onclick="doList(this.form,'',{own:'list'})">
</form>
