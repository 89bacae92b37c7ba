<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DatabaseAccess data = (DatabaseAccess) request.getAttribute("data");
  if (data == null) data = new DatabaseAccess();
  DatabaseAccess version = (DatabaseAccess) session.getAttribute("usedversion");
  if (version == null) version = new DatabaseAccess();
  boolean isInsert = attr(request, "exe").equals("insert");
  String registrant = data.getString("user_id");
  if (registrant.length() == 0) registrant = data.getString("select_id");
%>
<h2>フォルダ<%= isInsert ? "登録" : "変更" %></h2>
<%= msg(request) %>
<form name="mntform" method="post" action="ControlFolder">
<%= stateFields(request, true) %>
<input type="hidden" name="own" value="mnt">
<input type="hidden" name="list" value="<%= h(attr(request, "list")) %>">
<input type="hidden" name="exe" value="">
<%= hidden("project_id", version.getString("project_id")) %>
<%= hidden("version_id", version.getString("version_id")) %>
<table class="list">
<tr><th>フォルダID</th><td>
<% if (isInsert) { %>
<input type="text" name="folder_id" value="<%= h(data.getString("folder_id")) %>">（空欄なら自動で付番）
<% } else { %>
<%= v(data.getString("folder_id")) %><%= hidden("folder_id", data.getString("folder_id")) %>
<% } %>
</td></tr>
<tr><th>フォルダ名</th><td><input type="text" name="foldername" size="40" value="<%= h(data.getString("foldername")) %>"></td></tr>
<tr><th>コメント</th><td><textarea name="comment" rows="3" cols="40"><%= Utilitys.htmlTextAreaEncode(data.getString("comment")) %></textarea></td></tr>
<tr><th>登録者ID</th><td><input type="text" name="select_id" value="<%= h(registrant) %>">（空欄なら自分）</td></tr>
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
