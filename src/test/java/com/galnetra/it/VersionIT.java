/*
 * Tests version maintenance through ControlVersion inside a project entered by way of a Place,
 * which holds the client, project, version and gid of one navigation. It checks that requests
 * naming another project are ignored, the add, update, delete, enter and leave cycle, and the
 * refusal messages. The database is checked through query.
 */
package com.galnetra.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionIT extends ItSupport {

    @Test
    public void versionsOfAProjectOtherThanTheEnteredOneAreNeitherReadNorAdded() throws Exception {
        // foreign points at a version in another project, while mine is a place the member has
        // entered.
        String member = createUser(login("admin", "admin"), "版管理者", "pw", 5);
        Place foreign = versionPlace();
        Place mine = as(member, projectPlace(member));

        // Although the member is inside their own project, naming foreign.pid must neither show
        // the foreign version nor insert a new one there.
        String page = mine.client.post("ControlVersion", "gid", mine.gid, "own", "list", "exe", "read",
                "project_id", foreign.pid, "version_id", foreign.vid);
        assertFalse(page, page.contains("版" + foreign.vid));
        String vid = uniq("v");
        mine.client.post("ControlVersion", "gid", mine.gid, "own", "mnt", "list", "list", "exe", "insert",
                "project_id", foreign.pid, "version_id", vid, "versionname", "x", "comment", "", "select_id", "");
        assertNull(query("SELECT version_id FROM t_version WHERE project_id = ? AND version_id = ?", foreign.pid, vid));
        // in the entered project the member adds versions as before
        saveVersion(mine, "insert", vid, "x");
        assertEquals(vid, query("SELECT version_id FROM t_version WHERE project_id = ? AND version_id = ?", mine.pid, vid));
    }

    @Test
    public void versionsAreAddedUpdatedDeletedEnteredAndLeft() throws Exception {
        Place place = projectPlace();
        // Asking for the insert form returns an entry form with a version_id field.
        String insert = place.client.post("ControlVersion", "gid", place.gid, "own", "list", "exe", "insert",
                "project_id", place.pid);
        assertTrue(insert, insert.contains("name=\"version_id\""));
        assertFalse("the trial offers no copy", insert.contains("copy_version_id"));

        String v1 = uniq("v");
        String v2 = uniq("v");
        saveVersion(place, "insert", v1, "初版");
        String list = saveVersion(place, "insert", v2, "第二版");
        assertTrue(list, list.contains("{version_id:'" + v1 + "'"));
        assertTrue(list.contains("{version_id:'" + v2 + "'"));

        // Updating v1 renames it, and the list shows the new name as link text.
        list = saveVersion(place, "update", v1, "改訂版");
        assertTrue(list, list.contains(">改訂版</a>"));
        list = place.client.post("ControlVersion", "gid", place.gid, "own", "list", "exe", "delete",
                "project_id", place.pid, "version_id", v2);
        assertFalse(list, list.contains("{version_id:'" + v2 + "'"));

        // Entering v1 leads to its folder list, titled with the renamed version.
        place.vid = v1;
        String folders = enterVersion(place);
        assertTrue(folders, folders.contains("フォルダ一覧"));
        assertTrue(folders.contains("バージョン：改訂版"));
        // Posting the list action without exe walks back up, first to the version list and then to
        // the project list.
        String versions = place.client.post("ControlVersion", "gid", place.gid, "own", "list",
                "project_id", place.pid);
        assertTrue(versions, versions.contains("バージョン一覧"));
        String projects = place.client.post("ControlProject", "gid", place.gid, "own", "list");
        assertTrue(projects, projects.contains("プロジェクト一覧"));
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        WebClient admin = login("admin", "admin");
        String writer = createUser(admin, "作成者", "pw", 1);
        String reader = createUser(admin, "閲覧", "pw", 1);
        Place place = new Place();
        place.client = admin;
        place.pid = uniq("p");
        // Only writer is passed to grantAll, so reader ends up without the update right checked
        // further down.
        saveProject(admin, place.pid, "admin", "admin", writer, reader);
        grantAll(admin, place.pid, "admin", "admin", writer);
        enterProject(place);
        place.vid = uniq("v");
        saveVersion(place, "insert", place.vid, "版");

        String page = saveVersion(place, "insert", place.vid, "重複");
        assertTrue(page, page.contains("このバージョンコード「" + place.vid + "」はすでに登録済みです。"));

        // as switches the Place to writer, who holds rights but did not register this version, so
        // the update is refused.
        Place other = as(writer, place);
        page = saveVersion(other, "update", place.vid, "他人の版");
        assertTrue(page, page.contains("バージョン「" + place.vid + "」の登録者・管理者でないので更新できません。"));

        Place noRight = as(reader, place);
        page = saveVersion(noRight, "insert", uniq("v"), "権限なし");
        assertTrue(page, page.contains("あなたには、更新の権限がありません。"));

        // Deleting a version that still holds a folder is refused, and its t_version row stays.
        enterVersion(place);
        addFolder(place, "中身", "");
        page = admin.post("ControlVersion", "gid", place.gid, "own", "list", "exe", "delete",
                "project_id", place.pid, "version_id", place.vid);
        assertTrue(page, page.contains("削除されていないフォルダが存在します。"));
        assertEquals(place.vid, query("SELECT version_id FROM t_version WHERE project_id = ? AND version_id = ?",
                place.pid, place.vid));
    }
}
