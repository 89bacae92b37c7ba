/*
 * Integration tests that drive the deployed application's download and search pages over HTTP. For
 * a download, a file is uploaded into a fresh folder, firstPage fetches its confirm page, and
 * confirm posts that page's hidden fields back to receive the file itself. The checks cover the
 * bytes and Content-Disposition name per browser, escaping of markup, the download right, the
 * trial's folder refusal, and search lists with their detail pages. Each test builds its own
 * project, version and folder through ItSupport, so runs do not interfere.
 */
package com.galnetra.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import com.galnetra.utils.MimeEnc;

public class DownloadSearchIT extends ItSupport {

    private static String firstPage(Place place, String fileId) throws Exception {
        // history=0 asks for the current revision; an empty fileId asks for the folder as a whole.
        return place.client.get("ControlDownload?version_id=" + place.vid + "&folder_id=" + place.fid
                + "&file_id=" + fileId + "&history=0");
    }

    /** Posts the confirm form of the first page back, as its button does. */
    private static WebClient.Response confirm(Place place, String page) throws Exception {
        List<String> form = new ArrayList<>();
        // Collects each hidden input's name and value, in page order, as alternating list entries,
        // the flat form postForm takes. The pattern needs type, name and value in that order and a
        // word-character name.
        Matcher m = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (m.find()) {
            form.add(m.group(1));
            form.add(m.group(2));
        }
        // A page without exe_mode, like the one shown to a user lacking the download right, offers
        // no confirm form, so the test fails here with the page as its message.
        assertTrue(page, form.contains("exe_mode"));
        return place.client.postForm("ControlDownload", form.toArray(new String[0]));
    }

    private static byte[] someBytes(int size) {
        byte[] content = new byte[size];
        // Random content means any byte changed in transfer shows up in the array comparison.
        new Random().nextBytes(content);
        return content;
    }

