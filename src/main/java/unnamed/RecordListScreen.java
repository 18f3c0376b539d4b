/*
 * Lists the saved notes or input history from record 1 of a record store so that one can be put
 * into a KeywordEditor. Items are split on "__|__", "0" placeholders get no row, and rows show at
 * most eight characters; entryIndex maps a row back to its full item in entries. Selecting inserts
 * that item at the editor's caret and shows the editor again. Delete rewrites the record without
 * the item and reloads the rows.
 */
package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public final class RecordListScreen extends List implements CommandListener {

    private String[] entries = null;

    private final Command backCommand;

    private final Command deleteCommand;

    private KeywordEditor keywordEditor;

    /**
     * Defaults to the note store; when useHistory is true, the constructor switches it to
     * "ssshistory" before loading.
     */
    private String storeName = "sssnote";

    public RecordListScreen(KeywordEditor owner, boolean useHistory) {
        super("使用便笺", List.IMPLICIT);
        backCommand = new Command("返回", 2, 1);
        deleteCommand = new Command("删除", 1, 1);

        this.keywordEditor = owner;

        // storeName must be set before loadEntries, which reads from it.
        if (useHistory) {
            setTitle("历史记录");
            storeName = "ssshistory";
        }
        loadEntries();
        addCommand(backCommand);
        addCommand(deleteCommand);
        setCommandListener(this);
    }

    private void loadEntries() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() <= 0) {
                byte[] b = "0".getBytes();
                rs.addRecord(b, 0, b.length);
            }

            String u = StringUtil.fromUtf8(rs.getRecord(1));
            entries = StringUtil.splitString(u, "__|__");
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (!entries[i].equals("0")) {
                    // Items longer than eight characters show their first eight plus "..." with
                    // buttonImage; shorter ones show in full with buttonFocusImage.
                    if (entries[i].length() > 8) {
                        append(entries[i].substring(0, 8) + "...", ReaderCanvas.buttonImage);
                    } else {
                        append(entries[i], ReaderCanvas.buttonFocusImage);
                    }
                }
            }
        }
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == List.SELECT_COMMAND) {
            // Characters still free in the editor; with capacity 8000 and 7995 used, a
            // 12-character item is cut to 5.
            int maxSize = keywordEditor.getMaxSize() - keywordEditor.size();
            String s = entries[entryIndex(getSelectedIndex())];
            // The item is cut to the room left in the editor so the insert will fit.
            if (s.length() > maxSize) {
                s = s.substring(0, maxSize);
            }
            keywordEditor.setString(StringUtil.insertAt(keywordEditor.getString(), s,
                    keywordEditor.getCaretPosition()));
            // Hands command handling back to the editor before it is shown again.
            keywordEditor.setCommandListener(keywordEditor);
            SSC.display.setCurrent(keywordEditor);
        } else if (cmd == backCommand) {
            SSC.display.setCurrent(keywordEditor);
        } else if (cmd == deleteCommand && size() > 0) {
            String item = entries[entryIndex(getSelectedIndex())];
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(storeName, true);
                String content = StringUtil.fromUtf8(rs.getRecord(1));
                content = StringUtil.removeEntry(content, item);
                // An emptied list is stored as the "0" placeholder, so record 1 stays non-empty.
                if (content.length() == 0) {
                    content = "0";
                }
                byte[] b = StringUtil.toUtf8Bytes(content);
                rs.setRecord(1, b, 0, b.length);
            } catch (Exception e) {
            } finally {
                try {
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (Exception e) {
                }
            }
            // Rows and entries are rebuilt so row positions match the updated record again.
            deleteAll();
            loadEntries();
        }
    }

    /**
     * Rows skip the "0" items, so the row index moves past each one ahead of it.
     */
    private int entryIndex(int row) {
        // Example with entries "0","a","0","b" and row 1: at i=0 the "0" makes row 2, at i=2 the
        // "0" makes row 3, and 3 is the index of "b". The bound grows with row, so later
        // placeholders are counted too.
        for (int i = 0; i <= row; i++) {
            if (entries[i].equals("0")) {
                row++;
            }
        }
        return row;
    }
}
