<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.galnetra.bean.*" %>
<%
  String message = (String) request.getAttribute("message");
  String loginId = (String) request.getAttribute("login_id");
  String iscookie = (String) request.getAttribute("iscookie");
  if (message == null) message = "";
  if (loginId == null) loginId = "";
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>AMS ログイン</title>
<style type="text/css">
body { font-family: sans-serif; }
.message { color: #cc0000; margin: 1em 0; }
</style>
</head>
<body>
<h1>AMS ドキュメントアーカイブ <%= SysConf.getAMSVersionName() %></h1>
<form name="loginform" method="post" action="Login">
<input type="hidden" name="login_idname" value="login_id">
<input type="hidden" name="login_passname" value="login_password">
<table>
<tr><th>ユーザーID</th><td><input type="text" name="login_id" value="<%= com.galnetra.utils.Utilitys.htmlInputEncode(loginId) %>"></td></tr>
<tr><th>パスワード</th><td><input type="password" name="login_password" value=""></td></tr>
<tr><td></td><td><label><input type="checkbox" name="iscookie" value="1"<%= "1".equals(iscookie) ? " checked" : "" %>>次回から自動でログインする</label></td></tr>
<tr><td></td><td><input type="submit" value="ログイン"></td></tr>
</table>
</form>
<div class="message"><%= message %></div>
</body>
</html>
