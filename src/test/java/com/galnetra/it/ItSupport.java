package com.galnetra.it;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Steps the integration tests share, each taken through the deployed application the way its
 * pages post them. Every id is fresh, so the tests pass again on a database they used before.
 */
public abstract class ItSupport {
    static final String[] FLAGS = {"is_version", "is_versiondownload", "is_folder", "is_folderdownload",
            "is_file", "is_upload", "is_download"};
    private static final Random RANDOM = new Random();

    /** A project entered down to one of its folders, in one client's session. */
    static class Place {
        WebClient client;
        String gid = newGid();
        String pid;
        String vid;
        String fid;
    }

    static String uniq(String prefix) {
        return prefix + Long.toString(Long.MAX_VALUE - RANDOM.nextInt(Integer.MAX_VALUE), 36).substring(4);
    }

    static String newGid() {
        String gid = uniq("g") + uniq("");
        return gid.substring(gid.length() - 12);
    }

    /** Posts the login form (iscookie "1" is remember-me). */
    static String postLogin(WebClient client, String id, String password, String iscookie) throws IOException {
        return client.post("Login", "login_idname", "login_id", "login_passname", "login_password",
                "login_id", id, "login_password", password, "iscookie", iscookie);
    }

    static WebClient login(String id, String password) throws IOException {
        WebClient client = new WebClient();
        String page = postLogin(client, id, password, "");
        assertTrue(page, page.contains("ようこそ"));
        return client;
    }

    /** Another user logs in and enters the same project, with the place's version and folder. */
    static Place as(String user, Place place) throws IOException {
        Place other = new Place();
        other.client = login(user, "pw");
        other.pid = place.pid;
        other.vid = place.vid;
        other.fid = place.fid;
        enterProject(other);
        return other;
    }

    /** A second admin session makes the users members of the place's project with no rights. */
    static void addMembers(Place place, String... users) throws IOException {
        List<String> form = new ArrayList<>(Arrays.asList("own", "mnt", "list", "list", "exe", "update",
                "project_id", place.pid, "projectname", "案件" + place.pid, "select_id", "admin",
                "group_select", "admin"));
        for (String user : users) {
            form.add("group_select");
            form.add(user);
        }
        login("admin", "admin").post("ControlProject", form.toArray(new String[0]));
    }

    /** The administrator adds a user; returns its id. */
    static String createUser(WebClient admin, String name, String password, int level) throws IOException {
        String id = uniq("u");
        String page = admin.post("ControlUser", "gid", newGid(), "own", "mnt", "list", "list", "exe", "insert",
                "user_id", id, "username", name, "userpassword", password, "useradmin", String.valueOf(level));
        assertTrue(page, page.contains("ユーザー一覧"));
        return id;
    }

    /** Saves a new project with its leader and members; returns the rights page. */
    static String saveProject(WebClient client, String pid, String leader, String... members) throws IOException {
        List<String> form = new ArrayList<>(Arrays.asList("gid", newGid(), "own", "mnt", "list", "list",
                "exe", "insert", "project_id", pid, "projectname", "案件" + pid, "comment", "", "toppath", "",
                "select_id", leader));
        for (String member : members) {
            form.add("group_select");
            form.add(member);
        }
        return client.post("ControlProject", form.toArray(new String[0]));
    }

    /** Posts the rights page: the users listed get every right, in the page's numbering. */
    static String grantAll(WebClient client, String pid, String leader, String... users) throws IOException {
        List<String> form = new ArrayList<>(Arrays.asList("own", "mnt", "list", "list", "exe", "update",
                "project_id", pid, "readeruser_id", leader, "user_count", String.valueOf(users.length)));
        for (int i = 0; i < users.length; i++) {
            String no = String.format("%04d", i + 1);
            form.add("user_id" + no);
            form.add(users[i]);
            for (String flag : FLAGS) {
                form.add(flag + no);
                form.add("1");
            }
        }
        return client.post("ControlProjectUser", form.toArray(new String[0]));
    }

