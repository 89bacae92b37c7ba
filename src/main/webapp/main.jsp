<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.galnetra.bean.*,com.galnetra.db.*,com.galnetra.database.*,com.galnetra.utils.*" %>
<%
  DB_USER loginuser = (DB_USER) session.getAttribute("loginuser");
  DatabaseAccess usedproject = (DatabaseAccess) session.getAttribute("usedproject");
  DatabaseAccess usedversion = (DatabaseAccess) session.getAttribute("usedversion");
  DatabaseAccess usedfolder = (DatabaseAccess) session.getAttribute("usedfolder");
  String dispmode = (String) request.getAttribute("dispmode");
  int useradmin = (loginuser == null) ? 0 : loginuser.getUseradmin();
  String username = (loginuser == null) ? "" : loginuser.getUsername();
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>AMS ドキュメントアーカイブ</title>
<style type="text/css">
body { font-family: sans-serif; margin: 0; }
.header { background: #335577; color: #ffffff; padding: 6px; }
.menu { background: #dde4ee; padding: 6px; }
.menu a { margin-right: 1.5em; }
.path { padding: 6px; color: #555555; }
.contents { padding: 6px; }
.footer { border-top: 1px solid #999999; padding: 6px; font-size: small; }
.message, .warning { color: #cc0000; margin: 0.5em 0; }
table.list { border-collapse: collapse; margin: 0.5em 0; }
table.list th, table.list td { border: 1px solid #999999; padding: 2px 6px; }
table.list th { background: #eeeeee; }
</style>
<script type="text/javascript">
// 一覧・編集フォームの送信（exe と追加の項目を設定して送る。action を指定すると送信先を変える）
function doList(f, exe, pairs, action) {
  if (action) f.action = action;
  f.exe.value = exe;
  if (pairs) {
    for (var k in pairs) f.elements[k].value = pairs[k];
  }
  f.submit();
}
// 見出しで並べ替え（同じ列なら昇順・降順を切り替える）
function doSort(f, key) {
  f.sortorder.value = (f.sortkey.value == key && f.sortorder.value != 'desc') ? 'desc' : 'asc';
  f.sortkey.value = key;
  doList(f, 'sorting');
}
function doPage(f, page) {
  f.nowpage.value = page;
  doList(f, 'pagemove');
}
</script>
</head>
<body>
<div class="header">AMS ドキュメントアーカイブ <%= SysConf.getAMSVersionName() %>
　ログイン：<%= Utilitys.htmlViewEncode(username) %>（<%= SysConf.getUserAdminName(useradmin) %>）</div>
<div class="menu">
<% if (useradmin == SysConf.ADMIN_SYSTEM) { %>
<a href="<%= SysConf.CONTROL_NAME_USER %>?own=list&amp;fnc=<%= SysConf.LIST_MENU_DEALER_MNT %>">ユーザー管理</a>
<% } %>
<a href="<%= SysConf.CONTROL_NAME_PROJECT %>?own=list&amp;fnc=<%= SysConf.LIST_MENU_PROJECT_MNT %>">プロジェクト</a>
<% if (usedproject != null) { %>
<a href="<%= SysConf.CONTROL_NAME_SEARCH %>?own=list&amp;fnc=<%= SysConf.LIST_MENU_SEARCH_MNT %>&amp;project_id=<%= java.net.URLEncoder.encode(usedproject.getString("project_id"), "UTF-8") %>">ファイル検索</a>
<% } %>
<a href="Logout">ログアウト</a>
</div>
<div class="path">
<% if (usedproject != null) { %>プロジェクト：<%= Utilitys.htmlViewEncode(usedproject.getString("projectname")) %><% } %>
<% if (usedversion != null) { %> ＞ バージョン：<%= Utilitys.htmlViewEncode(usedversion.getString("versionname")) %><% } %>
<% if (usedfolder != null) { %> ＞ フォルダ：<%= Utilitys.htmlViewEncode(usedfolder.getString("foldername")) %><% } %>
</div>
<div class="contents">
<% if ("openning".equals(dispmode)) { %>
<h2>ようこそ</h2>
<p>メニューの「プロジェクト」から、プロジェクト・バージョン・フォルダを選んでファイルを登録・取り出しできます。</p>
<% } else if (dispmode != null) { %>
<jsp:include page="<%= dispmode %>" />
<% } %>
</div>
<div class="footer"><%= BuildInterface.COPYRIGHT_NAME %> <%= BuildInterface.version %> <%= BuildInterface.build %></div>
</body>
</html>
