<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DatabaseAccess data = (DatabaseAccess) request.getAttribute("data");
  if (data == null) data = new DatabaseAccess();
  List historylist = (List) request.getAttribute("historylist");
  DatabaseAccess folder = (DatabaseAccess) session.getAttribute("usedfolder");
  if (folder == null) folder = new DatabaseAccess();
  boolean isNew = data.getString("file_id").length() == 0;
  int status = data.getInt("status");
  String download = "ControlDownload?version_id=" + java.net.URLEncoder.encode(folder.getString("version_id"), "UTF-8")
                  + "&amp;folder_id=" + java.net.URLEncoder.encode(folder.getString("folder_id"), "UTF-8")
                  + "&amp;file_id=" + java.net.URLEncoder.encode(data.getString("file_id"), "UTF-8");
%>
<h2>ファイル<%= isNew ? "登録" : "詳細" %></h2>
<%= msg(request) %>
<form name="mntform" method="post" action="ControlFiles" enctype="multipart/form-data">
<%= stateFields(request, true) %>
<input type="hidden" name="own" value="mnt">
<input type="hidden" name="list" value="<%= h(attr(request, "list")) %>">
<input type="hidden" name="exe" value="">
<input type="hidden" name="exehistory" value="">
<%= hidden("project_id", folder.getString("project_id")) %>
<%= hidden("version_id", folder.getString("version_id")) %>
<%= hidden("folder_id", folder.getString("folder_id")) %>
<%= hidden("file_id", data.getString("file_id")) %>
<%= hidden("history", String.valueOf(data.getInt("history"))) %>
<table class="list">
<tr><th>ファイル名称</th><td><input type="text" name="filename" size="40" value="<%= h(data.getString("filename")) %>">（空欄ならアップロードしたファイル名）</td></tr>
<tr><th>コメント</th><td><textarea name="comment" rows="3" cols="40"><%= Utilitys.htmlTextAreaEncode(data.getString("comment")) %></textarea></td></tr>
<tr><th>状態コメント</th><td><input type="text" name="statuscomment" size="40" value="<%= h(data.getString("statuscomment")) %>"></td></tr>
<tr><th>ファイル</th><td><input type="file" name="realfile" size="40"></td></tr>
<% if (!isNew) { %>
<tr><th>実ファイル名</th><td><%= v(data.getString("realfile")) %>（<%= FileDataBean.getFileSizeFormat(data.getInt("filesize")) %>）</td></tr>
<tr><th>状態</th><td><%= (status == 1) ? "ロック中：" + v(data.getString("username")) : (status == 9) ? "削除" : "通常" %></td></tr>
<tr><th>作成</th><td><%= dt(data, "create_date", "create_time") %> <%= v(data.getString("createuser_name")) %></td></tr>
<tr><th>更新</th><td><%= dt(data, "update_date", "update_time") %> <%= v(data.getString("updateuser_name")) %></td></tr>
<% } %>
</table>
<% if (isNew) { %>
<input type="button" value="登録" onclick="doList(this.form,'insert')">
<% } else { %>
<input type="button" value="ロック" onclick="doList(this.form,'update',{exehistory:'lock'})">
<input type="button" value="新しい版をアップロード" onclick="doList(this.form,'update',{exehistory:'new'})">
<input type="button" value="置き換え・訂正" onclick="doList(this.form,'update',{exehistory:'replace'})">
<input type="button" value="ロック解除" onclick="doList(this.form,'update',{exehistory:'unlock'})">
<input type="button" value="削除" onclick="if(confirm('削除しますか？'))doList(this.form,'delete')">
<% } %>
<input type="button" value="一覧へ戻る" onclick="doList(this.form,'',{own:'list'})">
</form>
<% if (historylist != null) { %>
<h3>履歴</h3>
<table class="list">
<tr><th>履歴</th><th>実ファイル名</th><th>サイズ</th><th>更新日時</th><th>ユーザー</th><th>状態</th><th>操作</th></tr>
<% for (int i = 0; i < historylist.size(); i++) {
     DatabaseAccess d = (DatabaseAccess) historylist.get(i);
     int no = d.getInt("history"); %>
<tr>
<td><%= (no == 0) ? "最新" : "No." + no %></td>
<td><%= v(d.getString("realfile")) %></td>
<td><%= FileDataBean.getFileSizeFormat(d.getInt("filesize")) %></td>
<td><%= dt(d, "update_date", "update_time") %></td>
<td><%= v(d.getString("username")) %></td>
<td><%= (d.getInt("status") == 1) ? "ロック中" : (d.getInt("status") == 9) ? "削除" : "" %></td>
<td><a href="<%= download %>&amp;history=<%= no %>" target="_blank">取込み</a>
<input type="button" value="削除" onclick="if(confirm('削除しますか？'))doList(document.mntform,'delete',{history:'<%= no %>'})"></td>
</tr>
<% } %>
</table>
<% } %>
