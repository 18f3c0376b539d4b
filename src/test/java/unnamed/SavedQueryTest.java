/*
 * Writes two words into the "ssscha" store and rebuilds the main menu so they appear as rows. It
 * then queries one online, opens the other in the editor, and deletes rows. Querying a word moves
 * it to the front of the record, which reorders the rows. After one deletion the menu has four
 * rows, and row 3 is a system row that refuses deletion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job 3: a saved row → 联网重查 or 修改此词; 删除 removes a row but not a system row. */
public class SavedQueryTest {

    @Test
    public void aSavedRowQueriesAgainEditsAndDeletes() throws Exception {
        Phone.startOnline();
        KeywordEditor.appendToStore("ssscha", "茶");
        KeywordEditor.appendToStore("ssscha", "java");
        MainMenu menu = SSC.mainMenu;
        // The rows are read from the store only when the menu is rebuilt, so the new words need
        // this call.
        menu.refresh();

        Phone.select(2);
        Phone.titled("茶");
        Phone.select(0);
        Phone.shows(ReaderCanvas.class);
        Phone.idle();
        assertTrue(Phone.texts(), Phone.texts().contains("茶的故事"));
        // The queried word now leads the record, which is why row 2 holds java when the menu is
        // shown again.
        assertEquals("茶__|__java__|__", Phone.record("ssscha", 1));

        Phone.menu();
        Phone.select(2);
        Phone.titled("java");
        // Row 1 of a saved word's list opens the editor holding that word.
        Phone.select(1);
        assertEquals("java", Phone.shows(KeywordEditor.class).getString());

        Phone.menu();
        menu.setSelectedIndex(1, true);
        Phone.command("删除");
        assertEquals("java__|__", Phone.record("ssscha", 1));
        assertEquals("java", menu.getString(1));
        // Deleting row 1 removes 茶 from both the store and the menu, leaving four rows.
        assertEquals(4, menu.size());

        menu.setSelectedIndex(3, true);
        Phone.command("删除");
        assertEquals("这是系统菜单，不能删除。", Phone.shows(Alert.class).getString());
        assertEquals(4, menu.size());
    }
}