    @Test
    public void singleFileDownloadGivesItsBytesAndName() throws Exception {
        Place place = folderPlace();
        byte[] content = someBytes(5000);
        // With an empty display name, the list shows the uploaded name without its extension, here
        // "report", which idOf uses as the link label.
        String fileId = idOf(upload(place, "", "", "report.bin", content), "file_id", "report");

        String page = firstPage(place, fileId);
        assertTrue(page, page.contains("<td>report.bin</td>"));
        WebClient.Response res = confirm(place, page);
        // A plain ASCII name goes into the header unchanged, in quotes.
        assertEquals("attachment; filename=\"report.bin\"", res.header("Content-Disposition"));
        assertArrayEquals(content, res.body);

        // a Japanese name: MIME encoded, or percent-encoded for MSIE
        fileId = idOf(upload(place, "", "", "報告書.txt", content), "file_id", "報告書");
        res = confirm(place, firstPage(place, fileId));
        // With the client's default user agent, the header carries the MimeEnc encoding of the
        // Japanese name.
        assertEquals("attachment; filename=\"" + new MimeEnc().mimeenc("報告書.txt") + "\"",
                res.header("Content-Disposition"));
        // An MSIE user agent switches to percent-encoding of the UTF-8 bytes: nine %XX triples,
        // three bytes for each of the three characters, with ".txt" left as is.
        place.client.userAgent = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)";
        res = confirm(place, firstPage(place, fileId));
        assertEquals("attachment; filename=\"%E5%A0%B1%E5%91%8A%E6%9B%B8.txt\"", res.header("Content-Disposition"));
        assertArrayEquals(content, res.body);
    }

    @Test
    public void namesWithMarkupAreShownAsTextOnTheConfirmPage() throws Exception {
        Place place = folderPlace();
        String fileId = idOf(upload(place, "<i>x</i>", "", "<b>y.txt", "a".getBytes()), "file_id",
                "&lt;i&gt;x&lt;/i&gt;");
        String page = firstPage(place, fileId);
        assertTrue(page, page.contains("<td>&lt;i&gt;x&lt;/i&gt;</td>"));
        assertTrue(page.contains("<td>&lt;b&gt;y.txt</td>"));
        // The raw tag never appears, so the name cannot render as markup.
        assertFalse(page.contains("<i>x</i>"));
    }

    @Test
    public void safariGetsAZipWhoseEntryHoldsTheSameBytes() throws Exception {
        Place place = folderPlace();
        byte[] content = someBytes(3000);
        String fileId = idOf(upload(place, "", "", "図面.dat", content), "file_id", "図面");

        // A Safari user agent makes the application send a zip archive named ams_download.zip. The
        // Japanese name travels only as the entry's name.
        place.client.userAgent = "Mozilla/5.0 (Macintosh) AppleWebKit/605.1.15 (KHTML, like Gecko) Safari/605.1.15";
        WebClient.Response res = confirm(place, firstPage(place, fileId));
        assertEquals("attachment; filename=\"ams_download.zip\"", res.header("Content-Disposition"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(res.body))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("図面.dat", entry.getName());
            // readAllBytes reads up to the end of the current entry, which must match the uploaded
            // bytes exactly.
            assertArrayEquals(content, zip.readAllBytes());
            // A second getNextEntry returning null proves the archive holds just the one file.
            assertNull(zip.getNextEntry());
        }
    }

    @Test
    public void memberWithoutTheDownloadRightSeesTheWarning() throws Exception {
        WebClient admin = login("admin", "admin");
        String member = createUser(admin, "閲覧者", "pw", 0);
        Place place = folderPlace();
        // addMembers makes the new user a member of the project without rights, so the download
        // right is missing.
        addMembers(place, member);
        String fileId = idOf(upload(place, "", "", "a.txt", "a".getBytes()), "file_id", "a");

        // The member logs in with a session of its own and enters the same project, version and
        // folder.
        Place other = as(member, place);
        String page = firstPage(other, fileId);
        assertTrue(page, page.contains("※あなたにはダウンロードの権限がありません。"));
        // No exe_mode field means the page has no confirm form to post.
        assertFalse(page.contains("name=\"exe_mode\""));
    }

    @Test
    public void folderDownloadIsRefusedAtTheConfirmStepInTheTrial() throws Exception {
        Place place = folderPlace();
        upload(place, "", "", "a.txt", "a".getBytes());
        // An empty file_id targets the whole folder.
        String page = firstPage(place, "");
        assertTrue(page, page.contains("フォルダ一括取込み"));
        // The confirm form carries folder_id 0 rather than the folder's id, and posting it back
        // draws the project-mismatch message.
        assertTrue(page.contains("name=\"folder_id\" value=\"0\""));
        String answer = confirm(place, page).text();
        assertTrue(answer, answer.contains("※プロジェクト情報が一致しません。"));
    }

    @Test
    public void searchFindsFilesByNameOrCommentAndOpensTheirDetail() throws Exception {
        Place place = folderPlace();
        // A random word makes the search match only this test's files, however many runs the
        // database has seen.
        String word = uniq("w");
        String byName = idOf(upload(place, "aa" + word, "", "a.txt", "a".getBytes()), "file_id", "aa" + word);
        // This file matches only through its comment, and "cc" below matches neither name nor
        // comment.
        idOf(upload(place, "bb", "メモ" + word, "b.txt", "b".getBytes()), "file_id", "bb");
        upload(place, "cc", "", "c.txt", "c".getBytes());

        // the menu's search link starts a list of its own (a new gid)
        String gid = newGid();
        // Sorting by filename descending puts "bb" before "aa" plus the word, which the ordering
        // check below asserts.
        String list = place.client.post("ControlSearch", "gid", gid, "own", "list", "exe", "search",
                "fnc", "61", "project_id", place.pid, "search", word, "searching", "",
                "sortkey", "filename", "sortorder", "desc");
        assertTrue(list, list.contains("ファイル検索"));
        assertTrue(list, list.indexOf(">bb</a>") > 0 && list.indexOf(">bb</a>") < list.indexOf(">aa" + word + "</a>"));
        assertFalse(list.contains(">cc</a>"));
        // The project column shows the project name, "案件" plus its id, as saveProject set it.
        assertTrue(list.contains("<td>案件" + place.pid + "</td>"));

        // nextap with the row's keys opens the detail page of the file found by its name.
        String detail = place.client.post("ControlSearch", "gid", gid, "own", "list", "exe", "nextap",
                "fnc", "61", "project_id", place.pid, "version_id", place.vid, "folder_id", place.fid,
                "file_id", byName);
        assertTrue(detail, detail.contains("ファイル詳細"));
        assertTrue(detail.contains("name=\"file_id\" value=\"" + byName + "\""));
        assertTrue(detail.contains("<td>最新</td>"));
    }

    @Test
    public void searchLeavesTheVersionListStateOfTheSameGidAlone() throws Exception {
        Place place = versionPlace();
        // Entering the version list with the search text "版" leaves that filter in the session
        // under this gid.
        place.client.post("ControlVersion", "gid", place.gid, "own", "list", "exe", "nextap", "fnc", "21",
                "project_id", place.pid, "version_id", place.vid, "search", "版", "searching", "版");
        // Opening search under the same gid must not pick up the version list's search word.
        String list = place.client.post("ControlSearch", "gid", place.gid, "own", "list", "fnc", "61",
                "project_id", place.pid);
        assertTrue(list, list.contains("ファイル検索"));
        assertFalse(list.contains("name=\"search\" value=\"版\""));
        // The version list still shows its filter after the search visit.
        String versions = place.client.post("ControlVersion", "gid", place.gid, "own", "list", "project_id", place.pid);
        assertTrue(versions, versions.contains("name=\"search\" value=\"版\""));
    }
}
