/*
 * Tests that MIME header encoding of Japanese text gives ISO-2022-JP Base64 encoded words that
 * decode back to the input. Long input must be split into several words, each within 75
 * characters.
 */
package com.galnetra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MimeEncTest {

    /** Decodes every ISO-2022-JP encoded word and keeps the text between them. */
    private static String decode(String mime) {
        // The pattern captures the Base64 payload and also consumes the whitespace after each
        // word, so the words from a split line join back without spaces.
        Matcher m = Pattern.compile("=\\?ISO-2022-JP\\?B\\?([^?]*)\\?=\\s*").matcher(mime);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            byte[] jis = Base64.getDecoder().decode(m.group(1));
            // The quoteReplacement call stops any $ or backslash in the decoded text from being
            // read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(jis, Charset.forName("ISO-2022-JP"))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Test
    public void japaneseLineBecomesOneEncodedWordThatDecodesBack() {
        String line = "設計書の最新版";
        String mime = new MimeEnc().mimeenc(line);
        // The whole result must match as one single encoded word with nothing before or after it.
        assertTrue(mime, mime.matches("=\\?ISO-2022-JP\\?B\\?[A-Za-z0-9+/=]+\\?="));
        assertEquals(line, decode(mime));
    }

    @Test
    public void longLineIsSplitIntoWordsOfAtMost75Characters() {
        String line = "日本語の長いファイル名は七十五文字を超えると複数の単語に分けられます";
        String mime = new MimeEnc().mimeenc(line);
        String[] words = mime.split(" ");
        assertTrue(mime, words.length > 1);
        for (String word : words) {
            assertTrue(word, word.length() <= 75);
        }
        assertEquals(line, decode(mime));
    }
}
