package unnamed;

import static org.junit.Assert.fail;

import com.jalrenex.SSC;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import stubs.Gateway;

/**
 * The phone a test holds: the MIDlet started once per JVM as the host starts it, and the user's
 * hands on it (keys, commands, list rows).
 */
final class Phone {

    private static boolean started;

    /** Starts the stand-in server of stubs/ and points ssc.gateway at it, then the phone. */
    static void startOnline() throws Exception {
        Gateway.start(0);
        start();
    }

    /**
     * Synchronized with the started flag: several test classes call this, but the emulator may run
     * only once per JVM.
     */
    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            // The system class loader lets the tests see the same static SSC fields the MIDlet
            // sets.
            Headless.main(new String[] {"--appclassloader", "system", "com.jalrenex.SSC", "--propertiesjad", "SSC.jad"});
        }
        // This also runs on later calls, so the main menu must be the current screen or the call
        // fails after 10 s.
        await("the main menu", () -> SSC.mainMenu != null && SSC.display.getCurrent() == SSC.mainMenu);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 200 tries 50 ms apart make the 10-second limit.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("waited 10 s for " + what + "; the screen is " + SSC.display.getCurrent());
    }

    static Displayable current() {
        return SSC.display.getCurrent();
    }

    static <T> T shows(Class<T> type) throws InterruptedException {
        await(type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Waits for the screen with this title. */
    static Displayable titled(String title) throws InterruptedException {
        await(title, () -> current() != null && title.equals(current().getTitle()));
        return current();
    }

    /** Goes to the main menu. */
    static MainMenu menu() throws InterruptedException {
        SSC.display.setCurrent(SSC.mainMenu);
        return shows(MainMenu.class);
    }

    /** Opens a row of the main menu's 新的查询. */
    static void newQuery(int row) throws Exception {
        menu();
        select(0);
        titled("新的查询");
        select(row);
    }

    /** Chooses the command with this label on the current screen. */
    static void command(String label) throws Exception {
        Displayable d = current();
        // Commands and their listener are reached by reflection, as a soft key would reach them.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(d);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c.getLabel().equals(label)) {
                // The listener runs on the test thread.
                listener(d).commandAction(c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    /** Picks a row of the current list. */
    static void select(int row) throws Exception {
        List list = (List) current();
        // Marks the row first, since the listener reads the selection when SELECT_COMMAND arrives.
        list.setSelectedIndex(row, true);
        listener(list).commandAction(List.SELECT_COMMAND, list);
    }

    private static CommandListener listener(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        return (CommandListener) m.invoke(d);
    }

    static void key(int code) {
        // Keys always go to the reader, whatever screen is current.
        SSC.htmlBrowser.keyPressed(code);
        SSC.htmlBrowser.keyReleased(code);
    }

    /** Waits until the front tab ends loading. */
    static void idle() throws InterruptedException {
        // Waits for queued requests too, so picture fetches are included.
        await("the page", () -> SSC.htmlBrowser.tab.loadState == 0 && ReaderCanvas.requestQueue.isEmpty());
    }

    static String record(String store, int id) throws Exception {
        // true creates the store if it is missing.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return StringUtil.fromUtf8(rs.getRecord(id));
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Follows a URL as a link does, and waits for the page. */
    static void open(String url) throws Exception {
        // The reader must be current before its tab opens the URL.
        SSC.midlet.returnHtmlBrowser();
        shows(ReaderCanvas.class);
        SSC.htmlBrowser.tab.open(url);
        idle();
    }

    static ParseState page() throws Exception {
        return (ParseState) field(PageTab.class, "page").get(SSC.htmlBrowser.tab);
    }

    /** The text of the shown page, an item a line. */
    static String texts() throws Exception {
        StringBuilder text = new StringBuilder();
        Vector items = page().items;
        for (int i = 0; i < items.size(); i++) {
            text.append(label(items.elementAt(i))).append('\n');
        }
        return text.toString();
    }

    /** The text of the item that has the focus. */
    static String focused() throws Exception {
        ParseState page = page();
        // selectedEntry indexes entries; the entry's intValue is the index of its item.
        return label(page.items.elementAt(((Slot) page.entries.elementAt(page.selectedEntry)).intValue));
    }

    /** Moves the focus up to the first entry with key 2, then down with key 8 onto this text. */
    static void focusOn(String label) throws Exception {
        // At most 30 presses each way, so an entry further down cannot be reached.
        for (int i = 0; i < 30 && page().selectedEntry > 0; i++) {
            key('2');
        }
        for (int i = 0; i < 30 && !focused().equals(label); i++) {
            key('8');
        }
        if (!focused().equals(label)) {
            fail("no focus on " + label + " in\n" + texts());
        }
    }

    private static String label(Object item) {
        if (item instanceof WrappedText) {
            return ((WrappedText) item).visibleText(-1);
        }
        if (item instanceof ImageItem) {
            return ((ImageItem) item).src;
        }
        if (item instanceof CheckBoxItem) {
            return ((CheckBoxItem) item).checked ? "是" : "否";
        }
        // Any other item falls back to its toString.
        return item instanceof TextInputItem ? ((TextInputItem) item).displayText : String.valueOf(item);
    }

    /** The item of the shown page with this text. */
    static Object item(String label) throws Exception {
        Vector items = page().items;
        for (int i = 0; i < items.size(); i++) {
            if (label(items.elementAt(i)).equals(label)) {
                return items.elementAt(i);
            }
        }
        throw new AssertionError("no " + label + " in\n" + texts());
    }

    /** The notice the reader shows last. */
    static String message() {
        try {
            return (String) field(ReaderCanvas.class, "message").get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
