<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DataList datalist = (DataList) request.getAttribute("datalist");
  DatabaseAccess version = (DatabaseAccess) session.getAttribute("usedversion");
  if (version == null) version = new DatabaseAccess();
%>
<h2>フォルダ一覧</h2>
<%= msg(request) %>
<form name="listform" method="post" action="ControlFolder">
<%= stateFields(request, false) %>
<input type="hidden" name="own" value="list">
<input type="hidden" name="exe" value="">
<%= hidden("project_id", version.getString("project_id")) %>
<%= hidden("version_id", version.getString("version_id")) %>
<input type="hidden" name="folder_id" value="">
<%= searchBox(request) %>
<input type="button" value="新規登録" onclick="doList(this.form,'insert')">
<input type="button" value="一括作成" onclick="doList(this.form,'multifolder')">
<table class="list">
<tr>
<th><%= sortLink(request, "foldername", "フォルダ名") %></th>
<th><%= sortLink(request, "comment", "コメント") %></th>
<th><%= sortLink(request, "user_id", "登録者") %></th>
<th><%= sortLink(request, "update_date", "更新日時") %></th>
<th>操作</th>
</tr>
<% for (int i = 0; datalist != null && i < datalist.getDataCount(); i++) {
     DatabaseAccess d = datalist.getData(i);
     String id = js(d.getString("folder_id")); %>
<tr>
<td><a href="javascript:doList(document.listform,'nextap',{folder_id:'<%= id %>',fnc:'<%= SysConf.LIST_MENU_FOLDER_MNT %>'})"><%= v(d.getString("foldername")) %></a></td>
<td><%= v(d.getString("comment")) %></td>
<td><%= v(d.getString("username")) %></td>
<td><%= dt(d, "update_date", "update_time") %></td>
<td>
<input type="button" value="開く" onclick="doList(this.form,'read',{folder_id:'<%= id %>'})">
<input type="button" value="削除" onclick="if(confirm('削除しますか？'))doList(this.form,'delete',{folder_id:'<%= id %>'})">
</td>
</tr>
<% } %>
</table>
<%= pager(request) %>
</form>
<form method="post" action="ControlVersion">
<%= hidden("gid", attr(request, "gid")) %>
<input type="hidden" name="own" value="list">
<input type="hidden" name="fnc" value="<%= SysConf.LIST_MENU_VERSION_MNT %>">
<%= hidden("project_id", version.getString("project_id")) %>
<input type="submit" value="バージョン一覧へ戻る">
</form>
