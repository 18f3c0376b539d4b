/*
 * Feeds literal HTML and WML strings through HtmlParser and then DocumentBuilder, and checks the
 * ParseState that comes out: title, redirect and delay, the visible text, and the entries the
 * builder records for links, pictures, form fields, submits and anchors. Every test goes through
 * parse, which always resolves against the same page URL. The running MIDlet is started once
 * before any test, through Phone.start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** HtmlParser with DocumentBuilder on HTML and WML: links, forms, anchors, refreshes and entities. */
public class ParsingTest {

    private static final String URL = "http://h.example/d/page.html";

    @BeforeClass
    public static void phone() throws Exception {
        // Phone.start launches the host only the first time in a JVM and then waits for the main
        // menu, so this class can run before or after the other test classes.
        Phone.start();
    }

    private static ParseState parse(String source) {
        // The source goes in as UTF-8 bytes, so the Chinese labels and non-ASCII text in these
        // tests reach the tokenizer as UTF-8.
        Vector tokens = new HtmlParser().parse(new ByteArrayInputStream(StringUtil.toUtf8Bytes(source)));
        // The content type stays "text/html" for the WML sources as well.
        return new DocumentBuilder().parse(tokens, URL, URL, "text/html");
    }

    private static Slot slot(ParseState page, int i) {
        // Entries are Slot objects kept in document order, so index i is the i-th link, picture or
        // field the builder recorded.
        return (Slot) page.entries.elementAt(i);
    }

