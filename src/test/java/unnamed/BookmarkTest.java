package unnamed;

import static org.junit.Assert.assertEquals;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 9: 加入书签 saves to "ssscollect"; 使用书签 lists, opens and deletes. */
public class BookmarkTest {

    /**
     * Opening with create true lets the count work before any bookmark exists, and the finally
     * closes the store even when reading fails.
     */
    private static int count() throws Exception {
        RecordStore store = RecordStore.openRecordStore("ssscollect", true);
        try {
            return store.getNumRecords();
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void pagesAreBookmarkedOpenedAndDeleted() throws Exception {
        Phone.startOnline();
        Phone.open("http://home.example/tea.wml");
        Phone.command("加入书签");
        AddBookmarkForm form = (AddBookmarkForm) Phone.titled("添加此书签？");
        // The name field starts out filled with the page's title.
        assertEquals("茶的故事", ((TextField) form.get(0)).getString());
        Phone.command("确定");
        Phone.shows(ReaderCanvas.class);
        assertEquals("成功添加书签", Phone.message());

        Phone.open("http://home.example/java.html");
        Phone.key('1');
        Phone.key('4');
        form = (AddBookmarkForm) Phone.titled("添加此书签？");
        ((TextField) form.get(0)).setString("");
        Phone.command("确定");
        assertEquals("请检查输入框，不要留空。", Phone.shows(Alert.class).getString());
        // The refused save wrote nothing, so only the first bookmark is stored.
        assertEquals(1, count());
        // The alert replaced the form, so the form is put back on the display by hand before the
        // name is typed again.
        SSC.display.setCurrent(form);
        ((TextField) Phone.shows(AddBookmarkForm.class).get(0)).setString("学 Java");
        Phone.command("确定");
        assertEquals(2, count());

        Phone.newQuery(3);
        List list = (List) Phone.titled("使用书签");
        assertEquals(2, list.size());
        // The test does not rely on the list order, so it picks the tea page's row by its text.
        Phone.select(list.getString(0).equals("茶的故事") ? 0 : 1);
        Phone.shows(ReaderCanvas.class);
        // idle waits for the load to finish, so rawUrl then names the bookmarked page.
        Phone.idle();
        assertEquals("http://home.example/tea.wml", SSC.htmlBrowser.tab.rawUrl());

        Phone.key('1');
        Phone.key('2');
        list = (List) Phone.titled("使用书签");
        list.setSelectedIndex(0, true);
        Phone.command("删除");
        // Deleting shrinks the open list at once, and the store count below shows the record is
        // gone as well.
        assertEquals(1, list.size());
        assertEquals(1, count());
        Phone.command("返回");
        Phone.shows(ReaderCanvas.class);
        Phone.command("使用书签");
        assertEquals(1, ((List) Phone.titled("使用书签")).size());
        Phone.command("返回");
        Phone.shows(ReaderCanvas.class);
        Phone.open("ss://do/co");
        Phone.titled("使用书签");
    }
}
