<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*,com.galnetra.utils.*" %>
<%
  List message_list = (List) request.getAttribute("message_list");
  String[] keys = { "project_id", "version_id", "folder_id", "file_id", "history", "version_all", "exe_mode" };
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>ファイル取込み</title>
<style type="text/css">
body { font-family: sans-serif; }
.warning { color: #cc0000; margin: 0.5em 0; }
th.left { text-align: left; }
</style>
</head>
<body>
<% for (int i = 0; message_list != null && i < message_list.size(); i++) { %>
<%= message_list.get(i) %>
<% } %>
<% if ("download".equals(request.getAttribute("exe_mode"))) { %>
<form method="post" action="ControlDownload">
<% for (int i = 0; i < keys.length; i++) {
     Object value = request.getAttribute(keys[i]); %>
<input type="hidden" name="<%= keys[i] %>" value="<%= Utilitys.htmlInputEncode(value == null ? "" : value.toString()) %>">
<% } %>
<input type="submit" value="取込み">
</form>
<% } %>
<input type="button" value="閉じる" onclick="window.close()">
</body>
</html>
