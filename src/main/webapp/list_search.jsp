<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DataList datalist = (DataList) request.getAttribute("datalist");
  DatabaseAccess project = (DatabaseAccess) session.getAttribute("usedproject");
  String projectId = (project == null) ? "" : project.getString("project_id");
%>
<h2>ファイル検索</h2>
<%= msg(request) %>
<form name="listform" method="post" action="ControlSearch">
<%= stateFields(request, false) %>
<input type="hidden" name="own" value="list">
<input type="hidden" name="exe" value="">
<%= hidden("project_id", projectId) %>
<input type="hidden" name="version_id" value="">
<input type="hidden" name="folder_id" value="">
<input type="hidden" name="file_id" value="">
ファイル名・コメント：<%= searchBox(request) %>
<table class="list">
<tr>
<th><%= sortLink(request, "filename", "ファイル名") %></th>
<th>プロジェクト</th>
<th>バージョン</th>
<th>フォルダ</th>
<th><%= sortLink(request, "realfile", "実ファイル名") %></th>
<th><%= sortLink(request, "filesize", "サイズ") %></th>
<th><%= sortLink(request, "update_date", "更新日時") %></th>
<th><%= sortLink(request, "comment", "コメント") %></th>
</tr>
<% for (int i = 0; datalist != null && i < datalist.getDataCount(); i++) {
     DatabaseAccess d = datalist.getData(i); %>
<tr>
<td><a href="javascript:doList(document.listform,'nextap',{version_id:'<%= js(d.getString("version_id")) %>',folder_id:'<%= js(d.getString("folder_id")) %>',file_id:'<%= js(d.getString("file_id")) %>',fnc:'<%= SysConf.LIST_MENU_SEARCH_MNT %>'})"><%= v(d.getString("filename")) %></a></td>
<td><%= v(d.getString("projectname")) %></td>
<td><%= v(d.getString("versionname")) %></td>
<td><%= v(d.getString("foldername")) %></td>
<td><%= v(d.getString("realfile")) %></td>
<td><%= FileDataBean.getFileSizeFormat(d.getInt("filesize")) %></td>
<td><%= dt(d, "update_date", "update_time") %></td>
<td><%= v(d.getString("comment")) %></td>
</tr>
<% } %>
</table>
<%= pager(request) %>
</form>
