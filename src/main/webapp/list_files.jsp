<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DataList datalist = (DataList) request.getAttribute("datalist");
  DatabaseAccess folder = (DatabaseAccess) session.getAttribute("usedfolder");
  if (folder == null) folder = new DatabaseAccess();
  String download = "ControlDownload?version_id=" + java.net.URLEncoder.encode(folder.getString("version_id"), "UTF-8")
                  + "&amp;folder_id=" + java.net.URLEncoder.encode(folder.getString("folder_id"), "UTF-8");
%>
<h2>ファイル一覧</h2>
<%= msg(request) %>
<form name="listform" method="post" action="ControlFiles">
<%= stateFields(request, false) %>
<input type="hidden" name="own" value="list">
<input type="hidden" name="exe" value="">
<%= hidden("project_id", folder.getString("project_id")) %>
<%= hidden("version_id", folder.getString("version_id")) %>
<%= hidden("folder_id", folder.getString("folder_id")) %>
<input type="hidden" name="file_id" value="">
<input type="hidden" name="history" value="0">
<%= searchBox(request) %>
<input type="button" value="新規登録" onclick="doList(this.form,'insert')">
<input type="button" value="一括アップロード" onclick="doList(this.form,'multiupload')">
<a href="<%= download %>&amp;file_id=" target="_blank">フォルダ一括取込み</a>
<table class="list">
<tr>
<th><%= sortLink(request, "filename", "ファイル名") %></th>
<th><%= sortLink(request, "realfile", "実ファイル名") %></th>
<th><%= sortLink(request, "filesize", "サイズ") %></th>
<th><%= sortLink(request, "status", "状態") %></th>
<th>ロック</th>
<th><%= sortLink(request, "update_date", "更新日時") %></th>
<th>操作</th>
</tr>
<% for (int i = 0; datalist != null && i < datalist.getDataCount(); i++) {
     DatabaseAccess d = datalist.getData(i);
     String id = js(d.getString("file_id"));
     int status = d.getInt("status"); %>
<tr>
<td><a href="javascript:doList(document.listform,'read',{file_id:'<%= id %>',history:'0'})"><%= v(d.getString("filename")) %></a></td>
<td><%= v(d.getString("realfile")) %></td>
<td><%= FileDataBean.getFileSizeFormat(d.getInt("filesize")) %></td>
<td><%= (status == 1) ? "ロック中" : (status == 9) ? "削除" : "" + status %></td>
<td><%= (status == 1) ? v(d.getString("username")) : "" %></td>
<td><%= dt(d, "update_date", "update_time") %></td>
<td>
<a href="<%= download %>&amp;file_id=<%= java.net.URLEncoder.encode(d.getString("file_id"), "UTF-8") %>&amp;history=0" target="_blank">取込み</a>
<input type="button" value="削除" onclick="if(confirm('削除しますか？'))doList(this.form,'delete',{file_id:'<%= id %>',history:'0'})">
</td>
</tr>
<% } %>
</table>
<%= pager(request) %>
</form>
<form method="post" action="ControlFolder">
<%= hidden("gid", attr(request, "gid")) %>
<input type="hidden" name="own" value="list">
<input type="hidden" name="fnc" value="<%= SysConf.LIST_MENU_FOLDER_MNT %>">
<%= hidden("project_id", folder.getString("project_id")) %>
<%= hidden("version_id", folder.getString("version_id")) %>
<input type="submit" value="フォルダ一覧へ戻る">
</form>
