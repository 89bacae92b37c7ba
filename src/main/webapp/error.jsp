<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<div class="message">
<h2>エラー</h2>
<p>この操作は実行できませんでした。メニューからやり直してください。</p>
<p><a href="Login">ログイン画面へ</a></p>
</div>
