<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DatabaseAccess data = (DatabaseAccess) request.getAttribute("data");
  if (data == null) data = new DatabaseAccess();
  List writerlist = (List) request.getAttribute("writerlist");
  List copyversionlist = (List) request.getAttribute("copyversionlist");
  DatabaseAccess project = (DatabaseAccess) session.getAttribute("usedproject");
  boolean isInsert = attr(request, "exe").equals("insert");
  String projectId = data.getString("project_id");
  if (projectId.length() == 0 && project != null) projectId = project.getString("project_id");
  String writer = data.getString("user_id");
  if (writer.length() == 0) writer = data.getString("select_id");
%>
<h2>バージョン<%= isInsert ? "登録" : "変更" %></h2>
<%= msg(request) %>
<form name="mntform" method="post" action="ControlVersion">
<%= stateFields(request, true) %>
<input type="hidden" name="own" value="mnt">
<input type="hidden" name="list" value="<%= h(attr(request, "list")) %>">
<input type="hidden" name="exe" value="">
<%= hidden("project_id", projectId) %>
<table class="list">
<tr><th>バージョンID</th><td>
<% if (isInsert) { %>
<input type="text" name="version_id" value="<%= h(data.getString("version_id")) %>">
<% } else { %>
<%= v(data.getString("version_id")) %><%= hidden("version_id", data.getString("version_id")) %>
<% } %>
</td></tr>
<tr><th>バージョン名</th><td><input type="text" name="versionname" size="40" value="<%= h(data.getString("versionname")) %>"></td></tr>
<tr><th>コメント</th><td><textarea name="comment" rows="3" cols="40"><%= Utilitys.htmlTextAreaEncode(data.getString("comment")) %></textarea></td></tr>
<tr><th>登録者</th><td><select name="select_id">
<option value="">（自分）</option>
<% for (int i = 0; writerlist != null && i < writerlist.size(); i++) {
     DatabaseAccess u = (DatabaseAccess) writerlist.get(i); %>
<option value="<%= h(u.getString("user_id")) %>"<%= u.getString("user_id").equals(writer) ? " selected" : "" %>><%= v(u.getString("username")) %></option>
<% } %>
</select></td></tr>
<% if (isInsert && copyversionlist != null) { %>
<tr><th>コピー元バージョン</th><td><select name="copy_version_id">
<option value="">（コピーしない）</option>
<% for (int i = 0; i < copyversionlist.size(); i++) {
     DatabaseAccess c = (DatabaseAccess) copyversionlist.get(i); %>
<option value="<%= h(c.getString("version_id")) %>"><%= v(c.getString("versionname")) %></option>
<% } %>
</select>
<label><input type="checkbox" name="copy_files" value="1">ファイルの実体もコピーする</label></td></tr>
<% } %>
<% if (!isInsert) { %>
<tr><th>作成</th><td><%= dt(data, "create_date", "create_time") %> <%= v(data.getString("createuser_name")) %></td></tr>
<tr><th>更新</th><td><%= dt(data, "update_date", "update_time") %> <%= v(data.getString("updateuser_name")) %></td></tr>
<% } %>
</table>
<input type="button" value="<%= isInsert ? "登録" : "更新" %>" onclick="doList(this.form,'<%= isInsert ? "insert" : "update" %>')">
<% if (!isInsert) { %>
<input type="button" value="削除" onclick="if(confirm('削除しますか？'))doList(this.form,'delete')">
<% } %>
<input type="button" value="一覧へ戻る" onclick="doList(this.form,'',{own:'list'})">
</form>
