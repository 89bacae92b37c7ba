<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DatabaseAccess data = (DatabaseAccess) request.getAttribute("data");
  if (data == null) data = new DatabaseAccess();
  boolean isInsert = attr(request, "exe").equals("insert");
  // 保存時に必ず暗号化されるので、登録済みのパスワードは復号して表示する
  // （復号できないものは平文で登録された初期管理者のパスワード）
  String password = data.getString("userpassword");
  if (!isInsert) {
    String plain = SysConf.getPasswordDeCrypto(password);
    if (!plain.equals(Utilitys.ERR_DeCrypto_Message)) password = plain;
  }
  int[] levels = { SysConf.ADMIN_VIEWER, SysConf.ADMIN_USER, SysConf.ADMIN_PROJECT, SysConf.ADMIN_MANAGER, SysConf.ADMIN_SYSTEM };
%>
<h2>ユーザー<%= isInsert ? "登録" : "変更" %></h2>
<%= msg(request) %>
<form name="mntform" method="post" action="ControlUser">
<%= stateFields(request, true) %>
<input type="hidden" name="own" value="mnt">
<input type="hidden" name="list" value="<%= h(attr(request, "list")) %>">
<input type="hidden" name="exe" value="">
<table class="list">
<tr><th>ユーザーID</th><td>
<% if (isInsert) { %>
<input type="text" name="user_id" value="<%= h(data.getString("user_id")) %>">
<% } else { %>
<%= v(data.getString("user_id")) %><%= hidden("user_id", data.getString("user_id")) %>
<% } %>
</td></tr>
<tr><th>ユーザー名</th><td><input type="text" name="username" value="<%= h(data.getString("username")) %>"></td></tr>
<tr><th>パスワード</th><td><input type="password" name="userpassword" value="<%= h(password) %>"></td></tr>
<tr><th>権限</th><td><select name="useradmin">
<% for (int i = 0; i < levels.length; i++) { %>
<option value="<%= levels[i] %>"<%= (data.getInt("useradmin") == levels[i]) ? " selected" : "" %>><%= SysConf.getUserAdminName(levels[i]) %></option>
<% } %>
</select></td></tr>
<tr><th>作成日時</th><td><%= dt(data, "create_date", "create_time") %></td></tr>
<tr><th>更新日時</th><td><%= dt(data, "update_date", "update_time") %></td></tr>
</table>
<input type="button" value="<%= isInsert ? "登録" : "更新" %>" onclick="doList(this.form,'<%= isInsert ? "insert" : "update" %>')">
<% if (!isInsert) { %>
<input type="button" value="削除" onclick="if(confirm('削除しますか？'))doList(this.form,'delete')">
<% } %>
<input type="button" value="一覧へ戻る" onclick="doList(this.form,'',{own:'list'})">
</form>
