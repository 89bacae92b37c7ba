/*
 * Integration tests for the folder pages: adding, renaming, deleting, entering and leaving
 * folders, the trial's refusal of bulk creation, and the messages shown when an action is refused.
 * Each test starts from versionPlace, a fresh project with one version entered, and reads folder
 * ids off the list links through idOf.
 */
package com.galnetra.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FolderIT extends ItSupport {

    @Test
    public void foldersAreAddedUpdatedDeletedEnteredAndLeft() throws Exception {
        Place place = versionPlace();
        String kept = addFolder(place, "設計資料", "基本設計");
        // Without the pause, both inserts could fall in the same second and ask for the same id.
        Thread.sleep(1100); // a folder id is the current second plus "01"
        String gone = addFolder(place, "misc", "");
        // The id is 16 characters long, counting the two-character suffix.
        assertEquals(16, kept.length());

        String list = place.client.post("ControlFolder", "gid", place.gid, "own", "mnt", "list", "list",
                "exe", "update", "project_id", place.pid, "version_id", place.vid, "folder_id", kept,
                "foldername", "詳細設計資料", "comment", "改訂", "select_id", "");
        // Renaming keeps the folder's id, so the renamed row links to the same id.
        assertEquals(kept, idOf(list, "folder_id", "詳細設計資料"));
        list = place.client.post("ControlFolder", "gid", place.gid, "own", "list", "exe", "delete",
                "project_id", place.pid, "version_id", place.vid, "folder_id", gone);
        // The deleted folder's link is gone from the list.
        assertFalse(list, list.contains(">misc</a>"));

        place.fid = kept;
        String files = enterFolder(place);
        assertTrue(files, files.contains("ファイル一覧"));
        // Entering the kept folder opens its file list, headed with the new name.
        assertTrue(files.contains("フォルダ：詳細設計資料"));
        // Posting the folder list and then the version list without exe goes back up one level
        // each time.
        String folders = place.client.post("ControlFolder", "gid", place.gid, "own", "list",
                "project_id", place.pid, "version_id", place.vid);
        assertTrue(folders, folders.contains("フォルダ一覧"));
        String versions = place.client.post("ControlVersion", "gid", place.gid, "own", "list",
                "project_id", place.pid);
        assertTrue(versions, versions.contains("バージョン一覧"));
    }

    @Test
    public void bulkCreationIsRefusedInTheTrial() throws Exception {
        Place place = versionPlace();
        String page = place.client.post("ControlFolder", "gid", place.gid, "own", "list", "exe", "multifolder",
                "project_id", place.pid, "version_id", place.vid);
        assertTrue(page, page.contains("【お試し版】では、一括フォルダ作成機能は使用できません。"));
        assertTrue(page.contains("フォルダ一覧"));
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        WebClient admin = login("admin", "admin");
        String member = createUser(admin, "メンバー", "pw", 1);
        String viewer = createUser(admin, "権限なし", "pw", 1);
        Place place = versionPlace(member);
        addMembers(place, member, viewer);
        place.fid = addFolder(place, "共有", "");

        String page = place.client.post("ControlFolder", "gid", place.gid, "own", "mnt", "list", "list",
                "exe", "insert", "project_id", "other", "version_id", place.vid, "foldername", "x");
        assertTrue(page, page.contains("プロジェクト情報が一致しません。"));

        Place other = as(member, place);
        page = other.client.post("ControlFolder", "gid", other.gid, "own", "mnt", "list", "list",
                "exe", "update", "project_id", place.pid, "version_id", place.vid, "folder_id", place.fid,
                "foldername", "他人", "select_id", "");
        // The member did not register the folder, so the update is refused with a message naming
        // the folder id.
        assertTrue(page, page.contains("フォルダー「" + place.fid + "」の登録者・管理者でないので更新できません。"));

        Place noRight = as(viewer, place);
        page = noRight.client.post("ControlFolder", "gid", noRight.gid, "own", "mnt", "list", "list",
                "exe", "insert", "project_id", place.pid, "version_id", place.vid, "foldername", "x");
        // This user was only added with addMembers, without rights, so insert is refused for lack
        // of the update right.
        assertTrue(page, page.contains("あなたには、更新の権限がありません。"));

        enterFolder(place);
        upload(place, "中身", "", "a.txt", "abc".getBytes("UTF-8"));
        // A file that is still live in the folder blocks deleting it.
        page = place.client.post("ControlFolder", "gid", place.gid, "own", "list", "exe", "delete",
                "project_id", place.pid, "version_id", place.vid, "folder_id", place.fid);
        assertTrue(page, page.contains("削除されていないファイルが存在します。"));
    }
}
