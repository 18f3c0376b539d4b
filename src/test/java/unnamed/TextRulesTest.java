/*
 * Checks the text rules directly, with no screens involved. It covers splitting and trimming the
 * "__|__" lists, URL and UTF-8 encoding, base and host URLs, link resolution against a host and a
 * path, and expanding $ templates from named fields. It also checks that wrapped lines fit their
 * width and which form fields go into a query string. The MIDlet is started once first through
 * Phone.start.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The string, URL and query rules under the jobs: StringUtil, resolveUrl, RequestBuilder, HttpRequest. */
public class TextRulesTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void listsSplitAndKeepTheNewestEntriesFirst() {
        // Empty pieces between separators are dropped, and the trailing separator adds no empty
        // last piece.
        assertArrayEquals(new String[] {"a", "b"}, StringUtil.splitString("a__|____|__b__|__", "__|__"));
        assertArrayEquals(new String[] {"ab"}, StringUtil.splitString("ab", "__|__"));
        // An old value of "0" is not kept as an entry, so the list holds only x.
        assertEquals("x__|__", StringUtil.limitEntries("0", "x", 10));
        // An existing entry moves to the front instead of appearing twice.
        assertEquals("b__|__a__|__c__|__", StringUtil.limitEntries("a__|__b__|__c__|__", "b", 10));
        // With a limit of 2, the new entry d and the newest old one, a, are kept; b and c are cut.
        assertEquals("d__|__a__|__", StringUtil.limitEntries("a__|__b__|__c__|__", "d", 2));
    }

    @Test
    public void textIsEncodedForUrlsAndUtf8() {
        // A space becomes '+', ' and ~ are percent-encoded, and <, >, : and / are dropped
        // entirely.
        assertEquals("a+b%27%7E", StringUtil.encodeUrl("a b'~<>:/", false));
        assertEquals("k%26v%25", StringUtil.encodeUrl("k=&v%", false));
        // With true, the reserved characters = & % pass through unchanged.
        assertEquals("k=&v%", StringUtil.encodeUrl("k=&v%", true));
        // Non-ASCII text is percent-encoded byte by byte from its UTF-8 form.
        assertEquals("%E8%8C%B6%C3%A9", StringUtil.encodeUrl("茶é", false));
        assertArrayEquals("茶é!".getBytes(StandardCharsets.UTF_8), StringUtil.toUtf8Bytes("茶é!"));
        assertEquals("茶é!", StringUtil.fromUtf8("茶é!".getBytes(StandardCharsets.UTF_8)));
        // The invalid byte 0xFF decodes as '-', and the valid byte after it is still read.
        assertEquals("-a", StringUtil.fromUtf8(new byte[] {(byte) 0xFF, 'a'}));
        // Applying xorDecrypt twice restores the input, so one call both scrambles and
        // unscrambles.
        byte[] scrambled = StringUtil.xorDecrypt("answer".getBytes());
        assertTrue(!new String(scrambled).equals("answer"));
        assertEquals("answer", new String(StringUtil.xorDecrypt(scrambled)));
    }

    @Test
    public void urlsKeepTheirDirectoryOrHostRoot() {
        assertEquals("http://h.example/a/", StringUtil.baseUrl("http://h.example/a/b.html"));
        // A bare host gets a trailing slash rather than losing its last part as a file name.
        assertEquals("http://h.example/", StringUtil.baseUrl("http://h.example"));
        assertEquals("http://h.example/", StringUtil.hostRoot("http://h.example/a/b.html"));
        assertEquals("http://h.example/", StringUtil.hostRoot("h.example"));
    }

    @Test
    public void linksResolveAgainstTheHostOrThePath() {
        String host = "http://h.example/";
        String path = "http://h.example/a/b/";
        // A null link resolves to "#", and a fragment-only link stays as written.
        assertEquals("#", DocumentBuilder.resolveUrl(null, host, path));
        assertEquals("http://o.example/x", DocumentBuilder.resolveUrl(" http://o.example/x ", host, path));
        assertEquals("#top", DocumentBuilder.resolveUrl("#top", host, path));
        // A wtai call link is rewritten as a tel: link with the same number.
        assertEquals("tel:10086", DocumentBuilder.resolveUrl("wtai://wp/mc;10086", host, path));
        assertEquals("http://h.example/x.html", DocumentBuilder.resolveUrl("/x.html", host, path));
        // A leading ./ stays in the path's directory, and the fragment is dropped.
        assertEquals("http://h.example/a/b/x.html", DocumentBuilder.resolveUrl("./x.html#top", host, path));
        assertEquals("http://h.example/a/x.html", DocumentBuilder.resolveUrl("../x.html", host, path));
        // Going up past the root stops at the host: three ../ from /a/b/ give /x.html.
        assertEquals("http://h.example/x.html", DocumentBuilder.resolveUrl("../../../x.html", host, path));
        // The query's non-ASCII text and space are encoded and &amp; becomes &, while = and the
        // existing & stay.
        assertEquals("http://h.example/a/b/s?q=%E8%8C%B6+x&n=1", DocumentBuilder.resolveUrl("s?q=茶 x&amp;n=1", host, path));
    }

    @Test
    public void templatesTakeTheValuesOfTheNamedFields() {
        Hashtable fields = new Hashtable();
        TextInputItem word = new TextInputItem(0, 0, "w", "x y", 0, false);
        fields.put("w", word);
        // $(w:1), $w and $(w) all give the field's value "x y", encoded as x+y.
        assertEquals("a=x+y&b", RequestBuilder.expandTemplate("a=$(w:1)&b", fields));
        assertEquals("a=x+y&b=1", RequestBuilder.expandTemplate("a=$w&b=1", fields));
        assertEquals("a=x+y&b=x+y", RequestBuilder.expandTemplate("a=$w&b=$(w)", fields));
        // An unknown name expands to nothing, and a null template gives "".
        assertEquals("a=&b", RequestBuilder.expandTemplate("a=$(none)&b", fields));
        assertEquals("", RequestBuilder.expandTemplate(null, fields));

        RequestBuilder anchor = new RequestBuilder();
        anchor.params.put("q", "$(w)");
        anchor.params.put("n", "a b");
        String query = anchor.buildQuery(fields);
        // The params are kept in a Hashtable, whose order is not fixed, so both orders are
        // accepted.
        assertTrue(query, query.equals("q=x+y&n=a+b") || query.equals("n=a+b&q=x+y"));
    }

    @Test
    public void wrappedLinesFitTheirWidth() {
        // The width is exactly sixteen i's, so the mixed text must wrap, and every line must
        // measure no wider than that.
        int width = ReaderCanvas.measureText("iiiiiiiiiiiiiiii");
        Vector lines = TextWrapper.wrapText(null, "iiiiiiiiiiiiiiii茶茶茶茶茶茶茶茶茶茶", width, null, -1);
        for (int i = 0; i < lines.size(); i++) {
            assertTrue((String) lines.elementAt(i), ReaderCanvas.measureText((String) lines.elementAt(i)) <= width);
        }
    }

    @Test
    public void formsSendCheckedBoxesAndEachChosenOption() {
        HttpRequest form = new HttpRequest();
        form.params.put("on", new CheckBoxItem(0, 0, "on", "1", "checked", 0));
        form.params.put("off", new CheckBoxItem(0, 0, "off", "1", null, 1));
        OptionItem kinds = new OptionItem(0, 0, "true", "k", null, 2);
        // setText with "a;b" makes a and b the chosen options, and each is sent as its own k pair.
        kinds.setText("a;b");
        form.params.put("k", kinds);
        form.params.put("h", "茶");
        // The & at both ends let contains match whole pairs, so "off=" cannot match inside another
        // name.
        String query = "&" + form.buildQueryString() + "&";
        assertTrue(query, query.contains("&on=1&") && query.contains("&k=a&k=b&") && query.contains("&h=%E8%8C%B6&"));
        // The unchecked box, given null where the checked one has "checked", adds no pair at all.
        assertTrue(query, !query.contains("off="));
    }
}
