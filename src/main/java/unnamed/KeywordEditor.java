/*
 * Text editor screen whose OK command either copies the text into SSC.htmlBrowser.tab.target or,
 * for a single keyword, saves it and posts it as a query. The other commands clear the text, copy
 * and paste through ReaderCanvas.clipboard, or open RecordListScreen to insert a saved history
 * entry or note at the caret. appendToStore keeps each list as one string in record 1 of a named
 * record store, and MainMenu calls it too.
 */
package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

public final class KeywordEditor extends TextBox implements CommandListener {

    private Command okCommand;

    private Command cancelCommand;

    private Command clearCommand;

    private Command copyCommand;

    private Command pasteCommand;

    private Command insertHistoryCommand;

    private Command insertNoteCommand;

    private Command saveAsNoteCommand;

    /**
     * Screen that opened the editor; cancel goes back to the main menu only when it is a MainMenu.
     */
    private Displayable owner;

    /**
     * Chooses what OK does: true checks, saves and submits a keyword query, false writes the text
     * back into the browser field.
     */
    private boolean singleWord;

    public KeywordEditor(String title, String initialValue, int maxSize, Displayable owner,
            boolean singleWord) {
        // Capacity is fixed at 8000 characters, and constraint 0 is TextField.ANY.
        super(title, initialValue, 8000, 0);
        okCommand = new Command("*确定", 1, 1);
        cancelCommand = new Command("*取消", 2, 1);
        clearCommand = new Command("*清空", 1, 1);
        copyCommand = new Command("*复制", 1, 1);
        pasteCommand = new Command("*粘贴", 1, 1);
        insertHistoryCommand = new Command("*插入历史", 1, 1);
        insertNoteCommand = new Command("*插入便笺", 1, 1);
        saveAsNoteCommand = new Command("*存为便笺", 1, 1);

        addCommand(okCommand);
        addCommand(cancelCommand);
        addCommand(clearCommand);
        addCommand(copyCommand);
        addCommand(pasteCommand);
        addCommand(insertHistoryCommand);
        addCommand(insertNoteCommand);
        addCommand(saveAsNoteCommand);
        setCommandListener(this);
        this.owner = owner;
        this.singleWord = singleWord;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == cancelCommand) {
            if (owner instanceof MainMenu) {
                SSC.display.setCurrent(SSC.mainMenu);
            } else {
                SSC.midlet.returnHtmlBrowser();
            }
        } else if (cmd == okCommand) {
            if (!singleWord) {
                SSC.htmlBrowser.tab.target.setText(getString());
                SSC.htmlBrowser.tab.target.setDisplayText(getString());
                SSC.midlet.returnHtmlBrowser();
                String content = getString();
                // Only entries shorter than 20 characters are kept in the input history.
                if (content.length() < 20) {
                    ReaderCanvas.showMessage(500, "保存输入历史");
                    appendToStore("ssshistory", content);
                }
            } else {
                String k = getString();
                // Keywords of 30 or more characters are refused, so 29 characters is the longest
                // accepted.
                if (k.length() >= 30) {
                    ReaderCanvas.showAlert("随身查提示您", "查询关键词不能超过30个字");
                } else {
                    appendToStore("ssscha", k);
                    // Refreshing the main menu makes the saved keyword appear there as a row.
                    SSC.mainMenu.refresh();
                    ReaderCanvas.showMessage(2000, "开始联网查询...");
                    SSC.midlet.returnHtmlBrowser();
                    // The t parameter is the current time modulo 10000, a value from 0 to 9999
                    // added to the posted form.
                    PageRequest p = new PageRequest("http://secure.example/ssllq/ssckeyword.jsp", "POST",
                            StringUtil.toUtf8Bytes("k=" + StringUtil.encodeUrl(k, false) + "&t="
                                    + (System.currentTimeMillis() % 10000L)), false, false, false);
                    SSC.htmlBrowser.tab.navigate(p);

                    if (k.length() < 20) {
                        ReaderCanvas.showMessage(500, "保存输入历史");
                        appendToStore("ssshistory", k);
                    }
                }
            }
        } else if (cmd == clearCommand) {
            setString("");
        } else if (cmd == copyCommand) {
            // ReaderCanvas.clipboard acts as the shared clipboard between copy and paste.
            ReaderCanvas.clipboard = getString();
        } else if (cmd == pasteCommand) {
            try {
                // Any exception, such as setString rejecting text longer than the capacity, leaves
                // the text as it was.
                setString(StringUtil.insertAt(getString(), ReaderCanvas.clipboard, getCaretPosition()));
            } catch (Exception e) {
            }
        } else if (cmd == insertHistoryCommand) {
            RecordListScreen f = new RecordListScreen(this, true);
            SSC.display.setCurrent(f);
        } else if (cmd == insertNoteCommand) {
            RecordListScreen f = new RecordListScreen(this, false);
            SSC.display.setCurrent(f);
        } else if (cmd == saveAsNoteCommand) {
            boolean result = appendToStore("sssnote", getString());
            if (result) {
                ReaderCanvas.showAlert("系统提示", "成功增加便笺");
            } else {
                ReaderCanvas.showAlert("系统提示", "此内容无法设为便笺");
            }
        }
    }

    static boolean appendToStore(String storeName, String value) {
        // Empty input and "0" are refused; "0" is the placeholder that seeds an empty store.
        if (value == null || value.length() == 0 || value.equals("0")) {
            return false;
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            // On a new store this creates record 1, so the getRecord(1) below has a record to
            // read.
            if (rs.getNumRecords() <= 0) {
                byte[] b = "0".getBytes();
                rs.addRecord(b, 0, b.length);
            }

            String content = StringUtil.fromUtf8(rs.getRecord(1));
            // ReaderCanvas.maxHistory is passed as the third argument to limitEntries.
            content = StringUtil.limitEntries(content, value, ReaderCanvas.maxHistory);
            byte[] b = StringUtil.toUtf8Bytes(content);
            rs.setRecord(1, b, 0, b.length);
        } catch (Exception e) {
            // Any storage failure makes the call return false, and the finally block still closes
            // the store.
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }
}
