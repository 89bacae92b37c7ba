/*
 * Unit tests for the helper utilities check link conversion, splitting an e-mail address,
 * formatting dates from several threads at once, converting between half-width and full-width
 * katakana, naming upload temp files, and keeping control values. Each test builds its own input
 * and shares no state with the others.
 */
package com.galnetra.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import com.galnetra.FakeRequest;

public class HelpersTest {

    @Test
    public void linkMarkersTypedByTheUserStayTextAndAQuoteStaysInTheHref() {
        // The input holds link markers typed as bracket characters and a bare URL containing an
        // apostrophe.
        String html = Utilitys.changeURLMAILLink("【a href=javascript:alert(1)】x【/a】 http://example.com/it's");
        assertFalse(html, html.contains("<a href=javascript"));
        // The markers must come back as plain text, with the space inside them turned into a
        // non-breaking space.
        assertTrue(html, html.contains("【a&nbsp;href=javascript:alert(1)】x【/a】"));
        // The bare URL must become a real anchor, and the apostrophe must stay inside the
        // double-quoted href.
        assertTrue(html, html.contains("<a href=\"http://example.com/it's\" target='_blank'>"));
    }

    @Test
    public void anAddressInBracketsAloneIsTheAddress() {
        // With no display name before the brackets, the first element is empty and the second is
        // the address alone.
        assertArrayEquals(new String[] {"", "taro@example.jp"}, Utilitys.emailSplit("<taro@example.jp>"));
    }

    @Test
    public void datesFormattedAtOnceStayTheirOwn() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Each thread gets its own date: for t = 2 this is 2012/03/12, parsed and then
            // expected back unchanged.
            final Timestamp day = Utilitys.TimestampForDateTimeString("201" + t + "/0" + (t + 1) + "/1" + t, "yyyy/MM/dd");
            final String expected = "201" + t + "/0" + (t + 1) + "/1" + t;
            results.add(pool.submit(() -> {
                for (int i = 0; i < 20000; i++) {
                    // Any result that differs from this thread's own date, such as another
                    // thread's date, fails that thread.
                    if (!expected.equals(Utilitys.DateFormat(day))) return false;
                }
                return true;
            }));
        }
        for (Future<Boolean> f : results) assertTrue(f.get());
        pool.shutdown();
    }

    /**
     * The timeout makes the test fail if a conversion does not return within five seconds.
     */
    @Test(timeout = 5000)
    public void kanaWithoutAPairInTheTableIsKept() {
        // A lone voiced mark has no kana before it to join, so it stays as it is, and ｱ still
        // converts to ア.
        assertEquals("ﾞア", JpnStringConv.kataKanaHan2Zen("ﾞｱ"));
        // ヮ has no half-width counterpart, so it passes through while its neighbours convert.
        assertEquals("ｱヮｶ", JpnStringConv.kataKanaZen2Han("アヮカ"));
    }

    @Test
    public void tempNamesWithoutAnExtensionGetNoDot() throws Exception {
        File dir = Files.createTempDirectory("ams").toFile();
        assertEquals(new File(dir, "README").getAbsolutePath(), upload("README").getTempName(dir.getPath(), "f"));
        assertEquals(new File(dir, ".profile").getAbsolutePath(), upload(".profile").getTempName(dir.getPath(), "f"));
        new File(dir, "a.txt").createNewFile();
        // The existing a.txt pushes the next name to a(1).txt, with the counter placed before the
        // extension.
        assertEquals(new File(dir, "a(1).txt").getAbsolutePath(), upload("a.txt").getTempName(dir.getPath(), "f"));
    }

    /**
     * The stub returns the given name for any field, so getTempName sees only that file name.
     */
    private static HttpUpload upload(String name) throws Exception {
        return new HttpUpload() {
            @Override
            public String getFileName(String fieldName) {
                return name;
            }
        };
    }

    @Test
    public void aKeptControlWithoutTheValueHasNoValue() {
        HtmlParameters html = new HtmlParameters(FakeRequest.create());
        html.setKeepValue("g00000000001", "ControlProject", "search", "x");
        assertTrue(html.isExistsKeepValue("g00000000001", "ControlProject", "search"));
        // Only the key that was actually set counts as existing; nowpage was never stored.
        assertFalse(html.isExistsKeepValue("g00000000001", "ControlProject", "nowpage"));
    }
}
