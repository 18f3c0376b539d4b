/*
 * Home screen list made of a fixed first row, one row per saved keyword read from record 1 of the
 * "ssscha" store, and two fixed last rows. Selecting a row opens one of two sub-lists,
 * newQueryList or keywordResults. Their commands come back to the same commandAction, which tells
 * them apart by the Displayable argument. From there the user starts a manual query in
 * KeywordEditor, re-posts a saved keyword, or opens other browser screens. refresh rebuilds the
 * rows from the store and runs again after each save or delete, and the blue icon marks the fixed
 * rows so delete can refuse them.
 */
package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public final class MainMenu extends List implements CommandListener {

    /**
     * Holds every item split from record 1, "0" placeholders included, so list row n matches
     * entries[n - 1] only while no "0" item sits between the saved keywords. Delete therefore
     * takes the row's own text.
     */
    private String[] entries = null; // 搜索记录

    private final Command backCommand;

    private final Command deleteCommand;

    private final Command exitCommand;

    private String storeName = "ssscha";

    /**
     * Sub-list for one saved keyword; its title holds the keyword, and both of its rows act on
     * that title.
     */
    private List keywordResults;

    public List newQueryList;

    /**
     * The three icons are separate images compared by reference, so a row's icon tells which kind
     * of row it is.
     */
    private final Image redIcon;

    private final Image blueIcon;

    private final Image greenIcon;

    public MainMenu() {
        super("载入中...", List.IMPLICIT);
        backCommand = new Command("返回", 2, 1);
        deleteCommand = new Command("删除", 1, 1);
        exitCommand = new Command("退出", 7, 1);

        // Each icon is a solid 8 by 8 mutable image filled with a single colour.
        redIcon = Image.createImage(8, 8);
        {
            Graphics g = redIcon.getGraphics();
            g.setColor(0xff0000);
            g.fillRect(0, 0, 8, 8);
        }

        blueIcon = Image.createImage(8, 8);
        {
            Graphics g = blueIcon.getGraphics();
            g.setColor(0x0000ff);
            g.fillRect(0, 0, 8, 8);
        }

        greenIcon = Image.createImage(8, 8);
        {
            Graphics g = greenIcon.getGraphics();
            g.setColor(0x00ff00);
            g.fillRect(0, 0, 8, 8);
        }

        refresh();
    }

    public final void refresh() {
        // Rows are rebuilt from scratch each time; entries is not reset, so if reading fails it
        // keeps the previous array.
        deleteAll();

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            // A new store gets a "0" placeholder as record 1, so getRecord(1) has something to
            // read.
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

        append("新的查询", blueIcon);

        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                // Placeholder "0" items get no row.
                if (!entries[i].equals("0")) {
                    final char firstChar = entries[i].charAt(0);
                    // Items whose first character is one of these five get the red icon and the
                    // rest get the green one; both stay deletable, because only blue rows are
                    // protected.
                    if (firstChar == '小' || firstChar == '百' || firstChar == '新' || firstChar == '天'
                            || firstChar == '星') {
                        append(entries[i], redIcon);
                    } else {
                        append(entries[i], greenIcon);
                    }
                }
            }
        }
        append("用前必读", blueIcon);
        append("分享好友", blueIcon);

        setTitle("随身查v" + SSC.appVersion);

        // Adding a command that a Displayable already has does nothing, so repeated refresh calls
        // do not duplicate the commands.
        addCommand(deleteCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable d) {
        // backCommand is added only to the two sub-lists, so checking it first returns to this
        // menu from either of them.
        if (cmd == backCommand) {
            SSC.display.setCurrent(this);
        } else if (d == keywordResults) {
            if (cmd == List.SELECT_COMMAND) {
                int index = keywordResults.getSelectedIndex();
                // Row 1 opens the editor prefilled with the keyword; row 0 re-runs the query the
                // same way KeywordEditor does for a new keyword.
                if (index != 0) {
                    final KeywordEditor e = new KeywordEditor("编辑关键词", keywordResults.getTitle(), 0, this,
                            true);
                    SSC.display.setCurrent(e);
                } else {
                    KeywordEditor.appendToStore("ssscha", keywordResults.getTitle());
                    refresh();
                    ReaderCanvas.showMessage(2000, "开始联网查询");
                    SSC.midlet.returnHtmlBrowser();
                    PageRequest p = new PageRequest("http://secure.example/ssllq/ssckeyword.jsp", "POST",
                            StringUtil.toUtf8Bytes("k=" + StringUtil.encodeUrl(keywordResults.getTitle(), false)
                                    + "&t=" + (System.currentTimeMillis() % 10000L)), false, false, false);
                    SSC.htmlBrowser.tab.navigate(p);

                    if (keywordResults.getTitle().length() < 20) {
                        KeywordEditor.appendToStore("ssshistory", keywordResults.getTitle());
                    }
                }
            }
        } else if (d == newQueryList) {
            if (cmd == List.SELECT_COMMAND) {
                int index = newQueryList.getSelectedIndex();
                if (index == 0) {
                    // index is 0 here and getString is called on this menu, so the editor title is
                    // the label of this menu's first row.
                    KeywordEditor e = new KeywordEditor(getString(index), null, 0, this, true);
                    SSC.display.setCurrent(e);
                }
                if (index == 1) {
                    SSC.htmlBrowser.openStartPage(false);
                    SSC.midlet.returnHtmlBrowser();
                }
                if (index == 2) {
                    HistoryList e = new HistoryList(true);
                    SSC.display.setCurrent(e);
                }
                if (index == 3) {
                    BookmarkList e = new BookmarkList(true);
                    SSC.display.setCurrent(e);
                }
            }
        } else if (cmd == List.SELECT_COMMAND) {
            int index = getSelectedIndex();
            if (index == 0) {
                newQueryList = new List(getString(index), List.IMPLICIT);
                newQueryList.append("手动输入", redIcon);
                newQueryList.append("使用模板", greenIcon);
                newQueryList.append("页面记录", blueIcon);
                newQueryList.append("使用书签", blueIcon);
                newQueryList.addCommand(backCommand);
                newQueryList.setCommandListener(this);
                SSC.display.setCurrent(newQueryList);
            } else if (index == size() - 2) {
                ReaderCanvas
                        .showAlert(
                                "用前必读",
                                "官方网站app-site.example\n“随身查”是个人作品！完全免费！\n首次使用请选择“新的查询”->“使用模板”联网下载模板，熟练以后才使用“手动输入”！\n查询结果来源网络根据用户的输入自动生成并仅供参考，和本软件无关！");
            } else if (index == size() - 1) {
                SmsForm smsForm = new SmsForm("我现在用的软件,查东西很方便http://app-cn.example/o/ssc.jsp", null,
                        false);
                SSC.display.setCurrent(smsForm);
            } else {
                // A new keywordResults list is built on each selection, and its title carries the
                // keyword to the handler above.
                keywordResults = new List(getString(index), List.IMPLICIT);
                keywordResults.append("联网重查", redIcon);
                keywordResults.append("修改此词", greenIcon);
                keywordResults.addCommand(backCommand);
                keywordResults.setCommandListener(this);
                SSC.display.setCurrent(keywordResults);
            }
        } else if (cmd == exitCommand) {
            SSC.midlet.exitMIDlet();
        } else if (cmd == deleteCommand) {
            // Fixed rows carry the blue icon, so delete refuses them.
            if (getImage(getSelectedIndex()).equals(blueIcon)) {
                ReaderCanvas.showAlert("随身查提示您", "这是系统菜单，不能删除。");
            } else if (size() > 0) {
                // A keyword row shows the whole stored item.
                String item = getString(getSelectedIndex());
                RecordStore rs = null;
                try {
                    rs = RecordStore.openRecordStore(storeName, true);
                    String content = StringUtil.fromUtf8(rs.getRecord(1));
                    content = StringUtil.removeEntry(content, item);
                    // An emptied list is stored as the "0" placeholder, which keeps record 1
                    // non-empty.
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
                // Rebuilds rows and entries from the updated record.
                refresh();
            }
        }
    }
}
