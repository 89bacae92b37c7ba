<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DataList datalist = (DataList) request.getAttribute("datalist");
  DatabaseAccess project = (DatabaseAccess) session.getAttribute("usedproject");
  String projectId = (project == null) ? "" : project.getString("project_id");
%>
<h2>バージョン一覧</h2>
<%= msg(request) %>
<form name="listform" method="post" action="ControlVersion">
<%= stateFields(request, false) %>
<input type="hidden" name="own" value="list">
<input type="hidden" name="exe" value="">
<%= hidden("project_id", projectId) %>
<input type="hidden" name="version_id" value="">
<%= searchBox(request) %>
<input type="button" value="新規登録" onclick="doList(this.form,'insert')">
<table class="list">
<tr>
<th><%= sortLink(request, "version_id", "バージョンID") %></th>
<th><%= sortLink(request, "versionname", "バージョン名") %></th>
<th><%= sortLink(request, "user_id", "登録者") %></th>
<th><%= sortLink(request, "update_date", "更新日時") %></th>
<th>操作</th>
</tr>
<% for (int i = 0; datalist != null && i < datalist.getDataCount(); i++) {
     DatabaseAccess d = datalist.getData(i);
     String id = js(d.getString("version_id")); %>
<tr>
<td><%= v(d.getString("version_id")) %></td>
<td><a href="javascript:doList(document.listform,'nextap',{version_id:'<%= id %>',fnc:'<%= SysConf.LIST_MENU_VERSION_MNT %>'})"><%= v(d.getString("versionname")) %></a></td>
<td><%= v(d.getString("username")) %></td>
<td><%= dt(d, "update_date", "update_time") %></td>
<td>
<input type="button" value="開く" onclick="doList(this.form,'read',{version_id:'<%= id %>'})">
<input type="button" value="削除" onclick="if(confirm('削除しますか？'))doList(this.form,'delete',{version_id:'<%= id %>'})">
</td>
</tr>
<% } %>
</table>
<%= pager(request) %>
</form>
<form method="post" action="ControlProject">
<%= hidden("gid", attr(request, "gid")) %>
<input type="hidden" name="own" value="list">
<input type="hidden" name="fnc" value="<%= SysConf.LIST_MENU_PROJECT_MNT %>">
<input type="submit" value="プロジェクト一覧へ戻る">
</form>
