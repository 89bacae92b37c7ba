/*
 * Exercises project maintenance through ControlProject and ControlProjectUser, as the
 * administrator and as other users. It covers creating projects with members, granting rights,
 * renaming, searching, and entering a project and coming back, plus the messages for refused
 * actions. Results are checked in the returned HTML and directly in t_project and t_project_user
 * through query. Project IDs come from uniq, so tests can share one database.
 */
package com.galnetra.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ProjectIT extends ItSupport {

    /** The row of a user in the rights table of the project edit page. */
    private static String rightsRow(String page, String user) {
        // The first cell ends with the user ID in full-width brackets. DOTALL lets the row span
        // lines, and the lazy group stops at the row's own </tr>. The ID goes into the pattern
        // unquoted, so it must hold no regex characters.
        Matcher m = Pattern.compile("<tr><td>[^<]*（" + user + "）</td>(.*?)</tr>", Pattern.DOTALL).matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    private static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count is the match
        // count plus one: "○x○" gives ["", "x", ""], so 2. The part is read as a regex.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void projectWithAMemberGetsTheRightsSetOnItsRightsPage() throws Exception {
        WebClient admin = login("admin", "admin");
        String member = createUser(admin, "メンバー", "pw", 1);
        String pid = uniq("p");

        // saveProject here returns the rights page, which must list two users: the leader admin
        // and the member.
        String rights = saveProject(admin, pid, "admin", "admin", member);
        assertTrue(rights, rights.contains("メンバー権限"));
        assertTrue(rights.contains("name=\"user_count\" value=\"2\""));
        assertTrue(rights.contains("value=\"" + member + "\""));

        // After grantAll the response is the project list.
        String list = grantAll(admin, pid, "admin", "admin", member);
        assertTrue(list, list.contains("プロジェクト一覧"));

        String edit = admin.post("ControlProject", "gid", newGid(), "own", "list", "exe", "read", "project_id", pid);
        // Seven ○ marks per row match the seven is_ flags the rights form carries, as in the
        // update in the next test.
        assertEquals(7, count(rightsRow(edit, member), "○"));
        assertEquals(7, count(rightsRow(edit, "admin"), "○"));
        assertEquals("2", query("SELECT membercount FROM t_project WHERE project_id = ?", pid));
    }

    @Test
    public void renamedProjectIsFoundBySearchEnteredAndReturnedTo() throws Exception {
        Place place = new Place();
        place.client = login("admin", "admin");
        place.pid = uniq("p");
        saveProject(place.client, place.pid, "admin", "admin");
        String page = place.client.post("ControlProject", "gid", place.gid, "own", "mnt", "list", "list",
                "exe", "update", "project_id", place.pid, "projectname", "改名" + place.pid, "comment", "",
                "select_id", "admin", "group_select", "admin");
        // The update response is the rights page, titled with the new project name.
        assertTrue(page, page.contains("メンバー権限：改名" + place.pid));

        // Two space-separated words must both match. A hit appears as a row parameter object
        // holding project_id and fnc 11.
        page = place.client.post("ControlProject", "gid", place.gid, "own", "list", "exe", "search",
                "search", "改名 " + place.pid, "searching", "");
        assertTrue(page, page.contains("{project_id:'" + place.pid + "',fnc:'11'}"));

        // nextap with fnc 11 enters the project. The search text is sent along so that it can be
        // restored on return.
        page = place.client.post("ControlProject", "gid", place.gid, "own", "list", "exe", "nextap", "fnc", "11",
                "project_id", place.pid, "search", "改名 " + place.pid, "searching", "改名 " + place.pid);
        assertTrue(page, page.contains("バージョン一覧"));
        assertTrue(page.contains("プロジェクト：改名" + place.pid));

        // back to the project list: the search it was entered from is restored
        page = place.client.post("ControlProject", "gid", place.gid, "own", "list", "fnc", "11");
        assertTrue(page, page.contains("name=\"search\" value=\"改名 " + place.pid + "\""));
        assertTrue(page.contains("{project_id:'" + place.pid + "',fnc:'11'}"));
    }

    @Test
    public void rightsPageOfAnExistingProjectListsItsMembers() throws Exception {
        WebClient admin = login("admin", "admin");
        String member = createUser(admin, "既存メンバー", "pw", 0);
        String pid = uniq("p");
        saveProject(admin, pid, "admin", "admin", member);

        // Reading the rights page of an already saved project with fnc 12 must list both members.
        // Each row is numbered by the four-digit suffix of user_id.
        String page = admin.post("ControlProjectUser", "gid", newGid(), "own", "mnt", "exe", "read", "fnc", "12",
                "project_id", pid);
        assertTrue(page, page.contains("name=\"user_count\" value=\"2\""));
        assertTrue(page.contains("value=\"" + member + "\""));
        assertTrue(page.contains("value=\"admin\""));

        // admin keeps every right, the member is given download alone
        admin.post("ControlProjectUser", "own", "mnt", "list", "list", "exe", "update", "project_id", pid,
                "readeruser_id", "admin", "user_count", "2", "user_id0001", "admin", "user_id0002", member,
                "is_version0001", "1", "is_versiondownload0001", "1", "is_folder0001", "1",
                "is_folderdownload0001", "1", "is_file0001", "1", "is_upload0001", "1", "is_download0001", "1",
                "is_download0002", "1");

        page = admin.post("ControlProjectUser", "gid", newGid(), "own", "mnt", "exe", "read", "fnc", "12",
                "project_id", pid);
        // The row numbers are read back from the page rather than assumed, since the page decides
        // the order of its rows.
        Matcher m = Pattern.compile("name=\"user_id(\\d{4})\" value=\"" + member + "\"").matcher(page);
        assertTrue(page, m.find());
        String no = m.group(1);
        Matcher a = Pattern.compile("name=\"user_id(\\d{4})\" value=\"admin\"").matcher(page);
        assertTrue(a.find());
        for (String flag : FLAGS) {
            assertTrue(flag, page.contains("name=\"" + flag + a.group(1) + "\" value=\"1\" checked"));
            // For each flag the admin row must be checked, while the member row is checked only
            // for is_download.
            boolean given = flag.equals("is_download");
            assertEquals(flag, given, page.contains("name=\"" + flag + no + "\" value=\"1\" checked"));
        }
    }

    @Test
    public void onlyItsMembersOpenOrEnterAProjectAndOnlyItsLeaderSetsTheRights() throws Exception {
        WebClient admin = login("admin", "admin");
        String outsider = createUser(admin, "部外者", "pw", 5);
        String pid = uniq("p");
        saveProject(admin, pid, "admin", "admin");
        grantAll(admin, pid, "admin", "admin");

        WebClient client = login(outsider, "pw");
        // An outsider reading or entering the project must see neither its name nor its version
        // list.
        String page = client.post("ControlProject", "gid", newGid(), "own", "list", "exe", "read", "project_id", pid);
        assertFalse(page, page.contains("案件" + pid));
        page = client.post("ControlProject", "gid", newGid(), "own", "list", "exe", "nextap", "fnc", "11",
                "project_id", pid);
        assertFalse(page, page.contains("バージョン一覧"));

        // grantAll sent by a non-leader is refused, and the tables stay as the leader left them:
        // admin keeps is_version, and the outsider gets no row.
        page = grantAll(client, pid, outsider, outsider);
        assertTrue(page, page.contains("プロジェクト「" + pid + "」の作成者、リーダーでないので更新できません。"));
        assertEquals("1", query("SELECT is_version FROM t_project_user WHERE project_id = ? AND user_id = 'admin'", pid));
        assertNull(query("SELECT user_id FROM t_project_user WHERE project_id = ? AND user_id = ?", pid, outsider));
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        WebClient admin = login("admin", "admin");
        String general = createUser(admin, "一般", "pw", 0);
        String manager = createUser(admin, "マネージャ", "pw", 5);
        String pid = uniq("p");
        saveProject(admin, pid, "admin", "admin");

        // The general user's save is refused outright, before any check on the project itself.
        String page = saveProject(login(general, "pw"), uniq("p"), "");
        assertTrue(page, page.contains("あなたには、更新の権限がありません。"));

        page = saveProject(admin, pid, "admin", "admin");
        assertTrue(page, page.contains("プロジェクト「" + pid + "」は既に登録済みです。"));

        // A manager who is neither the creator nor the leader of the project is refused when
        // updating it.
        page = login(manager, "pw").post("ControlProject", "own", "mnt", "list", "list", "exe", "update",
                "project_id", pid, "projectname", "x", "select_id", manager);
        assertTrue(page, page.contains("プロジェクト「" + pid + "」の作成者、リーダーでないので更新できません。"));

        Place place = new Place();
        place.client = admin;
        place.pid = pid;
        grantAll(admin, pid, "admin", "admin");
        enterProject(place);
        saveVersion(place, "insert", uniq("v"), "版");
        // Deleting a project that still holds a version is refused, while a project with none is
        // removed from t_project.
        page = admin.post("ControlProject", "own", "list", "exe", "delete", "project_id", pid);
        assertTrue(page, page.contains("削除されていないバージョンが存在します。"));

        String empty = uniq("p");
        saveProject(admin, empty, "admin", "admin");
        admin.post("ControlProject", "own", "list", "exe", "delete", "project_id", empty);
        assertEquals(null, query("SELECT project_id FROM t_project WHERE project_id = ?", empty));
    }
}
