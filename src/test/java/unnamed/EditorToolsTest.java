/*
 * Walks through KeywordEditor's star commands in one test, so editor text and record stores carry
 * from step to step. It seeds the history with "java", then copies, clears and pastes. It saves a
 * note and checks the "sssnote" record format, and checks that an empty note is refused. It
 * inserts a note and a history entry, and deletes the only history entry. Finally it writes a note
 * record by hand to check that a "0" item is skipped and that an inserted item is cut to fit the
 * editor. After each alert the editor is made current again by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Job 11: the editor's 清空, 复制, 粘贴, 插入历史, 插入便笺 and 存为便笺. */
public class EditorToolsTest {

    @Test
    public void theEditorClearsCopiesPastesAndKeepsNotes() throws Exception {
        Phone.start();
        KeywordEditor.appendToStore("ssshistory", "java");
        Phone.newQuery(0);
        KeywordEditor editor = Phone.shows(KeywordEditor.class);
        editor.setString("绿茶");
        Phone.command("*复制");
        Phone.command("*清空");
        assertEquals("", editor.getString());
        Phone.command("*粘贴");
        assertEquals("绿茶", editor.getString());

        Phone.command("*存为便笺");
        assertEquals("成功增加便笺", Phone.shows(Alert.class).getString());
        // Each note is stored in one record, with every entry followed by the "__|__" separator.
        assertEquals("绿茶__|__", Phone.record("sssnote", 1));
        SSC.display.setCurrent(editor);
        Phone.shows(KeywordEditor.class);
        Phone.command("*清空");
        Phone.command("*存为便笺");
        assertEquals("此内容无法设为便笺", Phone.shows(Alert.class).getString());

        SSC.display.setCurrent(editor);
        Phone.shows(KeywordEditor.class);
        Phone.command("*插入便笺");
        Phone.titled("使用便笺");
        // Row 0 is the note saved above, which fills the cleared editor with "绿茶", and the history
        // entry is then added after it.
        Phone.select(0);
        Phone.shows(KeywordEditor.class);
        Phone.command("*插入历史");
        List history = (List) Phone.titled("历史记录");
        assertEquals("java", history.getString(0));
        Phone.select(0);
        Phone.shows(KeywordEditor.class);
        assertEquals("绿茶java", editor.getString());

        Phone.command("*插入历史");
        history = (List) Phone.titled("历史记录");
        Phone.command("删除");
        assertEquals(0, history.size());
        // After deleting its only entry, the history record holds "0".
        assertEquals("0", Phone.record("ssshistory", 1));

        // Rows skip a "0" item, and an item is cut to the room the editor has left.
        PageTab.saveRecord(StringUtil.toUtf8Bytes("0__|__甲乙丙__|__丁__|__"), "sssnote");
        SSC.display.setCurrent(editor);
        Phone.shows(KeywordEditor.class);
        // new String(new char[n]) gives n NUL characters, which are turned into 'x', so room is
        // left for exactly two more characters.
        editor.setString(new String(new char[editor.getMaxSize() - 2]).replace('\0', 'x'));
        Phone.command("*插入便笺");
        Phone.titled("使用便笺");
        // The "0" item is skipped, so row 0 is "甲乙丙". Only two of its three characters fit, which
        // brings the editor exactly to its maximum size.
        Phone.select(0);
        Phone.shows(KeywordEditor.class);
        assertEquals(editor.getMaxSize(), editor.size());
        assertTrue(editor.getString().contains("甲乙"));
        Phone.command("*插入便笺");
        ((List) Phone.titled("使用便笺")).setSelectedIndex(1, true);
        Phone.command("删除");
        // Row 1 is "丁", and deleting it removes just that item, keeping the "0" item and the one
        // before it.
        assertEquals("0__|__甲乙丙__|__", Phone.record("sssnote", 1));
    }
}