    static String enterProject(Place place) throws IOException {
        return place.client.post("ControlProject", "gid", place.gid, "own", "list", "exe", "nextap", "fnc", "11",
                "project_id", place.pid);
    }

    static String saveVersion(Place place, String exe, String vid, String name) throws IOException {
        return place.client.post("ControlVersion", "gid", place.gid, "own", "mnt", "list", "list", "exe", exe,
                "project_id", place.pid, "version_id", vid, "versionname", name, "comment", "", "select_id", "");
    }

    static String enterVersion(Place place) throws IOException {
        return place.client.post("ControlVersion", "gid", place.gid, "own", "list", "exe", "nextap", "fnc", "21",
                "project_id", place.pid, "version_id", place.vid);
    }

    /** Adds a folder (the code numbers it) and returns its id, read off the list. */
    static String addFolder(Place place, String name, String comment) throws IOException {
        String page = place.client.post("ControlFolder", "gid", place.gid, "own", "mnt", "list", "list",
                "exe", "insert", "project_id", place.pid, "version_id", place.vid, "folder_id", "",
                "foldername", name, "comment", comment, "select_id", "");
        return idOf(page, "folder_id", name);
    }

    static String enterFolder(Place place) throws IOException {
        return place.client.post("ControlFolder", "gid", place.gid, "own", "list", "exe", "nextap", "fnc", "31",
                "project_id", place.pid, "version_id", place.vid, "folder_id", place.fid);
    }

    /** As admin: a project where admin and the members have every right, entered. */
    static Place projectPlace(String... members) throws IOException {
        Place place = new Place();
        place.client = login("admin", "admin");
        place.pid = uniq("p");
        String[] users = new String[members.length + 1];
        users[0] = "admin";
        System.arraycopy(members, 0, users, 1, members.length);
        saveProject(place.client, place.pid, "admin", users);
        grantAll(place.client, place.pid, "admin", users);
        assertTrue(enterProject(place).contains("バージョン一覧"));
        return place;
    }

    /** projectPlace with one version, entered. */
    static Place versionPlace(String... members) throws IOException {
        Place place = projectPlace(members);
        place.vid = uniq("v");
        saveVersion(place, "insert", place.vid, "版" + place.vid);
        assertTrue(enterVersion(place).contains("フォルダ一覧"));
        return place;
    }

    /** versionPlace with one folder, entered. */
    static Place folderPlace(String... members) throws IOException {
        Place place = versionPlace(members);
        place.fid = addFolder(place, "書類", "");
        assertTrue(enterFolder(place).contains("ファイル一覧"));
        return place;
    }

    /** Registers a new file with its upload in the entered folder; returns the list page. */
    static String upload(Place place, String filename, String comment, String realName, byte[] content)
            throws IOException {
        return place.client.multipart("ControlFiles", "gid", place.gid, "own", "mnt", "list", "list",
                "exe", "insert", "exehistory", "", "project_id", place.pid, "version_id", place.vid,
                "folder_id", place.fid, "file_id", "", "history", "0", "filename", filename, "comment", comment,
                "statuscomment", "", "realfile", new WebClient.FilePart(realName, content));
    }

    /** The id in a list row's link: {key:'id',...})">label</a>. */
    static String idOf(String page, String key, String label) {
        Matcher m = Pattern.compile(key + ":'([^']*)'[^>]*>" + Pattern.quote(label) + "</a>").matcher(page);
        assertTrue(label + " not listed:\n" + page, m.find());
        return m.group(1);
    }

    /** The first column of the first row, read straight from the database. */
    static String query(String sql, String... params) throws SQLException {
        try (Connection con = DriverManager.getConnection(
                "jdbc:mysql://localhost:3306/amsdb?useUnicode=true&characterEncoding=utf8&useSSL=false",
                "ams", "DB_PASSWORD_PLACEHOLDER");
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
