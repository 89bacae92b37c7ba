<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DatabaseAccess data = (DatabaseAccess) request.getAttribute("data");
  if (data == null) data = new DatabaseAccess();
  List userlist = (List) request.getAttribute("userlist");
  List grouplist = (List) request.getAttribute("grouplist");
  List readerlist = (List) request.getAttribute("readerlist");
  boolean isInsert = attr(request, "exe").equals("insert");
  // 登録に失敗したときは入力値（select_id）が戻ってくる
  String leader = data.getString("user_id");
  if (leader.length() == 0) leader = data.getString("select_id");
%>
<h2>プロジェクト<%= isInsert ? "登録" : "変更" %></h2>
<%= msg(request) %>
<script type="text/javascript">
// メンバーの移動
function moveUser(from, to) {
  for (var i = from.options.length - 1; i >= 0; i--) {
    var o = from.options[i];
    if (o.selected) {
      from.remove(i);
      o.selected = false;
      to.add(o);
    }
  }
}
// メンバー（group_select）は全員、外した人（user_select）も全員を送る
function saveProject(f, exe) {
  for (var i = 0; i < f.group_select.options.length; i++) f.group_select.options[i].selected = true;
  for (var i = 0; i < f.user_select.options.length; i++) f.user_select.options[i].selected = true;
  doList(f, exe);
}
</script>
<form name="mntform" method="post" action="ControlProject">
<%= stateFields(request, true) %>
<input type="hidden" name="own" value="mnt">
<input type="hidden" name="list" value="<%= h(attr(request, "list")) %>">
<input type="hidden" name="exe" value="">
<table class="list">
<tr><th>プロジェクトID</th><td>
<% if (isInsert) { %>
<input type="text" name="project_id" value="<%= h(data.getString("project_id")) %>">
<% } else { %>
<%= v(data.getString("project_id")) %><%= hidden("project_id", data.getString("project_id")) %>
<% } %>
</td></tr>
<tr><th>プロジェクト名</th><td><input type="text" name="projectname" size="40" value="<%= h(data.getString("projectname")) %>"></td></tr>
<tr><th>コメント</th><td><textarea name="comment" rows="3" cols="40"><%= Utilitys.htmlTextAreaEncode(data.getString("comment")) %></textarea></td></tr>
<% if (isInsert) { %>
<tr><th>トップパス</th><td><input type="text" name="toppath" value="<%= h(data.getString("toppath")) %>"></td></tr>
<% } %>
<tr><th>リーダー</th><td><select name="select_id">
<% for (int i = 0; readerlist != null && i < readerlist.size(); i++) {
     DatabaseAccess u = (DatabaseAccess) readerlist.get(i); %>
<option value="<%= h(u.getString("user_id")) %>"<%= u.getString("user_id").equals(leader) ? " selected" : "" %>><%= v(u.getString("username")) %>（<%= SysConf.getUserAdminName(u.getInt("useradmin")) %>）</option>
<% } %>
</select></td></tr>
<tr><th>メンバー</th><td>
<table><tr>
<td>メンバー<br><select name="group_select" multiple size="8">
<% for (int i = 0; grouplist != null && i < grouplist.size(); i++) {
     DatabaseAccess u = (DatabaseAccess) grouplist.get(i); %>
<option value="<%= h(u.getString("user_id")) %>"><%= v(u.getString("username")) %></option>
<% } %>
</select></td>
<td><input type="button" value="← 追加" onclick="moveUser(this.form.user_select,this.form.group_select)"><br>
<input type="button" value="外す →" onclick="moveUser(this.form.group_select,this.form.user_select)"></td>
<td>その他のユーザー<br><select name="user_select" multiple size="8">
<% for (int i = 0; userlist != null && i < userlist.size(); i++) {
     DatabaseAccess u = (DatabaseAccess) userlist.get(i); %>
<option value="<%= h(u.getString("user_id")) %>"><%= v(u.getString("username")) %></option>
<% } %>
</select></td>
</tr></table>
</td></tr>
<% if (!isInsert && grouplist != null) { %>
<tr><th>メンバーの権限</th><td>
<table class="list">
<tr><th>ユーザー</th>
<% for (int j = 0; j < RIGHT_NAMES.length; j++) { %><th><%= RIGHT_NAMES[j] %></th><% } %>
</tr>
<% for (int i = 0; i < grouplist.size(); i++) {
     DatabaseAccess u = (DatabaseAccess) grouplist.get(i); %>
<tr><td><%= v(u.getString("username")) %>（<%= v(u.getString("user_id")) %>）</td>
<% for (int j = 0; j < RIGHTS.length; j++) { %><td><%= (u.getInt(RIGHTS[j]) == 1) ? "○" : "－" %></td><% } %>
</tr>
<% } %>
</table>
</td></tr>
<% } %>
<% if (!isInsert) { %>
<tr><th>作成</th><td><%= dt(data, "create_date", "create_time") %> <%= v(data.getString("createuser_name")) %></td></tr>
<tr><th>更新</th><td><%= dt(data, "update_date", "update_time") %> <%= v(data.getString("updateuser_name")) %></td></tr>
<% } %>
</table>
<input type="button" value="<%= isInsert ? "登録" : "更新" %>" onclick="saveProject(this.form,'<%= isInsert ? "insert" : "update" %>')">
<% if (!isInsert) { %>
<input type="button" value="削除" onclick="if(confirm('削除しますか？'))doList(this.form,'delete')">
<% } %>
<input type="button" value="一覧へ戻る" onclick="doList(this.form,'',{own:'list'})">
</form>
