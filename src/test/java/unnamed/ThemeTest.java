/*
 * Checks that a theme link of fourteen slash-separated hex colours reports success, sets the text,
 * background, panel and number colours from its first, second, eighth and fourteenth entries, and
 * is kept as field 1 of the "sssinfo" record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: a theme link recolours the reader and rewrites field 1 of "sssinfo". */
public class ThemeTest {

    @Test
    public void aThemeLinkRecoloursAndIsKept() throws Exception {
        Phone.start();
        String theme = "111111/222222/333333/444444/555555/666666/777777/888888/999999/AAAAAA/BBBBBB/CCCCCC/DDDDDD/EEEEEE";
        String before = Phone.record("sssinfo", 1);
        Phone.open("http://ui.example/theme/" + theme);
        assertEquals("主题替换成功", Phone.message());
        assertEquals(0x111111, ReaderCanvas.colorText);
        assertEquals(0x222222, ReaderCanvas.colorBack);
        assertEquals(0x888888, ReaderCanvas.colorPanel);
        assertEquals(0xEEEEEE, ReaderCanvas.colorNumber);
        String[] fields = StringUtil.splitString(before, "__|__");
        fields[1] = theme;
        // The stored record ends with a separator, so the expected value rebuilds the fields and
        // adds one more.
        assertEquals(String.join("__|__", fields) + "__|__", Phone.record("sssinfo", 1));
    }
}
