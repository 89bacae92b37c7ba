/*
 * Plays the browser for the tests. Every request goes through send, which adds the User-Agent and
 * a Cookie header built from the cookie map, writes any body, then updates the map from Set-Cookie
 * and reads the body into a Response. get, post and multipart build the body and return the answer
 * as UTF-8 text, while postForm returns the whole Response. The cookie map is the only state
 * carried between calls, so one instance acts as one browser session.
 */
package com.galnetra.it;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A browser stand-in for the tests: keeps its own cookies, posts forms (url-encoded or
 * multipart) to the deployed application and returns the response.
 */
public class WebClient {
    /**
     * Paths are appended directly, so a value given through ams.url must end with a slash.
     */
    public static final String BASE = System.getProperty("ams.url", "http://localhost:8080/ams/");

    /**
     * Insertion order is kept, so the Cookie header lists cookies in the order they were first
     * set. Tests read and fill this map directly.
     */
    public final Map<String, String> cookies = new LinkedHashMap<>();
    public String userAgent = "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0";

    public static class Response {
        public int status;
        public Map<String, List<String>> headers;
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * Header names are compared ignoring case, and only the first value is returned.
         */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey())) return e.getValue().get(0);
            }
            return null;
        }
    }

    /** A file part of a multipart post. */
    public static class FilePart {
        final String fileName;
        final byte[] content;

        public FilePart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    /** GET; the path may carry a query string. */
    public String get(String path) throws IOException {
        return send("GET", path, null, null).text();
    }

    /** Posts name/value pairs as an url-encoded form (a name may repeat). */
    public String post(String path, String... nameValues) throws IOException {
        return postForm(path, nameValues).text();
    }

    public Response postForm(String path, String... nameValues) throws IOException {
        StringBuilder sb = new StringBuilder();
        // nameValues alternate name and value, so an odd count fails on the missing value.
        // URLEncoder turns a space into +, so "改名 p1" is sent as UTF-8 percent bytes, a plus, then
        // p1.
        for (int i = 0; i < nameValues.length; i += 2) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
              .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        return send("POST", path, "application/x-www-form-urlencoded; charset=UTF-8",
                sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Posts multipart/form-data; each value is a String or a FilePart. */
    public String multipart(String path, Object... nameValues) throws IOException {
        // nanoTime makes a boundary that the content is unlikely to contain. Names and file names
        // go into the headers unescaped, so they must not contain a double quote.
        String boundary = "----amsTestBoundary" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < nameValues.length; i += 2) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"";
            Object value = nameValues[i + 1];
            if (value instanceof FilePart) {
                FilePart part = (FilePart) value;
                head += "; filename=\"" + part.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.UTF_8));
                out.write(part.content);
            } else {
                out.write((head + "\r\n\r\n" + value).getBytes(StandardCharsets.UTF_8));
            }
            // CRLF ends each part's content before the next boundary line, and the final boundary
            // carries the closing --.
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send("POST", path, "multipart/form-data; boundary=" + boundary, out.toByteArray()).text();
    }

    public Response send(String method, String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(BASE + path).openConnection();
        // Redirects are not followed, so the Set-Cookie headers of a redirecting response still
        // reach the cookie map.
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod(method);
        con.setRequestProperty("User-Agent", userAgent);
        if (!cookies.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> c : cookies.entrySet()) {
                if (sb.length() > 0) sb.append("; ");
                sb.append(c.getKey()).append('=').append(c.getValue());
            }
            con.setRequestProperty("Cookie", sb.toString());
        }
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            try (OutputStream os = con.getOutputStream()) {
                os.write(body);
            }
        }
        Response res = new Response();
        res.status = con.getResponseCode();
        res.headers = con.getHeaderFields();
        List<String> setCookies = con.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) {
            for (String sc : setCookies) {
                // Only the name=value before the first semicolon is kept. A header with Max-Age=0,
                // such as ams_ID=; Max-Age=0; Path=/, deletes the cookie instead.
                String pair = sc.split(";", 2)[0];
                String name = pair.substring(0, pair.indexOf('='));
                if (sc.contains("Max-Age=0")) cookies.remove(name);
                else cookies.put(name, pair.substring(pair.indexOf('=') + 1));
            }
        }
        // getInputStream throws for error statuses, so those bodies come from getErrorStream. That
        // stream may be null, which leaves the body empty.
        InputStream in = res.status >= 400 ? con.getErrorStream() : con.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            in.close();
        }
        res.body = buf.toByteArray();
        return res;
    }
}
