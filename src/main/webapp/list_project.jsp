<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%
  DataList datalist = (DataList) request.getAttribute("datalist");
  DB_USER loginuser = (DB_USER) session.getAttribute("loginuser");
%>
<h2>プロジェクト一覧</h2>
<%= msg(request) %>
<form name="listform" method="post" action="ControlProject">
<%= stateFields(request, false) %>
<input type="hidden" name="own" value="list">
<input type="hidden" name="exe" value="">
<input type="hidden" name="project_id" value="">
<%= searchBox(request) %>
<% if (loginuser.getUseradmin() >= SysConf.ADMIN_MANAGER) { %>
<input type="button" value="新規登録" onclick="doList(this.form,'insert',{fnc:'<%= SysConf.LIST_MENU_PROJECT_MNT %>'})">
<% } %>
<table class="list">
<tr>
<th><%= sortLink(request, "project_id", "プロジェクトID") %></th>
<th><%= sortLink(request, "projectname", "プロジェクト名") %></th>
<th><%= sortLink(request, "user_id", "リーダー") %></th>
<th><%= sortLink(request, "membercount", "メンバー数") %></th>
<th><%= sortLink(request, "update_date", "更新日時") %></th>
<th>操作</th>
</tr>
<% for (int i = 0; datalist != null && i < datalist.getDataCount(); i++) {
     DatabaseAccess d = datalist.getData(i);
     String id = js(d.getString("project_id")); %>
<tr>
<td><%= v(d.getString("project_id")) %></td>
<td><a href="javascript:doList(document.listform,'nextap',{project_id:'<%= id %>',fnc:'<%= SysConf.LIST_MENU_PROJECT_MNT %>'})"><%= v(d.getString("projectname")) %></a></td>
<td><%= v(d.getString("username")) %></td>
<td><%= d.getInt("membercount") %></td>
<td><%= dt(d, "update_date", "update_time") %></td>
<td>
<input type="button" value="開く" onclick="doList(this.form,'read',{project_id:'<%= id %>'})">
<input type="button" value="メンバー権限" onclick="doList(this.form,'read',{own:'mnt',project_id:'<%= id %>',fnc:'<%= SysConf.LIST_MENU_PROJECT_MEMBER_MNT %>'},'ControlProjectUser')">
<input type="button" value="削除" onclick="if(confirm('削除しますか？'))doList(this.form,'delete',{project_id:'<%= id %>'})">
</td>
</tr>
<% } %>
</table>
<%= pager(request) %>
</form>
