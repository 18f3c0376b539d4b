/*
 * Draws the main reading screen and turns key presses, touches and menu commands into actions on
 * the current PageTab held in the tab field. initialize has to run first. It loads or creates the
 * settings record in the "sssinfo" record store, and applyConfig and parseTheme spread it over the
 * static font, colour and limit fields that the rest of the code reads. Touch gestures and
 * commands are turned into key codes and all pass through handleKey. handleKey acts on the page,
 * or on a 4x3 grid of key actions while gridVisible is set, and paint draws that grid in place of
 * the page. tick counts down the pop-up message and the press-hold state, and showMessage sets
 * that count as milliseconds divided by 500. The loader pool is shared static state, filled by
 * obtainLoader and trimmed by releaseLoaders.
 */
package unnamed;

import com.jalrenex.SSC;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Settings, colours and limits are static and shared by every instance. The instance fields track
 * the key, touch, menu and countdown state of this canvas.
 */
public final class ReaderCanvas extends Canvas implements CommandListener {
	private Command cmdBack;
	private Command cmdSelect;
	private Command cmdTemplate;
	private Command cmdHome;
	private Command cmdBookmarks;
	private Command cmdAddBookmark;
	private Command cmdImageMode;
	private Command cmdSendPage;
	private Command cmdCopy;
	private Command cmdSettings;
	private Command cmdExit;
	/**
	 * Lower-cased platform property. detectScreenClass tests its prefix, and initialize searches
	 * it to choose the back key code.
	 */
	private static String platformName=System.getProperty("microedition.platform").toLowerCase();
	public static long bytesSent=0L;
	public static long bytesReceived=0L;
    public static int overheadBytes=1000;
    static boolean loading=true;
    /**
     * Set by applyConfig from settings digit 4: 0 gives true, any other digit false.
     */
    public static boolean preread=true;
    /**
     * One of 0, 1 or 2. applyConfig takes it from settings digit 2, and the star key on the grid
     * steps it 0, 1, 2 and back to 0.
     */
    public static int imageMode=0;
    /**
     * applyConfig sets it to the settings cache size in KB times 1000.
     */
    public static long imageCacheBytes=300000L;
    public static int gcCount=0;
    /**
     * flushStore writes this value as text into record 2 of the settings store.
     */
    public static int renderCount=-2;
    /**
     * Cap used when a long press opens a link in the background. The new tab is refused once
     * tabs.size() exceeds maxPages / 2, for example at 7 open tabs with maxPages 12.
     */
    public static int maxPages=10;
    /**
     * applyConfig sets it by screen class: 1 for class 0, 2 for class 1 and 3 for class 2.
     */
    public static int gcInterval=2;
    /**
     * Settings digit 10. It is added to fontHeight to give lineHeight, and half of it becomes
     * baselineOffset.
     */
    public static int lineSpacing=0;
    // The kind DocumentBuilder gives plain text.
    static final byte plainKind=0;
    /**
     * Vertical text offset inside a line, equal to lineSpacing >> 1. A spacing of 3 gives an
     * offset of 1.
     */
    public static int baselineOffset=0;
    /**
     * Settings digit 0, stored as read.
     */
    public static int networkMode;
    public static Font font;
    /**
     * Settings digit 8: 0 gives true. The default digit strings hold 1 there, so it starts false
     * after applyConfig.
     */
    public static boolean underline=true;
    /**
     * Computed as (settings digit 3 + 1) * 5. The default digit 0 gives 5, and digit 1 would give
     * 10.
     */
    public static int maxHistory=5;
    public static int fontHeight;
    /**
     * fontHeight plus lineSpacing. It is the row unit for the grid bar, the side strip, the menu
     * and the page height.
     */
    public static int lineHeight;
    /**
     * Upper bound on the loader pool size, from settings digit 9. The narrow defaults give 1 and
     * the wide default gives 3.
     */
    private static int maxThreads=3;
    /**
     * Square images fontHeight - 4 pixels on a side, rebuilt by parseTheme for every theme change.
     */
    public static Image buttonImage;
    public static Image buttonPressedImage;
    public static Image buttonFocusImage;
    /**
     * One-pixel-high dashed line as wide as the screen, rebuilt by parseTheme.
     */
    public static Image dividerImage;
    public static String clipboard;
    public static int colorText;
    public static int colorBack;
    public static int colorBorder;
    public static int colorAccent;
    public static int colorPanel;
    public static int colorSelectedText;
    public static int colorMarker;
    public static int colorFocus;
    public static int colorDisabled;
    /**
     * Only parseTheme and the unused grid colour style read this and colorShade.
     */
    private static int colorLine;
    private static int colorShade;
    public static int colorCaption;
    public static int colorHighlightText;
    public static int colorNumber;
    public static int screenMargin;
    /**
     * The tab being shown and driven by keys. initialize creates it and adds it to tabs.
     */
    public PageTab tab;
    /**
     * handleKey drops every key while this is false, and it starts false.
     */
    public static boolean keyEnabled;
    /**
     * -22 on platforms whose name contains "moto", otherwise -7. handleKey treats this code, and
     * also 21, as the back key.
     */
    private int backKeyCode;
    public static Vector requestQueue;
    /**
     * Stays null until applyConfig creates it sized to maxThreads. obtainLoader and releaseLoaders
     * read it without a null check.
     */
    public static Vector loaderPool;
    static Vector pendingList;
    static Vector redirectTabs=new Vector();
    private PageLoader loader;
    private static String message;
    /**
     * Remaining ticks before the pop-up message hides. -1 means idle.
     */
    private static int messageTimer;
    private static boolean messageVisible;
    private static boolean calendarVisible;
    /**
     * Pixel width of each ASCII character, indexed by code. applyConfig fills it with 0 for codes
     * below 32 and the font width for the rest.
     */
    private static int[] charWidths;
    private static TimeZone timeZone;
    private int pendingKey;
    /**
     * Every open PageTab. flushStore closes each one, and the calendar box shows the current tab's
     * position in this list.
     */
    public static Vector tabs;
    /**
     * While true, paint draws the key grid and handleKey gives keys their grid meaning.
     */
    private static boolean gridVisible;
    private static boolean helpVisible;
    private int scrollOffset;
    private int selectedIndex;
    private int heldKey;
    /**
     * Width of one CJK character in the current font. measureText charges it for every character
     * it does not find in charWidths.
     */
    public static int wideCharWidth;
    /**
     * 500 normally. Moving focus with keys 2 or 8 sets it to 100 until keyReleased restores 500.
     */
    public static int tickPeriod;
    /**
     * Label and epoch-millis target from settings fields 3 and 2. applyConfig derives daysLeft
     * from them.
     */
    private String countdownTitle;
    private long countdownTime;
    private int daysLeft;
    public static boolean repeating;
    private boolean menuOpen;
    private String[] menuItems;
    /**
     * Set between pointerPressed and pointerReleased. While set, paint draws only the right-edge
     * touch strip.
     */
    private boolean touchDown;
    /**
     * Position of the last press. pointerReleased subtracts it from the release point to classify
     * the gesture.
     */
    private int pressX;
    private int pressY;
    static boolean hasPointer;
    /**
     * Ticks since the last press, since pointerPressed zeroes it and tick increments it. A count
     * of 2 or more at release on a link marks a long press.
     */
    private int pressCount;
    /**
     * -1 when idle. A press or repeat sets it to 2, and tick lowers it, clearing holding on the
     * third tick.
     */
    int holdTicks;
    boolean holding;
    /**
     * Labels for the 4x3 grid, where label i goes in row i / 3 and column i % 3. A null entry
     * leaves its box empty.
     */
    private static final String[] mainKeyLabels;
    private static final String[] altKeyLabels;
    
    
    /**
     * Saves every open tab, then writes renderCount into record 2 of "sssinfo". If the store has
     * fewer than two records, it only appends "0", so record 2 exists before the next call writes
     * the status. All exceptions are swallowed and the store is not closed on failure.
     */
    public static void flushStore() {
        try {
            RecordStore store=null;
            // Every tab is closed before the settings store is opened.
            for (int i=0; i < tabs.size(); ++i) {
                PageTab tab=(PageTab)tabs.elementAt(i);
                tab.close();
            }
            store=RecordStore.openRecordStore("sssinfo",true);
            if (store.getNumRecords() < 2) {
                final byte[] b="0".getBytes();
                store.addRecord(b,0,b.length);
            }
            else {
                final byte[] b=(String.valueOf(renderCount)).getBytes();
                store.setRecord(2,b,0,b.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    static {
        fontHeight=0;
        lineHeight=0;
        clipboard="";
        colorText=0;
        colorBack=0;
        colorBorder=0;
        colorAccent=0;
        colorPanel=0;
        colorSelectedText=0;
        colorMarker=0;
        colorFocus=0;
        colorDisabled=0;
        colorCaption=0;
        colorHighlightText=0;
        colorNumber=0;
        screenMargin=2;
        keyEnabled=false;
        requestQueue=new Vector();
        loaderPool=null;
        pendingList=null;
        // Default text for the pop-up message box until showMessage replaces it.
        message="请稍后";
        messageTimer=-1;
        messageVisible=false;
        calendarVisible=false;
        // Covers codes 0-127, which is the range measureText looks up.
        charWidths=new int[128];
        timeZone=TimeZone.getDefault();
        tabs=new Vector();
        gridVisible=false;
        helpVisible=false;
        tickPeriod=500;
        repeating=false;
        // Index 11, the bottom-right cell, is the label paint measures to give all grid boxes the
        // same width.
        mainKeyLabels=new String[] { "1-新窗", "2-书签", "3-停止", "4-加签", "5-搜索", "6-关窗", null, "8-复制", "9-首尾", "*-图片", "0-打开", "#-信息" };
        altKeyLabels=new String[] { "1-后开", null, "3-调用", "4-短信", "5-夜间", "6-全关", null, null, null, null, "0-更多", "#-退出" };
    }
    
    /**
     * Command types used: SCREEN (1), BACK (2) and OK (4). The priorities 1 to 9 order the screen
     * commands in the menu.
     */
    public ReaderCanvas() {
        cmdBack=new Command("后退",2,1);
        cmdSelect=new Command("选择",4,1);
        cmdTemplate=new Command("返回模板",1,1);
        cmdHome=new Command("返回起始",1,2);
        cmdBookmarks=new Command("使用书签",1,3);
        cmdAddBookmark=new Command("加入书签",1,4);
        cmdImageMode=new Command("图片模式",1,5);
        cmdSendPage=new Command("发送本页",1,6);
        cmdCopy=new Command("复制..",1,7);
        cmdSettings=new Command("设置..",1,8);
        cmdExit=new Command("退出..",1,9);
        // holdTicks -1 and heldKey 1000 are the idle values that tick and repeatKey test for.
        this.holdTicks=-1;
        this.loader=null;
        this.pendingKey=0;
        this.scrollOffset=0;
        this.selectedIndex=0;
        this.heldKey=1000;
    }
    
    /**
     * Draws one of three states. While a finger is down it draws only the side strip. While the
     * grid is open it draws the key grid with a bottom bar and clock. Otherwise it draws the tab
     * and then the message box, calendar box and menu in that order, so later ones sit on top.
     */
    public final void paint(final Graphics graphics) {
        if (this.touchDown) {
			graphics.setColor(ReaderCanvas.colorPanel);
			// The strip is one lineHeight wide and four lineHeights tall at the bottom right.
			// pointerReleased maps taps in its lower three cells to the calendar, the star key and
			// the 0 key.
			graphics.fillRect(SSC.width - ReaderCanvas.lineHeight, SSC.height - (ReaderCanvas.lineHeight << 2), ReaderCanvas.lineHeight, ReaderCanvas.lineHeight << 2);
			graphics.setColor(ReaderCanvas.colorBack);
			graphics.drawString(" ", SSC.width - ReaderCanvas.lineHeight + ReaderCanvas.baselineOffset, SSC.height - (ReaderCanvas.lineHeight << 2), Graphics.TOP | Graphics.LEFT);
			graphics.drawString("查", SSC.width - ReaderCanvas.lineHeight + ReaderCanvas.baselineOffset, SSC.height - ReaderCanvas.lineHeight * 3, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("刷", SSC.width - ReaderCanvas.lineHeight + ReaderCanvas.baselineOffset, SSC.height - (ReaderCanvas.lineHeight << 1), Graphics.TOP | Graphics.LEFT);
			graphics.drawString("时", SSC.width - ReaderCanvas.lineHeight + ReaderCanvas.baselineOffset, SSC.height - ReaderCanvas.lineHeight, Graphics.TOP | Graphics.LEFT);
			return;
        }
        graphics.setFont(ReaderCanvas.font);
        if (ReaderCanvas.gridVisible) {
            // Opening the grid hides the calendar box.
            ReaderCanvas.calendarVisible = false;
            final String[] labels = ReaderCanvas.mainKeyLabels;
            int style = 0;
            final int cellWidth = SSC.width / 3;
            // ">>" binds weaker than "-", so this is (height - lineHeight) / 4. For example, (320
            // - 20) >> 2 = 75 pixels per row above the bottom bar.
            final int cellHeight = SSC.height - ReaderCanvas.lineHeight >> 2;
            int borderColor = 0;
            int fillColor = 0;
            int textColor = 0;
            final int labelWidth = ReaderCanvas.measureText(labels[11]);
            // colour scheme of the key grid; the first scheme is the one in use
            switch (style) {
                case 0:
                    borderColor = ReaderCanvas.colorAccent;
                    fillColor = ReaderCanvas.colorPanel;
                    textColor = ReaderCanvas.colorBack;
                    break;
                case 1:
                    borderColor = ReaderCanvas.colorPanel;
                    fillColor = ReaderCanvas.colorAccent;
                    textColor = ReaderCanvas.colorText;
                    break;
                case 2:
                    borderColor = ReaderCanvas.colorShade;
                    fillColor = ReaderCanvas.colorBorder;
                    textColor = ReaderCanvas.colorBack;
                    break;
                default:
                    break;
            }
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 3; col++) {
                    graphics.setColor(borderColor);
                    // The outer box is 8 pixels wider and taller than the label. The inner fill
                    // box is inset 2 pixels, and the text sits 2 pixels inside the fill.
                    graphics.fillRoundRect(col * cellWidth + (cellWidth - labelWidth) / 2 - 2, row * cellHeight + (cellHeight - ReaderCanvas.fontHeight) / 2 - 2, labelWidth + 4 + 4, ReaderCanvas.fontHeight + 4 + 4, 6, 6);
                    graphics.setColor(fillColor);
                    graphics.fillRoundRect(col * cellWidth + (cellWidth - labelWidth) / 2 - 2 + 2, row * cellHeight + (cellHeight - ReaderCanvas.fontHeight) / 2 - 2 + 2, labelWidth + 4, ReaderCanvas.fontHeight + 4, 6, 6);
                    graphics.setColor(textColor);
                    // Entry 6 is null, so the cell for key 7 shows an empty box.
                    if (labels[row * 3 + col] != null) {
                        graphics.drawString(labels[row * 3 + col], col * cellWidth + (cellWidth - labelWidth) / 2 + 2, row * cellHeight + (cellHeight - ReaderCanvas.fontHeight) / 2 + 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            graphics.setColor(ReaderCanvas.colorPanel);
            graphics.fillRect(0, SSC.height - ReaderCanvas.lineHeight, SSC.width, ReaderCanvas.lineHeight);
            graphics.setColor(ReaderCanvas.colorBack);
            graphics.drawString("切换", ReaderCanvas.screenMargin, SSC.height - ReaderCanvas.lineHeight + ReaderCanvas.baselineOffset, Graphics.TOP | Graphics.LEFT);
            // The right label is drawn with a RIGHT anchor so it ends screenMargin pixels from the
            // edge.
            graphics.drawString("取消", SSC.width - ReaderCanvas.screenMargin, SSC.height - ReaderCanvas.lineHeight + ReaderCanvas.baselineOffset, Graphics.TOP | Graphics.RIGHT);
            final Calendar calendar = Calendar.getInstance(ReaderCanvas.timeZone);
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);
            graphics.drawString(new StringBuffer().append(String.valueOf(hour)).append(':').append(minute).toString(), SSC.width >> 1, SSC.height - ReaderCanvas.lineHeight + ReaderCanvas.baselineOffset, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // The page is drawn first so the overlays below cover it.
        this.tab.paint(graphics);
        if (ReaderCanvas.messageVisible) {
            // The box is the text width plus 5 pixels of padding on each side. ">> 1" after the
            // subtraction centres it, for example (240 - 90) >> 1 = 75.
            final int boxWidth = ReaderCanvas.measureText(ReaderCanvas.message) + 10;
            final int boxHeight = ReaderCanvas.fontHeight + 16;
            final int boxX = SSC.width - boxWidth >> 1;
            final int boxY = SSC.height - boxHeight >> 1;
            graphics.setColor(ReaderCanvas.colorBorder);
            graphics.fillRoundRect(boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4, 6, 6);
            graphics.setColor(ReaderCanvas.colorBack);
            graphics.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 6, 6);
            graphics.setColor(ReaderCanvas.colorText);
            graphics.drawString(ReaderCanvas.message, boxX + 5, boxY + 10 + ReaderCanvas.fontHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (ReaderCanvas.calendarVisible) {
            final Calendar calendar = Calendar.getInstance(ReaderCanvas.timeZone);
            final int month = calendar.get(Calendar.MONTH) + 1;
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);
            final int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            final int year = calendar.get(Calendar.YEAR);
            // The box is six font-heights wide and tall enough for five text lines plus padding.
            final int boxWidth = ReaderCanvas.fontHeight * 6 + 10;
            final int boxHeight = ReaderCanvas.fontHeight * 5 + 10;
            // The box is centred on width - 5. For example, width 240 and fontHeight 16 give
            // boxWidth 106 and x = (240 - 5 - 106) >> 1 = 64.
            final int boxX = SSC.width - 5 - boxWidth >> 1;
            final int boxY = SSC.height - boxHeight >> 1;
            graphics.setColor(ReaderCanvas.colorAccent);
            graphics.fillRoundRect(boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4, 6, 6);
            graphics.setColor(ReaderCanvas.colorPanel);
            graphics.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 6, 6);
            graphics.setColor(ReaderCanvas.colorBack);
            final String date = new StringBuffer().append(String.valueOf(year)).append('-').append(month).append('-').append(day).toString();
            graphics.drawString(date, SSC.width - 5 - ReaderCanvas.measureText(date) >> 1, boxY + 7 + ReaderCanvas.fontHeight, Graphics.BOTTOM | Graphics.LEFT);
            final String time = new StringBuffer().append(String.valueOf(hour)).append(':').append(minute).append(" 星期")
                    .append(weekday - 1 == 0 ? String.valueOf('日') : String.valueOf(weekday - 1)).toString();
            graphics.drawString(time, SSC.width - 5 - ReaderCanvas.measureText(time) >> 1, boxY + 7 + (ReaderCanvas.fontHeight << 1), Graphics.BOTTOM | Graphics.LEFT);
            final String label = this.countdownTitle;
            graphics.drawString(label, SSC.width - 5 - ReaderCanvas.measureText(label) >> 1, boxY + 7 + ReaderCanvas.fontHeight * 3, Graphics.BOTTOM | Graphics.LEFT);
            String days;
            // A negative daysLeft means the target date has passed, so its absolute value is shown
            // with the "already past" prefix.
            if (this.daysLeft < 0) {
                days = new StringBuffer().append("已过").append(-this.daysLeft).append('天').toString();
            }
            else {
                days = new StringBuffer().append("还有").append(this.daysLeft).append('天').toString();
            }
            graphics.drawString(days, SSC.width - 5 - ReaderCanvas.measureText(days) >> 1, boxY + 7 + (ReaderCanvas.fontHeight << 2), Graphics.BOTTOM | Graphics.LEFT);
            final Runtime runtime = Runtime.getRuntime();
            // The line reads tab position/tab count, then free/total memory in thousands of bytes,
            // for example "2/3 812/2048k".
            final String memory = new StringBuffer().append(String.valueOf(ReaderCanvas.tabs.indexOf(this.tab) + 1)).append('/')
                    .append(ReaderCanvas.tabs.size()).append(' ').append(runtime.freeMemory() / 1000L).append('/')
                    .append(runtime.totalMemory() / 1000L).append('k').toString();
            final int lineY = boxY + 7 + ReaderCanvas.fontHeight * 5;
            final int lineX = SSC.width - 5 - ReaderCanvas.measureText(memory) >> 1;
            graphics.drawString(memory, lineX, lineY, Graphics.BOTTOM | Graphics.LEFT);
            // redraw the page counter in its own colour over the memory line
            graphics.setColor(ReaderCanvas.colorNumber);
            graphics.drawString(new StringBuffer().append(String.valueOf(ReaderCanvas.tabs.indexOf(this.tab) + 1)).append('/')
                    .append(ReaderCanvas.tabs.size()).toString(), lineX, lineY, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.menuOpen) {
            // The menu is drawn last so it covers the calendar and the message box.
            this.drawMenu(graphics);
        }
    }
    
    /**
     * Builds the first-run settings record. Its fields are joined by "__|__" in the order
     * applyConfig reads them: a digit string, a theme of 14 hex colours, an epoch-millis target
     * date, its label, maxPages and the image cache in KB.
     */
    private byte[] buildDefaultSettings() {
        final StringBuffer sb = new StringBuffer();
        switch (detectScreenClass()) {
            case 0:
            case 1: {
                // Each char is one setting digit; applyConfig reads positions 0-4 and 8-11.
                // Here the line spacing (index 10) is 3 and the screen margin (index 11) is
                // 0.
                sb.append("011000001130").append("__|__");
                break;
            }
            case 2: {
                // On the wide class the line spacing is 5 and the screen margin is 2.
                sb.append("011000001352").append("__|__");
                break;
            }
            default: {
                // detectScreenClass returns only 0..2, so this branch is never reached.
                break;
            }
        }
        // Fourteen slash-separated hex colours, which parseTheme assigns in order from colorText
        // through colorNumber.
        sb.append("000000/FBFBFF/FF531A/aaaaaa/999999/1874CD/D02090/045FB4/81BEF7/FBFBFF/FBFBFF/BDBDBD/FCF9A1/FFDDDD").append("__|__");
        sb.append("1288569600000").append("__|__");
        sb.append("上海世博闭幕").append("__|__");
        // The field pairs are maxPages and the image cache in KB, e.g. "12" and "300" give
        // imageCacheBytes 300000.
        switch (detectScreenClass()) {
            case 0: {
                sb.append("4").append("__|__");
                sb.append("100");
                break;
            }
            case 1: {
                sb.append("8").append("__|__");
                sb.append("200");
                break;
            }
            case 2: {
                sb.append("12").append("__|__");
                sb.append("300");
                break;
            }
        }
        // Encoded as UTF-8 because the label field holds non-ASCII text. initialize decodes it
        // with StringUtil.fromUtf8.
        return StringUtil.toUtf8Bytes(sb.toString());
    }
    
    /**
     * Opens the pop-up menu. The next key or tap on this canvas closes it, and only keys 2 and 5
     * (or up and fire) call tab.activate first.
     */
    final void setMenu(final String[] menuItems) {
        this.menuItems = menuItems;
        this.menuOpen = true;
    }
    
    /**
     * Centres a box one lineHeight tall per item, sized by the width of item 0. pointerReleased
     * assumes three rows when it splits taps among the items.
     */
    private void drawMenu(final Graphics graphics) {
        final int menuWidth=measureText(menuItems[0]);
        final int menuHeight=lineHeight*menuItems.length;
        final int xx=(SSC.width-menuWidth)>>1;
        final int yy=(SSC.height-menuHeight)>>1;
		graphics.setColor(colorBorder);
		graphics.fillRoundRect(xx-4,yy-4,menuWidth+8,menuHeight+8,6,6);
		graphics.setColor(colorBack);
		graphics.fillRoundRect(xx-2,yy-2,menuWidth+4,menuHeight+4,6,6);
		graphics.setColor(colorText);
		for(int i=0;i<menuItems.length;i++){
			graphics.drawString(menuItems[i],xx,yy+lineHeight*i,Graphics.TOP|Graphics.LEFT);
		}
    }
    
    /**
     * Forwards the new size to SSC.updateScreen. SSC.width and SSC.height feed every layout in
     * this class.
     */
    protected final void sizeChanged(final int n, final int n2) {
        SSC.updateScreen(n, n2);
    }
    
    /**
     * Returns 0 for widths up to 128 and 1 up to 176. Wider screens get 1 if the platform name
     * starts with "j2me" and 2 otherwise, so width 240 on another platform gives 2.
     */
    private static int detectScreenClass() {
        if (SSC.width <= 128) {
            return 0;
        }
        if (SSC.width <= 176) {
            return 1;
        }
        if (ReaderCanvas.platformName.startsWith("j2me")) {
            return 1;
        }
        return 2;
    }
    
    /**
     * Registers the commands, loads the settings, opens the first tab on the start page and starts
     * the loader thread. The tab is created after applyConfig, which sets the fonts, sizes and
     * loader pool.
     */
    public final void initialize() {
        this.addCommand(this.cmdBack);
        this.addCommand(this.cmdSelect);
        this.addCommand(this.cmdTemplate);
        this.addCommand(this.cmdHome);
        this.addCommand(this.cmdBookmarks);
        this.addCommand(this.cmdImageMode);
        this.addCommand(this.cmdAddBookmark);
        this.addCommand(this.cmdSendPage);
        this.addCommand(this.cmdCopy);
        this.addCommand(this.cmdSettings);
        this.addCommand(this.cmdExit);
        this.setCommandListener(this);
        // Recorded once here from the canvas.
        ReaderCanvas.hasPointer = this.hasPointerEvents();
        RecordStore store = null;
        String s = null;
        try {
            if (ReaderCanvas.platformName != null && ReaderCanvas.platformName.indexOf("moto") >= 0) {
                this.backKeyCode = -22;
            }
            else {
                this.backKeyCode = -7;
            }
            store = RecordStore.openRecordStore("sssinfo", true);
            // A new, empty store gets the defaults as record 1. Record 2 is later appended by
            // flushStore.
            if (store.getNumRecords() <= 0) {
                final byte[] defaults = this.buildDefaultSettings();
                store.addRecord(defaults, 0, defaults.length);
            }
            // Any store error leaves s null, and the check below then falls back to the defaults.
            s = StringUtil.fromUtf8(store.getRecord(1));
        }
        catch (Exception ex) {}
        finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
            catch (Exception ex2) {}
        }
        // If the read failed or the record is under 10 characters, the defaults are rebuilt in
        // memory but not written back.
        if (s == null || s.length() < 10) {
            s = StringUtil.fromUtf8(this.buildDefaultSettings());
        }
        this.applyConfig(StringUtil.splitString(s, "__|__"));
        this.tab = new PageTab();
        ReaderCanvas.tabs.addElement(this.tab);
        // loadState 0 lets canNavigate pass, so openStartPage can navigate.
        this.tab.loadState = 0;
        // true selects the search start page, while key 0 and the template command pass false.
        this.openStartPage(true);
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        this.loader = new PageLoader();
        // The loader runs above the UI thread, which is set to normal priority.
        this.loader.setPriority(Thread.MAX_PRIORITY);
        this.loader.start();
    }
    
    /**
     * Applies the theme to the fields first, then rewrites record 1 with field 1 replaced by s. If
     * parseTheme or a store call throws, the exception is swallowed, no success message is shown
     * and the record is not rewritten.
     */
    public final void changeTheme(final String s) {
        RecordStore store = null;
        try {
            ReaderCanvas.parseTheme(s);
            store = RecordStore.openRecordStore("sssinfo", true);
            final String[] parts = StringUtil.splitString(StringUtil.fromUtf8(store.getRecord(1)), "__|__");
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < parts.length; ++i) {
                if (i == 1) {
                    sb.append(s);
                }
                else {
                    sb.append(parts[i]);
                }
                // Every field, the last one included, gets a trailing separator.
                sb.append("__|__");
            }
            final byte[] data = StringUtil.toUtf8Bytes(sb.toString());
            store.setRecord(1, data, 0, data.length);
            ReaderCanvas.showMessage(1000, "主题替换成功");
        }
        catch (Exception ex) {}
        finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
            catch (Exception ex2) {}
        }
    }
    
    /**
     * Takes 14 hex colours. They are split on '|' when one appears after position 0, otherwise on
     * '/'. A list with fewer parts throws after the earlier colours are already assigned and
     * before any image is rebuilt.
     */
    private static void parseTheme(final String s) {
        String[] parts = null;
        if (s.indexOf('|') > 0) {
            parts = StringUtil.splitString(s, "|");
        }
        else {
            parts = StringUtil.splitString(s, "/");
        }
        ReaderCanvas.colorText = Integer.parseInt(parts[0], 16);
        ReaderCanvas.colorBack = Integer.parseInt(parts[1], 16);
        ReaderCanvas.colorBorder = Integer.parseInt(parts[2], 16);
        ReaderCanvas.colorShade = Integer.parseInt(parts[3], 16);
        ReaderCanvas.colorLine = Integer.parseInt(parts[4], 16);
        ReaderCanvas.colorFocus = Integer.parseInt(parts[5], 16);
        ReaderCanvas.colorDisabled = Integer.parseInt(parts[6], 16);
        ReaderCanvas.colorPanel = Integer.parseInt(parts[7], 16);
        ReaderCanvas.colorAccent = Integer.parseInt(parts[8], 16);
        ReaderCanvas.colorSelectedText = Integer.parseInt(parts[9], 16);
        ReaderCanvas.colorMarker = Integer.parseInt(parts[10], 16);
        ReaderCanvas.colorCaption = Integer.parseInt(parts[11], 16);
        ReaderCanvas.colorHighlightText = Integer.parseInt(parts[12], 16);
        ReaderCanvas.colorNumber = Integer.parseInt(parts[13], 16);
        // Clears the one-pixel line to the background, then draws 4-pixel dashes every 5 pixels.
        // The loop runs past the right edge so the last dash is complete.
        final Graphics graphics = (ReaderCanvas.dividerImage = Image.createImage(SSC.width, 1)).getGraphics();
        graphics.setColor(ReaderCanvas.colorBack);
        graphics.drawLine(0, 0, SSC.width, 0);
        graphics.setColor(ReaderCanvas.colorShade);
        for (int i = 0; i < SSC.width / 5 + 5; ++i) {
            graphics.drawLine(i * 5, 0, i * 5 + 3, 0);
        }
        // The button images depend on fontHeight, which is why applyConfig calls this after
        // setting the font.
        final int n = ReaderCanvas.fontHeight - 4;
        final Graphics graphics2 = (ReaderCanvas.buttonImage = Image.createImage(ReaderCanvas.fontHeight - 4, n)).getGraphics();
        graphics2.setColor(ReaderCanvas.colorBorder);
        graphics2.fillRect(0, 0, ReaderCanvas.fontHeight - 4, n);
        final Graphics graphics3 = (ReaderCanvas.buttonPressedImage = Image.createImage(ReaderCanvas.fontHeight - 4, n)).getGraphics();
        graphics3.setColor(ReaderCanvas.colorLine);
        graphics3.fillRect(0, 0, ReaderCanvas.fontHeight - 4, n);
        final Graphics graphics4 = (ReaderCanvas.buttonFocusImage = Image.createImage(ReaderCanvas.fontHeight - 4, n)).getGraphics();
        graphics4.setColor(ReaderCanvas.colorPanel);
        graphics4.fillRect(0, 0, ReaderCanvas.fontHeight - 4, n);
    }
    
    /**
     * Replaces the current screen with a confirmation alert that stays until the user dismisses
     * it.
     */
    public static void showAlert(final String title, final String string) {
        final Alert alert = new Alert(title, string, null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        SSC.display.setCurrent(alert);
    }
    
    /**
     * Needs at least six fields: the digit string, the theme, the target time in epoch millis, its
     * label, maxPages and the image cache in KB. A short digit string or a non-number field throws
     * out of this method.
     */
    public final void applyConfig(final String[] array) {
        final int[] digits;
        ReaderCanvas.networkMode = (digits = ReaderCanvas.parseDigits(array[0]))[0];
        // Digit 1 picks the font: 0 for the default, 1 for SIZE_SMALL (8), 2 for SIZE_MEDIUM (0),
        // and anything else for SIZE_LARGE (16).
        if (digits[1] == 0) {
            ReaderCanvas.font = Font.getDefaultFont();
        }
        else if (digits[1] == 1) {
            ReaderCanvas.font = Font.getFont(0, 0, 8);
        }
        else if (digits[1] == 2) {
            ReaderCanvas.font = Font.getFont(0, 0, 0);
        }
        else {
            ReaderCanvas.font = Font.getFont(0, 0, 16);
        }
        ReaderCanvas.fontHeight = ReaderCanvas.font.getHeight();
        // Measured once on a single CJK character. measureText uses this width for every character
        // outside 1-127.
        ReaderCanvas.wideCharWidth = ReaderCanvas.font.stringWidth("\u554a");
        // Control codes below 32 get width 0, so measureText adds nothing for them.
        for (int i = 0; i < ReaderCanvas.charWidths.length; ++i) {
            if (i < 32) {
                ReaderCanvas.charWidths[i] = 0;
            }
            else {
                final String value = String.valueOf((char)i);
                ReaderCanvas.charWidths[i] = ReaderCanvas.font.stringWidth(value);
            }
        }
        ReaderCanvas.imageMode = digits[2];
        // For example, digit 1 gives (1 + 1) * 5 = 10.
        ReaderCanvas.maxHistory = (digits[3] + 1) * 5;
        if (digits[4] == 0) {
            ReaderCanvas.preread = true;
        }
        else {
            ReaderCanvas.preread = false;
        }
        if (digits[8] == 0) {
            ReaderCanvas.underline = true;
        }
        else {
            ReaderCanvas.underline = false;
        }
        ReaderCanvas.maxThreads = digits[9];
        // The pool is replaced, so loaders in the old pool are no longer reachable from
        // obtainLoader.
        ReaderCanvas.loaderPool = new Vector(ReaderCanvas.maxThreads);
        ReaderCanvas.baselineOffset = (ReaderCanvas.lineSpacing = digits[10]) >> 1;
        ReaderCanvas.lineHeight = ReaderCanvas.fontHeight + ReaderCanvas.lineSpacing;
        // Rounds the page height down to whole lines. Height 320 and lineHeight 19 give 320 - 16 =
        // 304.
        SSC.pageHeight = SSC.height - SSC.height % ReaderCanvas.lineHeight;
        ReaderCanvas.screenMargin = digits[11];
        parseTheme(array[1]);
        this.countdownTime = Long.parseLong(array[2]);
        this.countdownTitle = array[3];
        // Milliseconds become seconds and then whole days, truncated toward zero. A target 36
        // hours ahead gives 1, and one 36 hours past gives -1.
        this.daysLeft = (int)((this.countdownTime - System.currentTimeMillis()) / 1000L) / 86400;
        ReaderCanvas.maxPages = Integer.parseInt(array[4]);
        // For example, "300" gives 300000 bytes.
        ReaderCanvas.imageCacheBytes = Integer.parseInt(array[5]) * 1000;
        switch (detectScreenClass()) {
            case 0: {
                ReaderCanvas.gcInterval = 1;
                break;
            }
            case 1: {
                ReaderCanvas.gcInterval = 2;
                break;
            }
            case 2: {
                ReaderCanvas.gcInterval = 3;
                break;
            }
        }
    }
    
    /**
     * Turns each character into one digit. A non-digit stops parsing, and the array is returned
     * with zeros from that position on. A null s throws before the array exists, so null is
     * returned.
     */
    public static int[] parseDigits(final String s) {
        int[] array = null;
        try {
            array = new int[s.length()];
            for (int i = 0; i < s.length(); ++i) {
                array[i] = Integer.parseInt(String.valueOf(s.charAt(i)));
            }
        }
        catch (Exception ex) {}
        return array;
    }
    
    /**
     * Converts milliseconds into ticks by dividing by 500, so 1500 gives 3. Values under 500 give
     * 0, and the message hides on the next tick.
     */
    public static void showMessage(final int n, final String string) {
        ReaderCanvas.message = string;
        ReaderCanvas.messageTimer = n / 500;
        ReaderCanvas.messageVisible = true;
    }
    
    /**
     * Zeroing pressCount makes it count ticks from this press. touchDown makes the next paint draw
     * the side strip.
     */
    protected final void pointerPressed(final int pressX, final int pressY) {
        this.pressCount = 0;
        this.holdTicks = 2;
        this.holding = true;
        this.touchDown = true;
        this.pressX = pressX;
        this.pressY = pressY;
        this.repaint();
    }
    
    protected final void pointerReleased(final int n, final int n2) {
        this.touchDown = false;
        // While the grid is open, a tap does nothing but the keyReleased reset at the end.
        if (!ReaderCanvas.gridVisible) {
            if (ReaderCanvas.calendarVisible) {
                ReaderCanvas.calendarVisible = false;
                this.repaint();
            }
            else if (this.menuOpen) {
                // Top of a three-row centred menu. The lowest row sends key 8, which only closes
                // the menu. The middle row sends 5, which activates with true, and the top row
                // sends 2, which activates with false.
                final int menuTop = SSC.height - ReaderCanvas.lineHeight * 3 >> 1;
                if (n2 > menuTop + (ReaderCanvas.lineHeight << 1)) {
                    this.handleKey(Canvas.KEY_NUM8, false);
                }
                else if (n2 > menuTop + ReaderCanvas.lineHeight) {
                    this.handleKey(Canvas.KEY_NUM5, false);
                }
                else {
                    this.handleKey(Canvas.KEY_NUM2, false);
                }
            }
            else {
                final int hit = this.tab.hitTest(n, n2);
                final int dy = n2 - this.pressY;
                final int dx = n - this.pressX;
                // 0 = tap, 1/2 = vertical swipe, 3/4 = horizontal swipe
                final int gesture = Math.abs(dy) < 20 && Math.abs(dx) < 20 ? 0
                        : Math.abs(dy) >= Math.abs(dx) ? (dy > 0 ? 1 : 2) : (dx > 0 ? 3 : 4);
                switch (gesture) {
                    case 0: {
                        // While a load is running, only a tap in the bottom-right area, two lines
                        // tall and four wide, acts: it sends -7, the default back code.
                        if (this.tab.loadState != 0) {
                            if (n2 > SSC.height - (ReaderCanvas.lineHeight << 1) && n > SSC.width - (ReaderCanvas.lineHeight << 2)) {
                                this.handleKey(-7, false);
                            }
                            break;
                        }
                        // The right edge column matches the strip drawn by paint. Its cells,
                        // counted from the bottom, toggle the calendar, send * and send 0.
                        if (n > SSC.width - ReaderCanvas.lineHeight) {
                            if (n2 > SSC.height - ReaderCanvas.lineHeight) {
                                ReaderCanvas.calendarVisible = !ReaderCanvas.calendarVisible;
                            }
                            else if (n2 > SSC.height - (ReaderCanvas.lineHeight << 1)) {
                                this.handleKey(Canvas.KEY_STAR, false);
                            }
                            else if (n2 > SSC.height - ReaderCanvas.lineHeight * 3) {
                                this.handleKey(Canvas.KEY_NUM0, false);
                            }
                            else if (n2 > SSC.height - (ReaderCanvas.lineHeight << 2)) {
                                // the blank top cell of the side strip has no action
                            }
                            break;
                        }
                        if (hit >= 0) {
                            // A tap on a link acts as fire unless the finger was held at least 2
                            // ticks and moved less than 5 pixels right and down. That long press
                            // opens the link in a new tab without leaving the current one.
                            if (this.pressCount < 2 || n - this.pressX >= 5 || n2 - this.pressY >= 5) {
                                this.handleKey(Canvas.KEY_NUM5, false);
                                break;
                            }
                            if (ReaderCanvas.tabs.size() > ReaderCanvas.maxPages / 2) {
                                ReaderCanvas.showMessage(1500, "页面缓存极值");
                            }
                            else {
                                final PageRequest openInNewTab = this.tab.getRequest(true);
                                if (openInNewTab != null) {
                                    final PageTab pageTab = new PageTab();
                                    // The new tab is inserted at position 1 of tabs and starts
                                    // loading there, while this.tab stays shown.
                                    ReaderCanvas.tabs.insertElementAt(pageTab, 1);
                                    pageTab.navigate(openInNewTab);
                                    ReaderCanvas.showMessage(1500, "后台打开链接");
                                }
                            }
                            break;
                        }
                        // A tap off any link moves focus: the bottom third of the screen sends key
                        // 8 (down) and the rest sends key 2 (up).
                        if (n2 > (SSC.height << 1) / 3) {
                            this.handleKey(Canvas.KEY_NUM8, false);
                            break;
                        }
                        this.handleKey(Canvas.KEY_NUM2, false);
                        break;
                    }
                    case 1: {
                        this.handleKey(Canvas.KEY_NUM4, false);
                        break;
                    }
                    case 2: {
                        this.handleKey(Canvas.KEY_NUM6, false);
                        break;
                    }
                    case 3: {
                        this.handleKey(Canvas.KEY_NUM7, false);
                        break;
                    }
                    case 4: {
                        this.handleKey(Canvas.KEY_NUM9, false);
                        break;
                    }
                }
                this.repaint();
            }
        }
        // Clears heldKey and restores tickPeriod, so a touch ends any key repeat.
        this.keyReleased(0);
    }
    
    /**
     * Central dispatcher for key codes, including keys synthesised from touch and commands. When
     * gridVisible is set, keys act on the grid of key actions. b marks a repeated key.
     */
    private void handleKey(final int n, final boolean b) {
        if (!ReaderCanvas.keyEnabled) {
            return;
        }
        // While the calendar is shown, the first key or tap only closes it.
        if (ReaderCanvas.calendarVisible) {
            ReaderCanvas.calendarVisible = false;
            this.repaint();
            return;
        }
        int gameAction = 0;
        try {
            // getGameAction may throw for codes the device does not know, such as those sent from
            // touch. gameAction then stays 0 and only the raw code is matched.
            gameAction = this.getGameAction(n);
        }
        catch (Exception ex) {}
        if (this.menuOpen) {
            if (n == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                // Key 2 or up activates with false and key 5 or fire with true. Any key closes the
                // menu without reaching the dispatch below.
                this.tab.activate(false);
            }
            else if (n == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                this.tab.activate(true);
            }
            this.menuOpen = false;
            this.repaint();
            return;
        }
        // Key 1 skips the dispatch and only toggles the grid at the end.
        if (n != Canvas.KEY_NUM1) {
            if (n == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                if (ReaderCanvas.gridVisible) {
                    final BookmarkList bookmarkList = new BookmarkList(false);
                    SSC.display.setCurrent(bookmarkList);
                }
                else {
                    this.tab.focusUp(b);
                    ReaderCanvas.tickPeriod = 100;
                }
            }
            else if (n == Canvas.KEY_NUM3) {
                if (ReaderCanvas.gridVisible) {
                    this.tab.cancelLoading();
                }
            }
            else if (n == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                if (ReaderCanvas.gridVisible) {
                    final AddBookmarkForm addBookmarkForm = new AddBookmarkForm(this.tab.currentTitle(), this.tab.rawUrl());
                    SSC.display.setCurrent(addBookmarkForm);
                }
                else {
                    this.tab.pageUp();
                }
            }
            else if (n == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                if (!ReaderCanvas.gridVisible) {
                    this.tab.restoring = false;
                    // gridVisible is false on this path, so getRequest is asked for a normal, not
                    // new-tab, request.
                    this.tab.navigate(this.tab.getRequest(ReaderCanvas.gridVisible));
                }
            }
            else if (n == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                if (!ReaderCanvas.gridVisible) {
                    this.tab.pageDown();
                }
            }
            else if (n == Canvas.KEY_NUM7) {
                if (ReaderCanvas.gridVisible) {
                    return;
                }
                this.tab.back();
            }
            else if (n == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                if (ReaderCanvas.gridVisible) {
                    final InfoScreen infoScreen = new InfoScreen();
                    SSC.display.setCurrent(infoScreen);
                }
                else {
                    this.tab.focusDown(b);
                    ReaderCanvas.tickPeriod = 100;
                    ReaderCanvas.messageVisible = false;
                }
            }
            else if (n == Canvas.KEY_NUM9) {
                if (!ReaderCanvas.gridVisible) {
                    this.tab.jumpEnds();
                }
            }
            else if (n == Canvas.KEY_NUM0) {
                if (!ReaderCanvas.gridVisible) {
                    ReaderCanvas.showMessage(1500, "转到模板页面");
                    this.openStartPage(false);
                }
            }
            else if (n == Canvas.KEY_POUND) {
                ReaderCanvas.calendarVisible = true;
            }
            else if (n == Canvas.KEY_STAR) {
                if (ReaderCanvas.gridVisible) {
                    // Steps through the image modes 0, 1 and 2 and wraps back to 0, with a message
                    // for each mode.
                    if (ReaderCanvas.imageMode == 2) {
                        ReaderCanvas.imageMode = 0;
                    }
                    else {
                        ++ReaderCanvas.imageMode;
                    }
                    if (ReaderCanvas.imageMode == 0) {
                        ReaderCanvas.showMessage(1000, "开图(费流量)");
                    }
                    else if (ReaderCanvas.imageMode == 1) {
                        ReaderCanvas.showMessage(1000, "点击开图");
                    }
                    else if (ReaderCanvas.imageMode == 2) {
                        ReaderCanvas.showMessage(1000, "屏蔽图片");
                    }
                }
                else if (this.canNavigate()) {
                    this.tab.reloadCurrent();
                    ReaderCanvas.showMessage(1000, "开始刷新");
                }
            }
            else if (n == this.backKeyCode || n == 21) {
                if (ReaderCanvas.gridVisible) {
                    ReaderCanvas.gridVisible = false;
                }
                else if (this.tab.loadState == 0) {
                    this.tab.back();
                }
                else {
                    this.tab.cancelLoading();
                }
                this.repaint();
                return;
            }
            else {
                if (ReaderCanvas.gridVisible) {
                    ReaderCanvas.gridVisible = false;
                    this.handleKey(Canvas.KEY_NUM1, b);
                }
                else {
                    this.handleKey(Canvas.KEY_POUND, b);
                }
                this.repaint();
                return;
            }
        }
        // Key 1 toggles the grid and key # keeps it open. Any other handled key closes it after
        // acting.
        if (n == Canvas.KEY_NUM1) {
            ReaderCanvas.gridVisible = !ReaderCanvas.gridVisible;
        }
        else if (ReaderCanvas.gridVisible && n != Canvas.KEY_POUND) {
            ReaderCanvas.gridVisible = false;
        }
        this.repaint();
    }
    
    /**
     * Resets heldKey to 1000 so repeatKey stops, and restores the normal tick period.
     */
    protected final void keyReleased(final int n) {
        this.heldKey = 1000;
        ReaderCanvas.tickPeriod = 500;
        ReaderCanvas.repeating = false;
    }
    
    /**
     * Stores the key for repeatKey, which replays it through handleKey with the repeat flag set.
     * It also restarts the hold countdown.
     */
    protected final void keyRepeated(final int heldKey) {
        this.heldKey = heldKey;
        ReaderCanvas.repeating = true;
        this.holdTicks = 2;
        this.holding = true;
    }
    
    /**
     * Restarts the hold countdown before handling the key as a single, non-repeated press.
     */
    protected final void keyPressed(final int n) {
        this.holdTicks = 2;
        this.holding = true;
        this.handleKey(n, false);
    }
    
    /**
     * Returns the first waiting loader from the pool. Otherwise it adds a new one while the pool
     * is under maxThreads. If the pool is full and none are waiting, it returns the last loader in
     * the pool, or null if the pool is empty.
     */
    protected static PageLoader2 obtainLoader() {
        PageLoader2 pageLoader2 = null;
        for (int i = 0; i < ReaderCanvas.loaderPool.size(); ++i) {
            pageLoader2 = (PageLoader2)ReaderCanvas.loaderPool.elementAt(i);
            if (pageLoader2.waiting) {
                return pageLoader2;
            }
        }
        // With maxThreads 3 and three loaders none of which are waiting, no loader is added and
        // the third one is returned.
        if (ReaderCanvas.loaderPool.size() < ReaderCanvas.maxThreads) {
            pageLoader2 = new PageLoader2();
            ReaderCanvas.loaderPool.addElement(pageLoader2);
        }
        return pageLoader2;
    }
    
    /**
     * Walks the pool backwards, so a removal does not skip the loader after it.
     */
    protected static void releaseLoaders() {
        for (int i = ReaderCanvas.loaderPool.size() - 1; i >= 0; --i) {
            final PageLoader2 pageLoader2 = (PageLoader2)ReaderCanvas.loaderPool.elementAt(i);
            // Loaders whose running flag is clear are dropped, so obtainLoader may create fresh
            // ones later.
            if (!pageLoader2.running) {
                ReaderCanvas.loaderPool.removeElementAt(i);
            }
        }
    }
    
    /**
     * Shows a confirmation form for the current request's URL.
     */
    final void openWebPage() {
        final LinkConfirmForm linkConfirmForm = new LinkConfirmForm("网页", this.tab.currentRequest.url);
        SSC.display.setCurrent(linkConfirmForm);
    }
    
    /**
     * Both branches call canNavigate, so nothing happens while a load runs. b picks between the
     * two built-in start pages.
     */
    public final void openStartPage(final boolean b) {
        if (this.canNavigate()) {
            if (b) {
                if (this.canNavigate()) {
                    this.tab.navigate(new PageRequest("ss://rms/searchssc", "GET", null, false, false, false));
                }
            }
            else {
                this.tab.navigate(new PageRequest("ss://rms/indexssc", "GET", null, false, false, false));
            }
        }
    }
    
    /**
     * Returns false while the current tab is loading, and shows a message asking the user to stop
     * the connection first.
     */
    private boolean canNavigate() {
        if (this.tab.loadState != 0) {
            ReaderCanvas.showMessage(1000, "请先停止连接");
            return false;
        }
        return true;
    }
    
    /**
     * heldKey holds the key code from keyRepeated; 1000 marks no key held, so any held key is
     * repeated.
     */
    final void repeatKey() {
        if (this.heldKey != 1000) {
            this.handleKey(this.heldKey, true);
        }
    }
    
    /**
     * Each call steps two counters. A positive messageTimer counts down, and 0 hides the message
     * and becomes -1. A negative value returns to 0, so an idle timer alternates between -1 and 0
     * and repaints every second call.
     */
    final void tick() {
        if (ReaderCanvas.messageTimer == 0) {
            --ReaderCanvas.messageTimer;
            ReaderCanvas.messageVisible = false;
            SSC.htmlBrowser.repaint();
        }
        else if (ReaderCanvas.messageTimer > 0) {
            --ReaderCanvas.messageTimer;
        }
        else {
            ReaderCanvas.messageTimer = 0;
        }
        ++this.pressCount;
        // holdTicks counts 2 to 1 to 0. The next call sets it to -1, clears holding and repaints,
        // so holding ends on the third tick after the last press or repeat.
        if (this.holdTicks > 0) {
            --this.holdTicks;
        }
        else if (this.holdTicks == 0) {
            --this.holdTicks;
            this.holding = false;
            SSC.htmlBrowser.repaint();
        }
    }
    
    /**
     * Sums the width of each character: codes 1-127 from charWidths, everything else, '\0'
     * included, as wideCharWidth. For example, "A" followed by one CJK character measures
     * charWidths['A'] + wideCharWidth.
     */
    public static int measureText(final String s) {
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            final char char1;
            if ((char1 = s.charAt(i)) < '\u0080' && char1 > '\0') {
                n += ReaderCanvas.charWidths[char1];
            }
            else {
                n += ReaderCanvas.wideCharWidth;
            }
        }
        return n;
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.cmdBack) {
            // Replays the device back key, so the command follows the same close-grid, back or
            // cancel rules.
            this.handleKey(this.backKeyCode, false);
        }
        else if (command == this.cmdHome) {
            SSC.display.setCurrent(SSC.mainMenu);
        }
        else if (command == this.cmdBookmarks) {
            // Bookmark, image-mode, add-bookmark and copy commands set gridVisible first, so the
            // key reaches its grid meaning and not its reading meaning.
            ReaderCanvas.gridVisible = true;
            this.handleKey(Canvas.KEY_NUM2, false);
        }
        else if (command == this.cmdImageMode) {
            ReaderCanvas.gridVisible = true;
            this.handleKey(Canvas.KEY_STAR, false);
        }
        else if (command == this.cmdAddBookmark) {
            ReaderCanvas.gridVisible = true;
            this.handleKey(Canvas.KEY_NUM4, false);
        }
        else if (command == this.cmdTemplate) {
            this.openStartPage(false);
        }
        else if (command == this.cmdSelect) {
            this.handleKey(Canvas.KEY_NUM5, false);
        }
        else if (command == this.cmdSendPage) {
            // Only pages whose raw URL starts with "http:" can be sent by SMS. Any other page gets
            // an alert instead.
            if (this.tab.rawUrl().startsWith("http:")) {
                final SmsForm smsForm = new SmsForm(this.tab.rawUrl(), null, true);
                SSC.display.setCurrent(smsForm);
            }
            else {
                showAlert("随身查提示您","此页面是系统页面不能分享给好友。");
            }
        }
        else if (command == this.cmdSettings) {
            final SettingsForm settingsForm = new SettingsForm(this);
            SSC.display.setCurrent(settingsForm);
        }
        else if (command == this.cmdCopy) {
            ReaderCanvas.gridVisible = true;
            // Key 8 on the grid opens the InfoScreen.
            this.handleKey(Canvas.KEY_NUM8, false);
        }
        else if (command == this.cmdExit) {
            SSC.midlet.exitMIDlet();
        }
    }
}
