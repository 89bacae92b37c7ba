/*
 * Checks the login options end to end: remember-me cookies, the environment check page reached
 * with the ID envtest, session ID renewal, logout, and the removal of old temporary files on a
 * login request. Each test keeps its own WebClient, whose cookie map carries the session from one
 * request to the next as a browser would.
 */
package com.galnetra.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Pattern;

import org.junit.Test;

public class LoginOptionsIT extends ItSupport {

    @Test
    public void rememberMeLetsALaterCookieOnlyRequestLogIn() throws Exception {
        WebClient browser = new WebClient();
        // A last argument of "1" asks for remember-me, which makes the server set the ams_ID and
        // ams_PASSWORD cookies checked below.
        assertTrue(postLogin(browser, "admin", "admin", "1").contains("ようこそ"));
        assertEquals("admin", browser.cookies.get("ams_ID"));
        assertNotEquals("the password itself is not kept", "admin", browser.cookies.get("ams_PASSWORD"));

        // a new browser session that carries only the two cookies
        WebClient later = new WebClient();
        later.cookies.put("ams_ID", browser.cookies.get("ams_ID"));
        later.cookies.put("ams_PASSWORD", browser.cookies.get("ams_PASSWORD"));
        // A fresh client holding only these two cookies must land on the main page from a plain
        // GET.
        String page = later.get("Login");
        assertTrue(page, page.contains("ようこそ"));

        // logging in without remember-me removes the cookies again
        postLogin(browser, "admin", "admin", "");
        assertFalse(browser.cookies.containsKey("ams_ID"));
        assertFalse(browser.cookies.containsKey("ams_PASSWORD"));
    }

    @Test
    public void environmentCheckReportsTheRealSetupAndTheTrialState() throws Exception {
        // The ID envtest with any password yields the environment check page instead of a login.
        String page = postLogin(new WebClient(), "envtest", "x", "");
        assertTrue(page, page.contains("◎Tomcatの環境設定が取り込めました"));
        assertTrue(page.contains("◎Databaseとの接続文字列が取得できました"));
        assertTrue(page.contains("◎Databaseとの接続が確認できました"));
        assertTrue(page.contains("◎ファイル保存先が設定されています"));
        assertTrue(page.contains("×レジストはまだ済んでいません"));
        assertFalse(page.contains("ようこそ"));
        // the driver, the connection string and the MAC addresses only for a logged-in administrator
        assertFalse(page.contains("com.mysql.jdbc.Driver"));
        assertFalse(page.contains("ConnectionURL"));
        // The page prints a MAC address as six pairs of upper-case hex digits joined by hyphens,
        // as in 00-1A-2B-3C-4D-5E<br>.
        String mac = "([0-9A-F]{2}-){5}[0-9A-F]{2}<br>";
        assertFalse(Pattern.compile(mac).matcher(page).find());
        // The same check, sent from a client already logged in as admin, must now show those
        // details.
        page = postLogin(login("admin", "admin"), "envtest", "x", "");
        assertTrue(page, page.contains("DriverName：com.mysql.jdbc.Driver"));
        assertTrue(page.contains("ConnectionURL：jdbc:mysql://localhost:3306/amsdb"));
        assertTrue(Pattern.compile(mac).matcher(page).find());
    }

    @Test
    public void loggingInGivesTheSessionANewId() throws Exception {
        WebClient browser = new WebClient();
        browser.get("Login");
        // The first GET gives the anonymous session its cookie, and logging in must replace that
        // JSESSIONID with a new one.
        String before = browser.cookies.get("JSESSIONID");
        assertTrue(postLogin(browser, "admin", "admin", "").contains("ようこそ"));
        assertNotEquals(before, browser.cookies.get("JSESSIONID"));
    }

    @Test
    public void logoutShowsLoginWithTheRememberedIdAndLocksTheServlets() throws Exception {
        WebClient browser = new WebClient();
        postLogin(browser, "admin", "admin", "1");
        String page = browser.get("Logout");
        // The remembered ID and the checked remember-me box come back prefilled on the login form
        // after logout.
        assertTrue(page, page.contains("name=\"login_id\" value=\"admin\""));
        assertTrue(page.contains("value=\"1\" checked"));

        page = browser.get("ControlProject?own=list&fnc=11");
        assertTrue(page, page.contains("name=\"login_idname\""));
        assertFalse(page.contains("プロジェクト一覧"));
        // nor does a second request of the same session get in
        page = browser.get("ControlSearch?own=list&fnc=61");
        assertTrue(page, page.contains("name=\"login_idname\""));
        assertFalse(page.contains("ファイル検索"));
    }

    @Test
    public void eachLoginRequestDeletesOnlyTempFilesOlderThanTheKeepDays() throws Exception {
        File temp = new File(System.getProperty("ams.archive"), "_ams_archive_/_temp_");
        File old = new File(temp, uniq("old") + ".tmp");
        File recent = new File(temp, uniq("new") + ".tmp");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // C_LOG_KEEP_DAYS is 20 in web.xml
        old.setLastModified(System.currentTimeMillis() - 21L * 24 * 60 * 60 * 1000);
        recent.setLastModified(System.currentTimeMillis() - 19L * 24 * 60 * 60 * 1000);

        // Even an empty login request runs the clean-up.
        postLogin(new WebClient(), "", "", "");
        assertFalse(old.exists());
        assertTrue(recent.exists());
        recent.delete();
    }
}