    private static String text(ParseState page) {
        // Only WrappedText items count, each followed by '|', so pictures and inputs add nothing
        // and "T|X|" means exactly two text items.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < page.items.size(); i++) {
            if (page.items.elementAt(i) instanceof WrappedText) {
                text.append(((WrappedText) page.items.elementAt(i)).visibleText(-1)).append('|');
            }
        }
        return text.toString();
    }

    @Test
    public void htmlGivesTitleTextLinksPicturesAndItsRefresh() {
        // The script holds an <a href> inside a string and the comment wraps <b>. The assertions
        // below show that neither adds text or an entry.
        ParseState page = parse("<html><head><title>T</title><meta http-equiv=\"Refresh\" content=\"5;URL=next.html\">"
                + "<style>p{}</style><script>var a = \"<a href=x>\";</script></head><body><!-- <b>c</b> -->"
                + "<p>A &amp; B &lt;&#x41;&#66;&foo; C</p><a href=\"/x.html\">X</a><A HREF='javascript:go()'>J</A>"
                + "<img src=\"i.gif\"/></body></html>");
        assertEquals("T", page.title);
        // A Refresh content of 5 is asserted to give a delay of 10, the same value the WML timer
        // of 50 gives below.
        assertEquals(10, page.delay);
        assertEquals("next.html", page.redirect);
        // &amp; and &lt; decode, &#x41; and &#66; become A and B, the unknown &foo; stays as
        // written, and the style and script bodies add no text.
        assertEquals("T|A & B <AB&foo; C|X|J|", text(page));
        assertEquals(2, page.entryCount);
        assertEquals(16, slot(page, 0).type);
        assertEquals("http://h.example/x.html", slot(page, 0).stringValue);
        assertEquals(1, slot(page, 1).type);
        assertEquals("http://h.example/d/i.gif", ((ImageItem) slot(page, 1).objectValue).src);
        assertEquals(1, page.imageIds.size());
    }

    @Test
    public void formsGiveTheirFieldsToTheSubmit() {
        ParseState page = parse("<form action=\"s.jsp\" method=\"post\"><input name=\"q\" value=\"v\"/>"
                + "<input type=\"password\" name=\"p\"/><input type=\"hidden\" name=\"h\" value=\"1\"/>"
                + "<input type=\"checkbox\" name=\"c\" value=\"y\" checked=\"checked\"/>"
                + "<input type=\"radio\" name=\"r\" value=\"1\"/>One<input type=\"radio\" name=\"r\" value=\"2\"/>Two"
                + "</form><form action=\"t.jsp\"><select name=\"s\" multiple=\"true\"><option value=\"a\">A</option>"
                + "<option onpick=\"p.html\">P</option></select><input type=\"submit\"/></form>");
        // The hidden input adds no entry and the two radios share one entry, so six entries
        // remain: the two text fields, the checkbox, the radio group, the select and the submit.
        int[] types = {21, 21, 3, 5, 5, 8};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], slot(page, i).type);
        }
        OptionItem radio = (OptionItem) slot(page, 3).objectValue;
        // Each radio's label is the text that follows it, keyed by that radio's value.
        assertEquals("One", radio.options.get("1"));
        assertEquals("Two", radio.options.get("2"));
        assertTrue(!radio.multiple);
        OptionItem select = (OptionItem) slot(page, 4).objectValue;
        assertTrue(select.multiple && select.checked);
        // An option with onpick is keyed by its resolved URL rather than by a value.
        assertEquals("P", select.options.get("http://h.example/d/p.html"));
        TextWrapper submit = (TextWrapper) slot(page, 5).objectValue;
        assertEquals("http://h.example/d/t.jsp", submit.getUrl());
        // The second form has no method attribute, so its submit reports GET. The first form's
        // post does not carry over to it.
        assertEquals("GET", submit.getMethod());
        // A submit with no value attribute still shows a text item, the default label 提交, as the
        // page's last text.
        assertTrue(text(page).endsWith("提交|"));
    }

    @Test
    public void wmlCardsGiveAnchorsWithPostfieldsAndTheirTimer() {
        ParseState page = parse("<?xml version=\"1.0\"?><wml><card id=\"c\" title=\"W\" ontimer=\"t.wml\">"
                + "<timer value=\"50\"/><p><anchor>Go<go href=\"a.jsp\" method=\"post\"><postfield name=\"k\" value=\"$(n)\"/>"
                + "</go></anchor><prev/></p></card></wml>");
        assertEquals("W", page.title);
        assertEquals("t.wml", page.redirect);
        // The card's title and ontimer set title and redirect.
        assertEquals(10, page.delay);
        assertEquals(10, slot(page, 0).type);
        assertEquals("http://h.example/d/a.jsp", slot(page, 0).stringValue);
        RequestBuilder anchor = (RequestBuilder) slot(page, 0).objectValue;
        assertEquals("POST", anchor.method);
        // The postfield value keeps its $(n) placeholder unexpanded at parse time.
        assertEquals("$(n)", anchor.params.get("k"));
        // The <prev/> element gives an entry whose string value is "prev" and the text item 后退.
        assertEquals("prev", slot(page, 1).stringValue);
        assertEquals("W|Go|后退|", text(page));

        // An onenterforward event with a go sets the redirect without a timer, so the delay stays
        // 0.
        page = parse("<wml><card><onevent type=\"onenterforward\"><go href=\"e.wml\"/></onevent></card></wml>");
        assertEquals("e.wml", page.redirect);
        assertEquals(0, page.delay);
    }

    @Test
    public void whitespaceAndBareOrValuelessAttributesAreRead() {
        ParseState page = parse("<p>one\ntwo\tthree</p><a\thref=/d/x.html>X</a><input readonly name=\"q\" value=\"v\"/>");
        // A newline and a tab inside text each collapse to a single space.
        assertEquals("one two three|X|", text(page));
        assertEquals("http://h.example/d/x.html", slot(page, 0).stringValue);
        // Named inputs are also kept in page.params under their names, even when a valueless
        // attribute such as readonly comes before the name.
        assertTrue(page.params.get("q") instanceof TextInputItem);

        // Blanks around a linked picture add no entry of their own.
        page = parse("<a href=\"x.html\">\n <img src=\"i.gif\"/> </a>");
        assertEquals(1, page.entryCount);
    }
}
