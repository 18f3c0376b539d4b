package unnamed;

import static org.junit.Assert.fail;

import com.jalrenex.SSC;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * The phone a test holds: the MIDlet started once per JVM as the host starts it, and the user's
 * hands on it (keys, commands, list rows).
 */
final class Phone {

    private static boolean started;

    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--appclassloader", "system", "com.jalrenex.SSC", "--propertiesjad", "SSC.jad"});
        }
        await("the main menu", () -> SSC.il != null && SSC.display.getCurrent() == SSC.il);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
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

    /** Chooses the command with this label on the current screen. */
    static void command(String label) throws Exception {
        Displayable d = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(d);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c.getLabel().equals(label)) {
                listener(d).commandAction(c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    /** Picks a row of the current list. */
    static void select(int row) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(row, true);
        listener(list).commandAction(List.SELECT_COMMAND, list);
    }

    private static CommandListener listener(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        return (CommandListener) m.invoke(d);
    }

    static void key(int code) {
        SSC.hb.keyPressed(code);
        SSC.hb.keyReleased(code);
    }

    /** Waits until the front tab ends loading. */
    static void idle() throws InterruptedException {
        await("the page", () -> SSC.hb.tab.loadState == 0 && ReaderCanvas.historyList.isEmpty());
    }

    static String record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return StringUtil.fromUtf8(rs.getRecord(id));
        } finally {
            rs.closeRecordStore();
        }
    }
}
