/*
 * Tests user maintenance through the ControlUser servlet. It checks that an added user's stored
 * password equals the SysConf encryption of the given one, covers editing and two-word search, the
 * refusals with their messages, and that a general user is kept out. Results are checked in the
 * returned HTML and in t_user through query.
 */
package com.galnetra.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.galnetra.bean.SysConf;

public class UserIT extends ItSupport {

    @Test
    public void anIdLongerThanTheDatabaseTakesShowsTheErrorPage() throws Exception {
        // uniq plus forty digits is more than the user_id column takes, so the insert fails and
        // the generic error page is shown.
        String page = login("admin", "admin").post("ControlUser", "gid", newGid(), "own", "mnt", "list", "list",
                "exe", "insert", "user_id", uniq("u") + "0123456789012345678901234567890123456789",
                "username", "長いID", "userpassword", "pw", "useradmin", "0");
        assertTrue(page, page.contains("この操作は実行できませんでした"));
    }

    @Test
    public void addedUserLogsInWithTheGivenPasswordStoredEncrypted() throws Exception {
        WebClient admin = login("admin", "admin");
        String id = createUser(admin, "山田太郎", "pw-1234", 1);
        String stored = query("SELECT userpassword FROM t_user WHERE user_id = ?", id);
        assertNotEquals("pw-1234", stored);
        // The expected value is computed with the same SysConf call the assertion compares
        // against, so only the encrypted form is checked, never a copy of the plain text.
        assertEquals(SysConf.getPasswordEnCrypto("pw-1234"), stored);

        // Created with a last argument of 1, the user shows up with the project-leader label next
        // to the name.
        String main = login(id, "pw-1234").get("ControlProject?own=list&fnc=11");
        assertTrue(main, main.contains("山田太郎（プロジェクトリーダー）"));
    }

    @Test
    public void updatedNameIsFoundBySearchAndThePrefilledPasswordStillLogsIn() throws Exception {
        WebClient admin = login("admin", "admin");
        String id = createUser(admin, "佐藤一郎", "secret", 0);
        String gid = newGid();

        // the edit page shows the password decrypted, and saving posts it back
        String edit = admin.post("ControlUser", "gid", gid, "own", "list", "exe", "read", "user_id", id);
        Matcher m = Pattern.compile("name=\"userpassword\" value=\"([^\"]*)\"").matcher(edit);
        assertTrue(edit, m.find());
        assertEquals("secret", m.group(1));
        // The prefilled password is posted back unchanged, and it must keep working, as the login
        // with secret below confirms.
        String list = admin.post("ControlUser", "gid", gid, "own", "mnt", "list", "list", "exe", "update",
                "user_id", id, "username", "佐藤次郎" + id, "userpassword", m.group(1), "useradmin", "0");
        assertTrue(list, list.contains("ユーザー一覧"));
        login(id, "secret");

        // two words, both must match
        list = admin.post("ControlUser", "gid", gid, "own", "list", "exe", "search", "search", "次郎　" + id,
                "searching", "");
        assertTrue(list, list.contains("{user_id:'" + id + "'}"));
        // 一郎 is the old name, so this word fails to match even though the ID does, and the user
        // must be absent.
        list = admin.post("ControlUser", "gid", gid, "own", "list", "exe", "search", "search", "一郎 " + id,
                "searching", "");
        assertFalse(list, list.contains("{user_id:'" + id + "'}"));
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        WebClient admin = login("admin", "admin");
        String gid = newGid();
        String leader = createUser(admin, "鈴木", "pw", 1);

        String page = admin.post("ControlUser", "gid", gid, "own", "mnt", "list", "list", "exe", "insert",
                "user_id", leader, "username", "x", "userpassword", "pw", "useradmin", "0");
        assertTrue(page, page.contains("このユーザー「" + leader + "」はすでに登録済みです。"));

        // An admin cannot delete the account they are logged in with.
        page = admin.post("ControlUser", "gid", gid, "own", "list", "exe", "delete", "user_id", "admin");
        assertTrue(page, page.contains("ログイン中のユーザー「admin」は削除できません。"));

        // Once the leader leads a project, deleting them is refused and the t_user row stays.
        saveProject(admin, uniq("p"), leader, leader);
        page = admin.post("ControlUser", "gid", gid, "own", "list", "exe", "delete", "user_id", leader);
        assertTrue(page, page.contains("このユーザーは、プロジェクトを管理しています。"));
        assertEquals(leader, query("SELECT user_id FROM t_user WHERE user_id = ?", leader));

        String plain = createUser(admin, "削除対象", "pw", 0);
        // A user who leads nothing is deleted, and the response is the user list.
        page = admin.post("ControlUser", "gid", gid, "own", "list", "exe", "delete", "user_id", plain);
        assertTrue(page, page.contains("ユーザー一覧"));
        assertEquals(null, query("SELECT user_id FROM t_user WHERE user_id = ?", plain));
    }

    @Test
    public void generalUserGetsTheLoginPageForUserMaintenance() throws Exception {
        WebClient admin = login("admin", "admin");
        String id = createUser(admin, "一般", "pw", 0);
        WebClient user = login(id, "pw");
        // A general user's main page has no user-maintenance link, and requesting that page
        // directly gives the login form.
        assertFalse(user.get("ControlProject?own=list&fnc=11").contains("ControlUser?own=list"));
        String page = user.get("ControlUser?own=list&fnc=01");
        assertTrue(page, page.contains("name=\"login_idname\""));
        assertFalse(page.contains("ユーザー一覧"));
    }
}
