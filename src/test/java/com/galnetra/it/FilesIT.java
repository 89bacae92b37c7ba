/*
 * Integration tests for registering files, handling revisions and deleting on the ControlFiles
 * page. act posts the detail page's multipart form with a chosen exe and exehistory, so lock, new,
 * replace, unlock and delete each take one call. stored and status read the outcome straight from
 * the t_file table and the archive directory. The tests show a lock must come before new, replace
 * and delete, and they check the status after each step: 1 while locked, 0 once released, 9 once
 * deleted.
 */
package com.galnetra.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FilesIT extends ItSupport {

    /** Posts the detail page's multipart form; part may be null (no file chosen). */
    private static String act(Place place, String exe, String exehistory, String fileId, int history,
            String comment, WebClient.FilePart part) throws Exception {
        // When part is null, an empty unnamed file is sent, as a browser does when no file is
        // chosen, because the form always carries a realfile part.
        return place.client.multipart("ControlFiles", "gid", place.gid, "own", "mnt", "list", "list",
                "exe", exe, "exehistory", exehistory, "project_id", place.pid, "version_id", place.vid,
                "folder_id", place.fid, "file_id", fileId, "history", String.valueOf(history),
                "filename", "", "comment", comment, "statuscomment", "",
                "realfile", part == null ? new WebClient.FilePart("", new byte[0]) : part);
    }

    private static WebClient.FilePart file(String name, String text) {
        return new WebClient.FilePart(name, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes stored for the current (history 0) revision. */
    private static byte[] stored(Place place, String fileId) throws Exception {
        // savefile names the stored file of revision 0. The archive path is the ams.archive system
        // property plus _ams_archive_/project/version/folder.
        String savefile = query("SELECT savefile FROM t_file WHERE project_id = ? AND version_id = ?"
                + " AND folder_id = ? AND file_id = ? AND history = 0", place.pid, place.vid, place.fid, fileId);
        File dir = new File(System.getProperty("ams.archive"),
                "_ams_archive_/" + place.pid + "/" + place.vid + "/" + place.fid);
        return Files.readAllBytes(new File(dir, savefile).toPath());
    }

    private static String status(Place place, String fileId, int history) throws Exception {
        return query("SELECT status FROM t_file WHERE project_id = ? AND version_id = ? AND folder_id = ?"
                + " AND file_id = ? AND history = ?", place.pid, place.vid, place.fid, fileId, String.valueOf(history));
    }

    @Test
    public void aCutOffUploadBodyIsReadAsAPlainRequestAndAFailureShowsTheErrorPage() throws Exception {
        Place place = folderPlace();
        String fileId = idOf(upload(place, "doc", "", "a.txt", "a".getBytes()), "file_id", "doc");

        // A multipart body with no closing boundary: the application reads it as a plain request
        // and answers with the file list.
        String page = place.client.send("POST", "ControlFiles?gid=" + place.gid + "&own=list&project_id=" + place.pid
                + "&version_id=" + place.vid + "&folder_id=" + place.fid, "multipart/form-data; boundary=x",
                "--x\r\nContent-Disposition: form-data; name=\"comment\"\r\n\r\ncut off".getBytes()).text();
        assertTrue(page, page.contains("ファイル一覧"));

        // the project list, opened in another tab, lets go of the entered project
        place.client.post("ControlProject", "gid", newGid(), "own", "list");
        page = act(place, "update", "lock", fileId, 0, "", null);
        assertTrue(page, page.contains("この操作は実行できませんでした"));
    }

    @Test
    public void registeredFileKeepsItsBytesAndListsItsSize() throws Exception {
        Place place = folderPlace();
        byte[] content = new byte[2345];
        // Byte i is i mod 256, so every value from 0 to 255 occurs and the pattern repeats.
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;

        String list = upload(place, "", "仕様の説明", "仕様書.bin", content);
        String fileId = idOf(list, "file_id", "仕様書");
        assertTrue(list, list.contains("<td>仕様書.bin</td>"));
        // 2345 bytes are about 2.29 KB, and the list shows them as 2KB.
        assertTrue(list.contains("<td>2KB</td>"));
        assertArrayEquals(content, stored(place, fileId));
    }

    @Test
    public void lockNewRevisionReplaceCorrectAndUnlock() throws Exception {
        Place place = folderPlace();
        String fileId = idOf(upload(place, "手順書", "", "manual.txt", "v1".getBytes()), "file_id", "手順書");

        String page = act(place, "update", "lock", fileId, 0, "", null);
        assertTrue(page, page.contains("ロック中"));
        // new with a file adds a revision. The page lists the current one and No.1 for the
        // superseded upload, the stored bytes become v2, and status returns to 0, releasing the
        // lock.
        page = act(place, "update", "new", fileId, 0, "第二版", file("manual.txt", "v2"));
        assertTrue(page, page.contains("<td>最新</td>"));
        assertTrue(page.contains("<td>No.1</td>"));
        assertEquals("v2", new String(stored(place, fileId)));
        assertEquals("0", status(place, fileId, 0));

        act(place, "update", "lock", fileId, 0, "", null);
        // replace swaps the current revision's bytes without adding a history entry, so No.2 never
        // appears.
        page = act(place, "update", "replace", fileId, 0, "差し替え", file("manual.txt", "v3"));
        assertFalse(page, page.contains("<td>No.2</td>"));
        assertEquals("v3", new String(stored(place, fileId)));

        act(place, "update", "lock", fileId, 0, "", null);
        // replace without a file only rewrites the comment; the stored bytes stay v3.
        act(place, "update", "replace", fileId, 0, "文面だけ訂正", null);
        assertEquals("文面だけ訂正", query("SELECT comment FROM t_file WHERE file_id = ? AND history = 0", fileId));
        assertEquals("v3", new String(stored(place, fileId)));

        act(place, "update", "lock", fileId, 0, "", null);
        // Status is 1 while locked and back to 0 after unlock.
        assertEquals("1", status(place, fileId, 0));
        act(place, "update", "unlock", fileId, 0, "", null);
        assertEquals("0", status(place, fileId, 0));

        // the revision a new upload supersedes takes the next number after the last one
        String v3 = query("SELECT savefile FROM t_file WHERE file_id = ? AND history = 0", fileId);
        act(place, "update", "lock", fileId, 0, "", null);
        page = act(place, "update", "new", fileId, 0, "", file("manual.txt", "v4"));
        // History is listed newest first, so No.2 precedes No.1, and the superseded v3 row now has
        // history 2, the number after the last one.
        assertTrue(page, page.indexOf("<td>No.2</td>") < page.indexOf("<td>No.1</td>"));
        assertEquals("2", query("SELECT history FROM t_file WHERE file_id = ? AND savefile = ?", fileId, v3));
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        WebClient admin = login("admin", "admin");
        String member = createUser(admin, "メンバー", "pw", 1);
        String noRights = createUser(admin, "権限なし", "pw", 1);
        Place place = folderPlace(member);
        addMembers(place, member, noRights);
        String fileId = idOf(upload(place, "図面", "", "a.txt", "a".getBytes()), "file_id", "図面");

        // Uploading a new revision without locking first is refused.
        String page = act(place, "update", "new", fileId, 0, "", file("a.txt", "b"));
        assertTrue(page, page.contains("ロックされていませんので、アップロードできません。先にロックしてください。"));

        act(place, "update", "lock", fileId, 0, "", null);
        Place other = as(member, place);
        // The lock taken by the place's session blocks another user's upload, even in the same
        // project.
        page = act(other, "update", "new", fileId, 0, "", file("a.txt", "c"));
        assertTrue(page, page.contains("ロックしたユーザーでありませんので、アップロードできません。"));

        Place none = as(noRights, place);
        page = act(none, "update", "lock", fileId, 0, "", null);
        assertTrue(page, page.contains("ロックする権限がありません。"));
        // insert with no file_id registers a new file and needs the create right, which this user
        // lacks.
        page = act(none, "insert", "", "", 0, "", file("b.txt", "b"));
        assertTrue(page, page.contains("ファイル作成の権限がありません。"));
    }

    @Test
    public void deletionGoesThroughLockSoftDeleteThenFullDelete() throws Exception {
        Place place = folderPlace();
        String fileId = idOf(upload(place, "議事録", "", "a.txt", "1".getBytes()), "file_id", "議事録");
        act(place, "update", "lock", fileId, 0, "", null);
        // The new upload leaves the first revision as history 1.
        act(place, "update", "new", fileId, 0, "", file("a.txt", "2"));

        String page = act(place, "delete", "", fileId, 0, "", null);
        // Revision 0 cannot be deleted while history 1 remains.
        assertTrue(page, page.contains("最新の履歴を削除するためには、他の履歴を削除してください。"));
        act(place, "delete", "", fileId, 1, "", null);
        // Deleting history 1 only marks it with status 9.
        assertEquals("9", status(place, fileId, 1));

        page = act(place, "delete", "", fileId, 0, "", null);
        // The current revision needs a lock before it can be deleted.
        assertTrue(page, page.contains("削除するために、先にロックを行ってください。"));
        act(place, "update", "lock", fileId, 0, "", null);
        page = act(place, "delete", "", fileId, 0, "", null);
        // With the lock, deletion again only marks status 9, and the page shows the row as
        // deleted.
        assertEquals("9", status(place, fileId, 0));
        assertTrue(page, page.contains("<td>削除</td>"));

        act(place, "delete", "", fileId, 0, "", null);
        // A further delete of the marked revision removes every row of the file, so the query
        // finds none.
        assertNull(query("SELECT file_id FROM t_file WHERE file_id = ?", fileId));
    }

    @Test
    public void bulkUploadIsRefusedInTheTrial() throws Exception {
        Place place = folderPlace();
        String page = place.client.post("ControlFiles", "gid", place.gid, "own", "list", "exe", "multiupload",
                "project_id", place.pid, "version_id", place.vid, "folder_id", place.fid);
        // The multiupload request is refused with the trial message, and the file list is shown
        // again.
        assertTrue(page, page.contains("【お試し版】では、一括アップロード機能は使用できません。"));
        assertTrue(page.contains("ファイル一覧"));
    }
}
