/*
 * Holds one browser view's state: the ParseState on show, a list of PageRequests for back and
 * forward, and a load status drawn as a status bar. navigate sorts each URL by scheme. Built-in
 * commands run at once, and ordinary URLs go through load, which takes a page from Screen's cache,
 * reads one from a RecordStore, or queues a LoadTask on ReaderCanvas.requestQueue. showPage
 * installs the result, records history unless restoring is set, and queues image downloads; each
 * download comes back through storeImage, which resizes the layout. The focus methods and hitTest
 * move page.selectedEntry over page.entries, and paint draws everything from that shared state.
 */
package unnamed;

import com.jalrenex.SSC;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * One browser view. It keeps the current ParseState, a back/forward list of Requests and the state of
 * loading, and it paints the page and moves the focus between its entries.
 */
public final class PageTab {
    /**
     * Starts as an empty ParseState so that paint and the focus methods have something to read
     * before the first load. close sets it to null, and paint checks for that.
     */
    private ParseState page = new ParseState();
    /**
     * PageRequests in visit order, with historyIndex marking the one shown. showPage appends,
     * trimForwardHistory drops the entries after historyIndex, and popHistory drops the last one.
     */
    private final Vector history = new Vector();
    /**
     * The values used here are 0 for idle, 2 for loading and 3 for a timed redirect. paint draws
     * the status bar whenever this is not 0. It starts at 2 so the bar shows until the first page
     * arrives.
     */
    byte loadState = 2;
    /**
     * The request being loaded or shown. load reads its url, method and clearHistory, and close
     * writes its url into the saved history record.
     */
    PageRequest currentRequest;
    /**
     * Position in history of the shown request. It becomes -1 when popHistory empties the list.
     */
    private int historyIndex = 0;
    /**
     * Shown by paint only while loadState is non-zero.
     */
    String statusText = "请稍等...";
    /**
     * getRequest resets this to 0 each time it acts on an entry.
     */
    public int retryCount = 0;
    public int selected = 0;
    /**
     * A redirect target taken from a page. showPage resolves it against the page's hostRoot and
     * basePath before queuing this tab on ReaderCanvas.redirectTabs.
     */
    String pendingUrl = null;
    /**
     * -1 means no redirect is pending. The status text shows half of it, so 6 shows as 3.
     * stopIfLoading and cancelLoading reset it to -1.
     */
    int pendingDelay = -1;
    /**
     * Computed once when the class initialises, from SSC.height at that moment, and used as the
     * scroll bar's track length.
     */
    private static int trackHeight = SSC.height - 2;
    private static int scrollBarWidth = 4;
    /**
     * Counts image items still waiting for data. showPage adds to it, storeImage takes one off per
     * item it fills, and cancelLoading sets it to 0.
     */
    private int pendingImages = 0;
    /**
     * A scratch list for showPage's image scan, so that each src is looked up or fetched once per
     * page. It is emptied right after the scan.
     */
    private final Vector missingImages = new Vector();
    /**
     * Set by back and forward. While set, navigate keeps the forward history, load always checks
     * the page cache first, and showPage skips the history push, the image downloads, the
     * next-page prefetch and the redirect. showPage and cancelLoading clear it.
     */
    boolean restoring = false;
    /**
     * The form field that a choice screen or editor opened by getRequest writes its result into.
     * Cases 5 and 21 set it.
     */
    public TextHolder target = null;
    /**
     * Set when the view moved without moving focus, as pageUp, pageDown, jumpEnds and '#' links
     * do. The next focusUp or focusDown then first checks whether the focused entry is still on
     * screen.
     */
    private boolean scrolled = false;
    /**
     * Used by paint and hitTest as a loop variable. paint and close set it back to null.
     */
    private FormItem currentItem = null;
    private Span currentLine = null;
    /**
     * Flipped on each paint while loading, so the '>' marker in the status bar alternates between
     * two columns.
     */
    private boolean cursorOn = false;
    /**
     * Cleared by each showPage, which brings back the normal status bar colour.
     */
    private boolean stalled = false;

    /**
     * Requires a current entry. The cast runs before any branch, so the entry's objectValue must
     * be an ImageItem or null even when followLink is set.
     */
    final void activate(boolean followLink) {
        Slot entry = currentEntry();
        ImageItem picture = (ImageItem) entry.objectValue;
        if (followLink) {
            // Goes through open, so a followed link is a plain GET that trims the forward history
            // like any new visit.
            open(entry.stringValue);
        } else if (entry.type == 1) {
            // An image still showing ReaderCanvas.buttonImage has no data yet. Pressing it queues
            // a fetch of its src, and the return skips the viewer.
            if (picture.image == ReaderCanvas.buttonImage) {
                statusText = "获取指定图片";
                loadState = (byte) 2;
                fetch(picture.src);
                return;
            }
            // Any other image entry opens full screen, together with its src.
            SSC.display.setCurrent(new ImageViewer(picture.image, picture.src));
        }
    }

    /**
     * Installs a parsed page from load, the page cache, showHtml or a finished download, and then
     * starts the page's follow-up work.
     */
    final void showPage(ParseState page) {
        stalled = false;
        this.page = page;
        // When restoring, the request is already in history, so a second push would duplicate it.
        if (!restoring) {
            history.addElement(currentRequest);
            historyIndex = history.size() - 1;
        }
        // paint draws the scroll thumb only while holding is true.
        SSC.htmlBrowser.holdTicks = 5;
        SSC.htmlBrowser.holding = true;
        // A page with no images, image mode 1, or a back or forward visit finishes at once without
        // downloads.
        if (this.page.imageIds.isEmpty() || ReaderCanvas.imageMode == 1 || restoring) {
            loadState = (byte) 0;
            ReaderCanvas.loading = false;
        } else {
            CachedFile cachedImage;
            // pendingImages is counted once per item before the scan, even when several items
            // share a src. storeImage decrements once per matching item, so the count still
            // reaches 0 when that src's one download arrives.
            pendingImages += this.page.imageIds.size();
            // Worked case: three image items, two sharing a cached a.gif and one with an uncached
            // b.gif. pendingImages becomes 3, the cached a.gif fills both of its items and brings
            // it to 1, and b.gif is fetched, so the status reads 1.
            for (int i = 0; i < this.page.imageIds.size(); i++) {
                ImageItem imgItem = (ImageItem) itemAt(((Integer) this.page.imageIds.elementAt(i)).intValue());
                if (!missingImages.contains(imgItem.src)) {
                    missingImages.addElement(imgItem.src);
                    cachedImage = Screen.findFile(imgItem.src);
                    // A Screen cache hit is decoded now. A miss queues a download whose bytes
                    // later reach storeImage.
                    if (cachedImage != null) {
                        // A cached image is applied right away, once for all items with its src.
                        storeImage(cachedImage.data, cachedImage.name);
                    } else {
                        fetch(imgItem.src);
                    }
                }
            }
            // Cleared so that the next page's scan starts empty.
            missingImages.removeAllElements();
            // Every image came from the cache. storeImage has already cleared ReaderCanvas.loading
            // when the count reached 0.
            if (pendingImages == 0) {
                loadState = (byte) 0;
            } else {
                statusText = new StringBuffer().append("有").append(pendingImages).append("张图需下载").toString();
            }
        }
        if (!(this.page.loaded || this.page.redirect != null || restoring)) {
            // Highlights the next-page link and prefetches its URL when Screen has no copy, so
            // that following it can come from the cache.
            if (this.page.nextPageItem != -1) {
                ((WrappedText) itemAt(this.page.nextPageItem)).highlighted = true;
                if (Screen.findPage(this.page.nextPageUrl) == null) {
                    ReaderCanvas.requestQueue.addElement(new LoadTask(new PageRequest(this.page.nextPageUrl, "GET", null, false, true, false), this));
                }
            }
        }
        if (!restoring) {
            // A page's own redirect replaces any pending one. The check below also catches a
            // redirect that an earlier page left pending.
            if (page.delay >= 0 && page.redirect != null) {
                pendingUrl = page.redirect;
                pendingDelay = page.delay;
            }
            if (pendingDelay >= 0 && pendingUrl != null) {
                loadState = (byte) 3;
                // For example, a pendingDelay of 6 shows as 3 seconds.
                statusText = new StringBuffer().append("延时").append(pendingDelay >> 1).append("秒转向").toString();
                pendingUrl = DocumentBuilder.resolveUrl(pendingUrl, this.page.hostRoot, this.page.basePath);
                // Queues this tab on ReaderCanvas.redirectTabs with loadState 3, which paint shows
                // in colorBorder.
                ReaderCanvas.redirectTabs.addElement(this);
                ReaderCanvas.loading = true;
            }
            SSC.htmlBrowser.repaint();
        }
        // Marks the page as shown, so a later display of the same cached object skips the
        // next-page prefetch.
        this.page.loaded = true;
        // restoring lasts for exactly one showPage, so each back or forward press affects only the
        // page it brings up.
        restoring = false;
        SSC.htmlBrowser.repaint();
    }

    /**
     * Always removes the last entry, whatever historyIndex was, and leaves historyIndex just
     * before it. On an empty list historyIndex ends at -1.
     */
    final void popHistory() {
        historyIndex = history.size() - 1;
        if (historyIndex >= 0) {
            history.removeElementAt(historyIndex);
            historyIndex--;
        }
    }

    private void fetch(String str) {
        // Queues a GET tied to this tab, with the last flag set true. navigate's update command
        // fills that same slot from its silent variable. The bytes come back to storeImage.
        ReaderCanvas.requestQueue.addElement(new LoadTask(new PageRequest(str, "GET", null, false, false, true), this));
    }

    /**
     * Called with downloaded or cached bytes and the src they belong to. The data is decoded once
     * and applied to every image item with that src.
     */
    final void storeImage(byte[] bArr, String str) {
        int i;
        Image decodeImage = decodeImage(bArr);
        for (i = 0; i < page.imageIds.size(); i++) {
            int intValue = ((Integer) page.imageIds.elementAt(i)).intValue();
            ImageItem imgItem = (ImageItem) itemAt(intValue);
            if (imgItem.src.equals(str)) {
                // setImage returns the height change that the shifts below use.
                int imageSize = imgItem.setImage(decodeImage);
                // Shift everything below the image by the height it added
                for (int i2 = intValue + 1; i2 < page.items.size(); i2++) {
                    FormItem item = itemAt(i2);
                    item.y += imageSize;
                    item.bottom += imageSize;
                }
                // Only lines that start below the image's top move. For example, if an image at y
                // 100 grows by 40, a line at 100 stays put, a line at 130 moves to 170, and an
                // item after it at y 120 moves to 160.
                for (int i3 = 0; i3 < page.lines.size(); i3++) {
                    Span line = (Span) page.lines.elementAt(i3);
                    if (line.position > imgItem.y) {
                        line.position += imageSize;
                    }
                }
                // A larger totalHeight changes the scroll clamps and the thumb size on the next
                // paint.
                page.totalHeight += imageSize;
                // The guard keeps the count at 0 for images that were never counted, such as the
                // single-image fetches from activate and getRequest, or downloads that arrive
                // after cancelLoading.
                if (pendingImages > 0) {
                    pendingImages--;
                }
            }
        }
        // Caches the raw bytes under src, where showPage's Screen.findFile lookup will find them
        // next time.
        Screen.addFile(new CachedFile(str, bArr));
        if (pendingImages == 0) {
            loadState = (byte) 0;
            ReaderCanvas.loading = false;
        } else {
            statusText = new StringBuffer().append("有").append(pendingImages).append("张图需下载").toString();
        }
        SSC.htmlBrowser.repaint();
    }

    /**
     * While loading, it only shows a message and changes nothing. When idle, it drops any pending
     * redirect. Callers carry on either way.
     */
    private void stopIfLoading() {
        if (loadState != (byte) 0) {
            ReaderCanvas.showMessage(1000, "请先停止连接");
        } else {
            pendingDelay = -1;
        }
    }

    public final void open(String str) {
        // The fourth flag is the one load reads as clearHistory. Here it is false, so a cached
        // copy may be used.
        navigate(new PageRequest(str, "GET", null, false, false, false));
    }

    public final void openReplacing(String str) {
        navigate(new PageRequest(str, "GET", null, true, false, false));
    }

    /**
     * The url must be non-empty, because charAt(0) is read first. The branches are tested in
     * order, and only the final else changes currentRequest or history. Every other scheme acts at
     * once and leaves the shown page in place.
     */
    public final void navigate(PageRequest request) {
        if (request != null) {
            String str = request.url;
            // A fragment link only scrolls to the top. The fragment name is not looked up.
            if (str.charAt(0) == '#') {
                page.scrollY = 0;
                scrolled = true;
            } else if (str.equals("prev")) {
                // The word prev stands for the back action.
                back();
            } else if (str.startsWith("https://") || str.startsWith("tel:") || str.startsWith("wtai:")) {
                // These schemes are not loaded here. They go to a confirmation form.
                SSC.display.setCurrent(new LinkConfirmForm("加密网页或拨号", str));
            } else if (str.startsWith("sms:")) {
                // For example, "sms:123?body=hi" finds ?body= at 7, so the number is "123" and the
                // body starts at 13 and is "hi". With no body, or an empty one, everything after
                // "sms:" goes to SmsForm's other constructor.
                int indexOf = str.indexOf("?body=");
                if (indexOf <= 0 || indexOf + 6 >= str.length()) {
                    SSC.display.setCurrent(new SmsForm(null, str.substring(4), true));
                    return;
                }
                SSC.display.setCurrent(new SmsForm(str.substring(indexOf + 6), str.substring(4, indexOf)));
            } else if (str.startsWith("http://ui.example/theme/")) {
                // Passes the text after the 24-character theme prefix as the theme name.
                SSC.htmlBrowser.changeTheme(str.substring(24));
            } else if (str.startsWith("ss://do/")) {
                if (str.equals("ss://do/refresh")) {
                    reloadCurrent();
                } else if (str.equals("ss://do/open")) {
                    SSC.htmlBrowser.openWebPage();
                } else if (str.equals("ss://do/his")) {
                    SSC.display.setCurrent(new HistoryList(false));
                } else if (str.equals("ss://do/co")) {
                    SSC.display.setCurrent(new BookmarkList(false));
                } else if (!str.equals("ss://do/site")) {
                    if (str.equals("ss://do/muban")) {
                        SSC.display.setCurrent(SSC.mainMenu.newQueryList);
                    } else if (str.startsWith("ss://do/keyword")) {
                        SSC.display.setCurrent(new KeywordEditor("输入要查询的", str.substring(16, str.length()).trim(), 0, SSC.htmlBrowser, true));
                    } else if (str.equals("ss://do/share")) {
                        SSC.display.setCurrent(new SmsForm("我现在用的软件，查东西很方便！http://app.example/o/share.jsp", null, true));
                    } else if (str.startsWith("ss://do/update")) {
                        boolean silent = false;
                        if (str.length() == 15) {
                            silent = true;
                        }
                        ReaderCanvas.requestQueue.addElement(new LoadTask(new PageRequest("http://ssl.app.example/update/index.jsp", "POST", new StringBuffer().append("v=").append(SSC.appVersion).toString().getBytes(), false, false, silent), this));
                        if (!silent) {
                            loadState = (byte) 2;
                        }
                    } else if (str.equals("ss://do/index")) {
                        SSC.htmlBrowser.openStartPage(false);
                    }
                }
            } else {
                // A new visit, unless restoring, drops any entries after historyIndex, so going
                // back and then opening a link discards the forward list.
                currentRequest = request;
                if (!restoring) {
                    trimForwardHistory();
                }
                load(false);
            }
        }
    }

    private void showHtml(String str) {
        PageLoader2.linkMode = false;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(StringUtil.toUtf8Bytes(str));
        ParseState parsed = new DocumentBuilder().parse(new HtmlParser().parse(byteArrayInputStream), "ss://str", "ss://str", "text");
        if (parsed != null) {
            // Marking it loaded skips the next-page prefetch in showPage.
            parsed.loaded = true;
            showPage(parsed);
            // showPage has just set page to parsed, so this caches the page that was built here.
            Screen.addPage(page);
        }
    }

    /**
     * Keeps exactly one record per store: it adds record 1 if the store is empty, otherwise it
     * overwrites record 1. Every path closes the store and resets ReaderCanvas.renderCount to 0.
     * Exceptions are swallowed.
     */
    static void saveRecord(byte[] bArr, String str) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(str, true);
            if (recordStore.getNumRecords() <= 0) {
                recordStore.addRecord(bArr, 0, bArr.length);
            } else {
                // Record ids start at 1, so this replaces the record that the add branch created.
                recordStore.setRecord(1, bArr, 0, bArr.length);
            }
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e2) {
            }
            // Inside the try, this runs only when nothing threw. The catch blocks repeat it for
            // the failing paths.
            ReaderCanvas.renderCount = 0;
        } catch (Exception e3) {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e4) {
            }
            ReaderCanvas.renderCount = 0;
        } catch (Throwable th) {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e5) {
            }
            ReaderCanvas.renderCount = 0;
            throw th;
        }
    }

    /**
     * forceReload is true only from reloadCurrent. Sets the loading status first, so the repaint
     * shows the bar even when the page comes from the cache.
     */
    private void load(boolean forceReload) {
        loadState = (byte) 2;
        ReaderCanvas.loading = true;
        SSC.htmlBrowser.repaint();
        ParseState cachedPage = null;
        // Read as restoring || (!forceReload && !clearHistory && GET). For example, a POST is
        // looked up in the cache only on back or forward.
        if (restoring || !forceReload && !currentRequest.clearHistory && currentRequest.method.equals("GET")) {
            cachedPage = Screen.findPage(currentRequest.url);
        }
        if (cachedPage == null) {
            if (!currentRequest.url.startsWith("ss://file/")) {
                if (currentRequest.url.startsWith("ss://file/")) {
                    return;
                }
                if (currentRequest.url.startsWith("ss://rms/")) {
                    boolean reload = currentRequest.clearHistory;
                    loadState = (byte) 2;
                    PageLoader2.linkMode = false;
                    ReaderCanvas.loading = true;
                    SSC.htmlBrowser.repaint();
                    String substring = currentRequest.url.substring(9, currentRequest.url.length());
                    DocumentBuilder parser = new DocumentBuilder();
                    HtmlParser reader = new HtmlParser();
                    ParseState loadedPage = null;
                    RecordStore recordStore = null;
                    ByteArrayInputStream byteArrayInputStream = null;
                    try {
                        // This one name builds a page from literal HTML and
                        // QuoteProvider.randomQuote without opening any store.
                        if (substring.equals("searchssc")) {
                            showHtml(new StringBuffer().append("<title>随身查初始化页面</title><br />联网查询结束时，结果会显示在这里！<br />7进9进0模板<br /><b>生活小智慧：</b><br />").append(QuoteProvider.randomQuote()).toString());
                            return;
                        }
                        // The create flag makes a missing store come back empty, and the next
                        // check treats that as first use.
                        recordStore = RecordStore.openRecordStore(substring, true);
                        if (recordStore.getNumRecords() <= 0 || reload) {
                            // On a reload, the stored page is replaced by starting the update
                            // command. On first use, a page with an update link is shown instead.
                            // The store is closed before returning.
                            if (reload) {
                                open("ss://do/update");
                            } else {
                                showHtml("<title>首次使用模板</title><br /><b>模板</b>可以让新手更加准确的查询！<br/>第一次使用模板需要联网下载！<br/>下载后点击对应的序号即可快速插入模板内容了，切记将模板中<b>红色的文字</b>替换成您的查询词。<br/><a href=\"ss://do/update\">开始下载模板</a><br/>如果<b>超过2分钟</b>没有找到网络，请您稍后再试或者检查手机GPRS参数。");
                            }
                            try {
                                if (recordStore != null) {
                                    recordStore.closeRecordStore();
                                }
                            } catch (Exception e1) {
                            }
                            return;
                        }
                        // Reads record 1, which saveRecord keeps as the only record.
                        byte[] record = recordStore.getRecord(1);
                        byteArrayInputStream = new ByteArrayInputStream(record);
                        loadedPage = parser.parse(reader.parse(byteArrayInputStream), currentRequest.url, currentRequest.url, "text");
                        try {
                            byteArrayInputStream.close();
                            if (recordStore != null) {
                                recordStore.closeRecordStore();
                            }
                        } catch (Exception e2) {
                        }
                    } catch (Exception e3) {
                        // Any failure closes what was opened and leaves loadedPage null for the
                        // check below.
                        try {
                            if (byteArrayInputStream != null) {
                                byteArrayInputStream.close();
                            }
                            if (recordStore != null) {
                                recordStore.closeRecordStore();
                            }
                        } catch (Exception e4) {
                        }
                    } catch (Throwable th) {
                        try {
                            if (byteArrayInputStream != null) {
                                byteArrayInputStream.close();
                            }
                            if (recordStore != null) {
                                recordStore.closeRecordStore();
                            }
                        } catch (Exception e5) {
                        }
                        throw th;
                    }
                    if (loadedPage == null) {
                        // Both a failure and an empty parse stop loading, which shows
                        // cancelLoading's message, and then the not-found message.
                        cancelLoading();
                        ReaderCanvas.showMessage(5000, "没有这个页面？");
                        return;
                    }
                    // Loaded, so showPage skips the prefetch. The page then goes into Screen's
                    // cache under its url.
                    loadedPage.loaded = true;
                    showPage(loadedPage);
                    Screen.addPage(page);
                    return;
                } else {
                    statusText = "排队等待联网";
                    // Each remaining URL waits on the shared queue. The LoadTask keeps this tab,
                    // so cancelLoading can find and remove it.
                    ReaderCanvas.requestQueue.addElement(new LoadTask(currentRequest, this));
                    return;
                }
            }
            return;
        }
        // A cache hit is shown directly. showPage still pushes it to history unless restoring.
        showPage(cachedPage);
    }

    /**
     * Removes size - historyIndex - 1 entries from the end. For example, with 5 entries and index
     * 2, two are removed and index stays 2. With index -1 the list empties.
     */
    private void trimForwardHistory() {
        int size = history.size();
        for (int i = historyIndex + 1; i < size; i++) {
            history.removeElementAt(history.size() - 1);
        }
        historyIndex = history.size() - 1;
    }

    /**
     * Setting restoring first keeps showPage from pushing the revisited request again. It is set
     * only when there is an entry to go to, so a press at either end leaves the next visit normal.
     */
    final void back() {
        restoring = historyIndex > 0;
        stopIfLoading();
        if (historyIndex > 0) {
            historyIndex--;
            loadState = (byte) 2;
            // With restoring set, load looks in the cache first and showPage keeps the history as
            // it is.
            navigate((PageRequest) history.elementAt(historyIndex));
        }
    }

    final void forward() {
        // Follows the same rule as back, at the newest end of the list.
        restoring = historyIndex < history.size() - 1;
        stopIfLoading();
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            loadState = (byte) 2;
            navigate((PageRequest) history.elementAt(historyIndex));
        }
    }

    /**
     * Moves down two lines, clamped so that scrollY never passes totalHeight - pageHeight. Pages
     * no taller than pageHeight never scroll.
     */
    private void scrollDown() {
        if (page.totalHeight > SSC.pageHeight) {
            // For example, with lineHeight 20, totalHeight 1000, pageHeight 300 and scrollY 680,
            // the sum 720 is at least 700, so scrollY stops at 700.
            if (page.scrollY + (ReaderCanvas.lineHeight << 1) >= page.totalHeight - SSC.pageHeight) {
                page.scrollY = page.totalHeight - SSC.pageHeight;
            } else {
                page.scrollY += ReaderCanvas.lineHeight << 1;
            }
        }
    }

    private void scrollUp() {
        // Moves up two lines, stopping at 0. With lineHeight 20 and scrollY 30, the result is -10,
        // so it becomes 0.
        int i = page.scrollY - (ReaderCanvas.lineHeight << 1);
        if (i >= 0) {
            page.scrollY = i;
        } else {
            page.scrollY = 0;
        }
    }

    // With byRow set, jumps to the next/previous row and picks the entry closest in x to the current one
    private int findTarget(int index, boolean forward, boolean byRow) {
        // Without byRow, steps one entry in list order and stays put at either end.
        if (!byRow) {
            if (forward) {
                return index == page.entryCount - 1 ? index : index + 1;
            } else {
                return index == 0 ? index : index - 1;
            }
        }
        // Each entry's intValue indexes page.items. The current entry's x and y are the reference
        // point.
        int itemIndex = ((Slot) page.entries.elementAt(index)).intValue;
        int x = itemAt(itemIndex).x;
        int y = itemAt(itemIndex).y;
        int candidate = index;
        if (forward) {
            do {
                // Skips entries less than fontHeight below the current row. Reaching the last
                // entry with no lower row leaves the focus where it is.
                if (candidate == page.entryCount - 1) {
                    candidate = index;
                    break;
                }
                candidate++;
            } while (itemAt(((Slot) page.entries.elementAt(candidate)).intValue).y - y < ReaderCanvas.fontHeight);
            if (candidate != index) {
                // Walks the lower row keeping the closest x, and stops when the distance grows or
                // the next row starts. For example, from x 50, a row at x 10, 40 and 90 gives
                // distances 40, 10 and 40, so the entry at 40 is returned.
                int bestDistance = 9999;
                int rowY = itemAt(((Slot) page.entries.elementAt(candidate)).intValue).y;
                for (; candidate != page.entryCount; candidate++) {
                    int entryItem = ((Slot) page.entries.elementAt(candidate)).intValue;
                    int entryX = itemAt(entryItem).x;
                    if (itemAt(entryItem).y - rowY >= ReaderCanvas.fontHeight) {
                        return candidate - 1;
                    }
                    int distance = Math.abs(entryX - x);
                    if (distance > bestDistance) {
                        return candidate - 1;
                    }
                    bestDistance = distance;
                }
                // Running off the end of the list returns the last entry.
                return candidate - 1;
            }
            return candidate;
        }
        while (true) {
            // Reaching entry 0 without finding a higher row leaves the focus where it is.
            if (candidate == 0) {
                candidate = index;
            } else {
                candidate--;
                if (y - itemAt(((Slot) page.entries.elementAt(candidate)).intValue).y < ReaderCanvas.fontHeight) {
                    continue;
                }
            }
            if (candidate != index) {
                // Walks the higher row toward lower indexes with the same closest-x rule. Passing
                // entry 0 returns entry 0.
                int bestDistance = 9999;
                int rowY = itemAt(((Slot) page.entries.elementAt(candidate)).intValue).y;
                while (true) {
                    if (candidate == -1) {
                        candidate++;
                        break;
                    }
                    int entryItem = ((Slot) page.entries.elementAt(candidate)).intValue;
                    int entryX = itemAt(entryItem).x;
                    if (rowY - itemAt(entryItem).y >= ReaderCanvas.fontHeight) {
                        candidate++;
                        break;
                    }
                    int distance = Math.abs(entryX - x);
                    if (distance > bestDistance) {
                        candidate++;
                        break;
                    }
                    bestDistance = distance;
                    candidate--;
                }
            }
            break;
        }
        return candidate;
    }

    final void pageUp() {
        // Moves up a page, stopping at 0, and sets scrolled so the next focus move checks
        // visibility first.
        if (page.scrollY - SSC.pageHeight < 0) {
            page.scrollY = 0;
        } else {
            page.scrollY -= SSC.pageHeight;
        }
        scrolled = true;
    }

    /**
     * Clamps scrollY to totalHeight - pageHeight.
     */
    final void pageDown() {
        if (page.totalHeight > SSC.height) {
            // For example, with totalHeight 1000, pageHeight 300 and scrollY 400, the sum 700 is
            // at least 700, so scrollY lands on 700. From scrollY 300 it moves to 600.
            if (page.scrollY + SSC.pageHeight >= page.totalHeight - SSC.pageHeight) {
                page.scrollY = page.totalHeight - SSC.pageHeight;
            } else {
                page.scrollY += SSC.pageHeight;
            }
            scrolled = true;
        }
    }

    /**
     * From the top it jumps to the bottom, clamped as pageDown clamps; from anywhere else it
     * returns to the top.
     */
    final void jumpEnds() {
        // The end position uses pageHeight, while the test compares with SSC.height.
        if (page.scrollY == 0 && page.totalHeight > SSC.height) {
            page.scrollY = page.totalHeight - SSC.pageHeight;
        } else {
            page.scrollY = 0;
        }
        scrolled = true;
    }

    final void focusUp(boolean byRow) {
        // With no entries, the focus keys only scroll.
        if (page.entryCount == 0) {
            scrollUp();
            return;
        }
        int itemIndex = ((Slot) page.entries.elementAt(page.selectedEntry)).intValue;
        int top = itemAt(itemIndex).y;
        int bottom = itemAt(itemIndex).bottom;
        // After a free scroll, a focused entry that is fully off screen is replaced by one near
        // the view, instead of stepping from where it was.
        if (scrolled) {
            scrolled = false;
            if (top >= page.scrollY + SSC.height || bottom <= page.scrollY) {
                int size = page.entries.size() - 1;
                // Scans from the last entry upward, and the first entry above the bottom edge
                // decides. If it is more than two lines above the view, focus stays and the view
                // scrolls. If it is just above, it gets focus and the view scrolls. If it is
                // visible, it gets focus.
                for (int i = size; i >= 0; i--) {
                    int entryY = itemAt(((Slot) page.entries.elementAt(i)).intValue).y;
                    if (entryY < page.scrollY - (ReaderCanvas.lineHeight << 1)) {
                        scrolled = true;
                        scrollUp();
                        break;
                    } else if (entryY < page.scrollY) {
                        page.selectedEntry = i;
                        scrollUp();
                        break;
                    } else if (entryY < page.scrollY + SSC.height) {
                        page.selectedEntry = i;
                        break;
                    }
                }
            } else {
                // The focused entry is still visible, so this is a normal step.
                ensureVisibleAbove(findTarget(page.selectedEntry, false, byRow));
            }
        } else {
            ensureVisibleAbove(findTarget(page.selectedEntry, false, byRow));
        }
        // Copies the entry's item index to page.focusedItem, which paint highlights.
        syncCursor();
    }

    final void focusDown(boolean byRow) {
        if (page.entryCount == 0) {
            scrollDown();
            return;
        }
        int itemIndex = ((Slot) page.entries.elementAt(page.selectedEntry)).intValue;
        int top = itemAt(itemIndex).y;
        int bottom = itemAt(itemIndex).bottom;
        if (scrolled) {
            scrolled = false;
            if (top >= page.scrollY + SSC.height || bottom <= page.scrollY) {
                // Scans from the first entry, and the first entry at or below scrollY decides. If
                // it is more than two lines below the view, focus stays and the view moves two
                // lines. If it is just below, it gets focus and the view moves. If it is visible,
                // it gets focus.
                int size = page.entries.size();
                for (int i = 0; i < size; i++) {
                    int entryY = itemAt(((Slot) page.entries.elementAt(i)).intValue).y;
                    if (entryY > page.scrollY + SSC.height + (ReaderCanvas.lineHeight << 1)) {
                        scrolled = true;
                        page.scrollY += ReaderCanvas.lineHeight << 1;
                        syncCursor();
                        return;
                    } else if (entryY >= page.scrollY + SSC.height) {
                        page.selectedEntry = i;
                        page.scrollY += ReaderCanvas.lineHeight << 1;
                        syncCursor();
                        return;
                    } else if (entryY >= page.scrollY) {
                        page.selectedEntry = i;
                        syncCursor();
                        return;
                    }
                }
                syncCursor();
                return;
            }
            focusEntryAt(findTarget(page.selectedEntry, true, byRow));
        } else {
            focusEntryAt(findTarget(page.selectedEntry, true, byRow));
        }
        syncCursor();
    }

    /**
     * Moves focus only when the view is already at the bottom or the target's top is at least two
     * lines above the view's bottom. Otherwise it scrolls down two lines first. For example, with
     * scrollY 0, height 320 and lineHeight 20, an entry at y 280 gets focus, while one at y 290
     * makes the view scroll.
     */
    private void focusEntryAt(int entryIndex) {
        int entryY = itemAt(((Slot) page.entries.elementAt(entryIndex)).intValue).y;
        if (page.selectedEntry != entryIndex) {
            if (page.scrollY == page.totalHeight - SSC.pageHeight) {
                page.selectedEntry = entryIndex;
                return;
            } else if (entryY <= page.scrollY + SSC.height - (ReaderCanvas.lineHeight << 1)) {
                page.selectedEntry = entryIndex;
                return;
            }
        }
        // Also reached when findTarget returned the same entry, so pressing down at the last entry
        // still scrolls.
        scrollDown();
    }

    /**
     * The mirror of focusEntryAt: focus moves when the view is at the top or the target is at
     * least two lines below the view's top, and otherwise the view scrolls up.
     */
    private void ensureVisibleAbove(int entryIndex) {
        int entryY = itemAt(((Slot) page.entries.elementAt(entryIndex)).intValue).y;
        if (page.selectedEntry != entryIndex) {
            if (page.scrollY == 0) {
                page.selectedEntry = entryIndex;
                return;
            } else if (entryY >= page.scrollY + (ReaderCanvas.lineHeight << 1)) {
                page.selectedEntry = entryIndex;
                return;
            }
        }
        scrollUp();
    }

    private void syncCursor() {
        // Skips a negative selectedEntry.
        if (page.selectedEntry >= 0) {
            page.focusedItem = ((Slot) page.entries.elementAt(page.selectedEntry)).intValue;
        }
    }

    final void cancelLoading() {
        loadState = (byte) 0;
        PageLoader2 downloader = null;
        // Walks backwards, so that removing an element does not shift the indexes still to be
        // visited.
        for (int i = ReaderCanvas.requestQueue.size() - 1; i >= 0; i--) {
            if (((LoadTask) ReaderCanvas.requestQueue.elementAt(i)).view == this) {
                ReaderCanvas.requestQueue.removeElementAt(i);
            }
        }
        // Cancels only the loaders in the pool that belong to this tab.
        for (int i2 = 0; i2 < ReaderCanvas.loaderPool.size(); i2++) {
            downloader = (PageLoader2) ReaderCanvas.loaderPool.elementAt(i2);
            if (downloader.view == this) {
                downloader.cancel();
            }
        }
        // Zeroed so that images arriving later cannot leave a positive count. storeImage's guard
        // keeps it at 0.
        pendingImages = 0;
        ReaderCanvas.showMessage(1000, "成功停止连接");
        pendingDelay = -1;
        restoring = false;
    }

    /**
     * Ends a load that has nothing to show: the current page stays and loading stops.
     */
    final void showEmpty() {
        // ReaderCanvas.loading is left as it is here.
        loadState = (byte) 0;
        SSC.htmlBrowser.repaint();
    }

    /**
     * Works only when idle. Pages under the ss: scheme clear the whole Screen, so built-in
     * pages are rebuilt.
     */
    final void reloadCurrent() {
        if (currentRequest != null && loadState == (byte) 0) {
            if (page.url.indexOf("ss:") >= 0) {
                Screen.clear();
            }
            // The flag stays set on this request object, which history holds too. With
            // forceReload, it makes load skip the cache.
            currentRequest.clearHistory = true;
            load(true);
        }
    }

    /**
     * Acts on the focused entry. Only a followed link, or a form with requestOnly set, hands a
     * PageRequest back for the caller to open. Every other case acts here and returns null.
     */
    final PageRequest getRequest(boolean requestOnly) {
        // While loading, only requestOnly callers get through.
        if (loadState != (byte) 0 && !requestOnly) {
            ReaderCanvas.showMessage(1000, "请先停止联网");
            return null;
        }
        Slot entry = currentEntry();
        if (entry == null) {
            return null;
        } else {
            retryCount = 0;
            // With gcInterval 1, gc runs on every call. Otherwise it runs once every gcInterval
            // + 1 calls, so gcInterval 3 means every 4th call.
            if (ReaderCanvas.gcInterval == 1) {
                System.gc();
            } else if (ReaderCanvas.gcCount == ReaderCanvas.gcInterval) {
                ReaderCanvas.gcCount = 0;
                System.gc();
            } else {
                ReaderCanvas.gcCount++;
            }
            // Past the check above, loadState is 0 unless requestOnly, so this normally just drops
            // a pending redirect.
            stopIfLoading();
            switch (entry.type) {
                case 1:
                    String link = entry.stringValue;
                    ImageItem picture = (ImageItem) entry.objectValue;
                    // decodeImage returns buttonPressedImage when decoding fails, so this marks an
                    // image that could not be shown.
                    if (picture.image == ReaderCanvas.buttonPressedImage) {
                        ReaderCanvas.showMessage(1500, "图片获取失败");
                    } else if (picture.image == ReaderCanvas.buttonFocusImage) {
                        // An image still on the focus placeholder is fetched alone. pendingImages
                        // does not count it.
                        statusText = "获取指定图片";
                        loadState = (byte) 2;
                        fetch(picture.src);
                    } else if (picture.image != null) {
                        // A loaded image that is also a link offers a menu. An image without a
                        // link opens the viewer. A null image does nothing.
                        if (link != null) {
                            SSC.htmlBrowser.setMenu(new String[]{"2-打开图片", "5-打开链接", "8-取消操作"});
                        } else {
                            SSC.display.setCurrent(new ImageViewer(picture.image, picture.src));
                        }
                    }
                    return null;
                case 3:
                    CheckBoxItem checkBox = (CheckBoxItem) entry.objectValue;
                    // Toggled in place. The next paint draws the new state.
                    checkBox.checked = !checkBox.checked;
                    return null;
                case 5:
                    OptionItem selectField = (OptionItem) entry.objectValue;
                    // Mode 2 is used for a multiple select and 3 for a single one. target
                    // remembers which field gets the result.
                    ChoiceListScreen choiceScreen = new ChoiceListScreen(selectField.options, selectField.multiple ? 2 : 3, selectField.checked);
                    target = selectField;
                    SSC.display.setCurrent(choiceScreen);
                    return null;
                case 8:
                    TextWrapper form = (TextWrapper) entry.objectValue;
                    String buildQuery = form.buildQuery();
                    String url = form.getUrl();
                    String method = form.getMethod();
                    if (method.equals("GET")) {
                        // For example, url "/s?a=1" with query "q=x" becomes "/s?a=1&q=x", while
                        // "/s" becomes "/s?q=x". An empty query leaves the url as it is.
                        if (buildQuery.length() > 0) {
                            // A URL that already has a query gets '&' instead.
                            if (url.indexOf('?') < 0) {
                                url = new StringBuffer().append(url).append('?').append(buildQuery).toString();
                            } else {
                                url = new StringBuffer().append(url).append('&').append(buildQuery).toString();
                            }
                        }
                        if (requestOnly) {
                            return new PageRequest(url, method, null, false, false, false);
                        }
                        open(url);
                    } else {
                        // A POST sends the query as the body, encoded by getBytes with the
                        // platform's default charset.
                        PageRequest postRequest = new PageRequest(url, "POST", buildQuery.getBytes(), false, false, false);
                        if (requestOnly) {
                            return postRequest;
                        }
                        navigate(postRequest);
                    }
                    return null;
                case 10:
                    RequestBuilder templateForm = (RequestBuilder) entry.objectValue;
                    // Both the query and the URL template are filled from page.params. A template
                    // equal to prev goes back instead of loading.
                    String buildQuery2 = templateForm.buildQuery(page.params);
                    String templateMethod = templateForm.method;
                    String template = entry.stringValue;
                    if (template.equals("prev")) {
                        back();
                    } else {
                        String expandTemplate = RequestBuilder.expandTemplate(template, page.params);
                        if (templateMethod.equals("GET")) {
                            if (buildQuery2.length() > 0) {
                                if (expandTemplate.indexOf('?') < 0) {
                                    expandTemplate = new StringBuffer().append(expandTemplate).append('?').append(buildQuery2).toString();
                                } else {
                                    expandTemplate = new StringBuffer().append(expandTemplate).append('&').append(buildQuery2).toString();
                                }
                            }
                            if (requestOnly) {
                                return new PageRequest(expandTemplate, templateMethod, null, false, false, false);
                            }
                            open(expandTemplate);
                        } else {
                            PageRequest postRequest2 = new PageRequest(expandTemplate, "POST", buildQuery2.getBytes(), false, false, false);
                            if (requestOnly) {
                                return postRequest2;
                            }
                            navigate(postRequest2);
                        }
                    }
                    return null;
                case 16:
                    ((WrappedText) itemAt(entry.intValue)).marked = true;
                    // Marks the link text item as visited. Unlike the other cases, this returns
                    // the request even when requestOnly is false.
                    String href = entry.stringValue;
                    // A link outside page.hostRoot sets stalled, which switches paint to the alternate
                    // status bar colour.
                    if (!href.startsWith(page.hostRoot)) {
                        stalled = true;
                    }
                    if (!requestOnly) {
                        statusText = "排队等待联网";
                    }
                    return new PageRequest(href, "GET", null, false, false, false);
                case 21:
                    // Opens an editor on the field's current text, and target receives the edited
                    // value.
                    TextInputItem inputField = (TextInputItem) entry.objectValue;
                    target = inputField;
                    SSC.display.setCurrent(new KeywordEditor("请输入：", inputField.getText(), 0, SSC.htmlBrowser, false));
                    return null;
                default:
                    return null;
            }
        }
    }

    final void close() {
        RecordStore recordStore = null;
        try {
            // Only http: pages are written to the saved history. A missing title falls back to the
            // url, and either one is cut to 15 characters.
            if (!(page.url == null || !page.url.startsWith("http:"))) {
                if (page.title == null || page.title.length() == 0) {
                    page.title = page.url;
                }
                if (page.title.length() > 15) {
                    page.title = page.title.substring(0, 15);
                }
                recordStore = RecordStore.openRecordStore("sswhis", true);
                // Seeds record 1 with "0" on first use, so that getRecord(1) below exists.
                if (recordStore.getNumRecords() <= 0) {
                    byte[] bytes = "0".getBytes();
                    recordStore.addRecord(bytes, 0, bytes.length);
                }
                // Builds the new entry as title, then "_|||_", then the request url, and passes it
                // with the stored text and 10 to StringUtil.limitEntries before writing the result
                // back to record 1.
                byte[] toUtf8Bytes = StringUtil.toUtf8Bytes(StringUtil.limitEntries(StringUtil.fromUtf8(recordStore.getRecord(1)), new StringBuffer().append(page.title).append("_|||_").append(currentRequest.url).toString(), 10));
                recordStore.setRecord(1, toUtf8Bytes, 0, toUtf8Bytes.length);
            }
        } catch (Exception e) {
        } catch (Throwable th) {
            // For any other Throwable, the state is still released and the store closed before the
            // error is rethrown.
            history.removeAllElements();
            page = null;
            missingImages.removeAllElements();
            target = null;
            currentItem = null;
            currentLine = null;
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e2) {
            }
            throw th;
        }
        // Runs after success or a swallowed Exception. After this, page is null, and paint checks
        // for that.
        history.removeAllElements();
        page = null;
        missingImages.removeAllElements();
        target = null;
        currentItem = null;
        currentLine = null;
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e3) {
        }
    }

    Slot currentEntry() {
        // Returns null when there are no entries. Otherwise selectedEntry must be a valid index.
        if (page.entries.size() <= 0) {
            return null;
        }
        return (Slot) page.entries.elementAt(page.selectedEntry);
    }

    private FormItem itemAt(int i) {
        return (FormItem) page.items.elementAt(i);
    }

    /**
     * On failure this always returns ReaderCanvas.buttonPressedImage. It never returns null from a
     * thrown error, and that includes an empty array.
     */
    private static Image decodeImage(byte[] bArr) {
        Image image;
        try {
            // createImage is tried first. A thrown Exception becomes the failure image, so the
            // fallback decoders below get a chance.
            image = Image.createImage(bArr, 0, bArr.length);
        } catch (Exception e) {
            image = ReaderCanvas.buttonPressedImage;
        }
        if (image == ReaderCanvas.buttonPressedImage) {
            try {
                // When the platform decoder fails, a first byte 'G' goes to GifDecoder and
                // 0xFF goes to JpegDecoder. Any other first byte keeps the failure image.
                if (bArr[0] == 'G') {
                    GifDecoder gifDecoder = new GifDecoder();
                    gifDecoder.decode(new ByteArrayInputStream(bArr));
                    image = gifDecoder.getFrame(0);
                } else if (bArr[0] == -1) {
                    image = new JpegDecoder(bArr).decode();
                }
            } catch (Exception e2) {
                image = ReaderCanvas.buttonPressedImage;
            }
        }
        // On success this is the decoded image. Otherwise it is ReaderCanvas.buttonPressedImage,
        // which getRequest detects by identity.
        return image;
    }

    final void paint(Graphics graphics) {
        // Draws nothing once close has cleared page.
        if (page != null) {
            int i = 0;
            graphics.setClip(0, 0, SSC.width, SSC.height);
            graphics.setColor(ReaderCanvas.colorBack);
            graphics.fillRect(0, 0, SSC.width, SSC.height);
            for (int i2 = 0; i2 < page.lines.size(); i2++) {
                currentLine = (Span) page.lines.elementAt(i2);
                // The break assumes page.lines are ordered by position, so every later line is
                // below the view as well.
                if (currentLine.position > page.scrollY + SSC.height) {
                    break;
                } else if (currentLine.position + currentLine.length >= page.scrollY) {
                    // Fills a full-width band in the colour for the line's type. Types not listed
                    // reuse whatever colour was set last.
                    switch (currentLine.type) {
                        case 2:
                        case 5:
                        case 21:
                            graphics.setColor(ReaderCanvas.colorNumber);
                            break;
                        case 12:
                        case 16:
                            graphics.setColor(ReaderCanvas.colorAccent);
                            break;
                        case 13:
                            graphics.setColor(ReaderCanvas.colorSelectedText);
                            break;
                        case 14:
                            graphics.setColor(ReaderCanvas.colorMarker);
                            break;
                        case 15:
                            graphics.setColor(ReaderCanvas.colorCaption);
                            break;
                        case 25:
                            graphics.setColor(ReaderCanvas.colorHighlightText);
                            break;
                    }
                    graphics.fillRect(0, currentLine.position - page.scrollY, SSC.width, currentLine.length);
                }
            }
            // Pointer devices get four small dots at the right edge, one centred in each of the
            // bottom four lines.
            if (ReaderCanvas.hasPointer) {
                graphics.setColor(ReaderCanvas.colorBorder);
                for (int i3 = 1; i3 < 5; i3++) {
                    graphics.fillArc((SSC.width - (ReaderCanvas.lineHeight / 2)) - 3, ((SSC.height - (ReaderCanvas.lineHeight * i3)) + (ReaderCanvas.lineHeight / 2)) - 3, 6, 6, 0, 360);
                }
            }
            if (ReaderCanvas.underline) {
                // Draws the divider image at every line boundary, one pixel above it, down the
                // whole screen.
                while (i * ReaderCanvas.lineHeight < SSC.height) {
                    graphics.drawImage(ReaderCanvas.dividerImage, 0, (i * ReaderCanvas.lineHeight) - 1, Graphics.TOP | Graphics.LEFT);
                    i++;
                }
            }
            graphics.setColor(ReaderCanvas.colorBack);
            // Items use the same ordered early break as lines. Only items overlapping the view are
            // drawn, and the focused one is drawn with its highlight.
            for (int i4 = 0; i4 < page.items.size(); i4++) {
                currentItem = (FormItem) page.items.elementAt(i4);
                if (currentItem.y > page.scrollY + SSC.height) {
                    break;
                } else if (currentItem.bottom >= page.scrollY) {
                    currentItem.drawItem(page.scrollY, page.focusedItem == i4, graphics);
                }
            }
            if (page.focusedItem >= 0) {
                // The focused image is drawn again, so its highlight sits on top of anything drawn
                // after it.
                currentItem = (FormItem) page.items.elementAt(page.focusedItem);
                if (currentItem instanceof ImageItem) {
                    currentItem.drawItem(page.scrollY, true, graphics);
                }
            }
            if (SSC.htmlBrowser.holding) {
                if (page.totalHeight > 0) {
                    // Scroll bar size and position in 20.12 fixed point
                    int ratio = (trackHeight << 12) / page.totalHeight;
                    // For example, with trackHeight 318 and totalHeight 1590, ratio is 819 and the
                    // thumb is (318 * 819) >> 12 = 63 pixels. The thumb is kept between fontHeight
                    // and the full track.
                    int thumbHeight = (trackHeight * ratio) >> 12;
                    if (thumbHeight < ReaderCanvas.fontHeight) {
                        thumbHeight = ReaderCanvas.fontHeight;
                    } else if (thumbHeight > trackHeight) {
                        thumbHeight = trackHeight;
                    }
                    // With scrollY 795 in that example, (795 << 12) / 1590 = 2048, and (2048 *
                    // 318) >> 12 puts the thumb top at 159.
                    int thumbY = ((page.scrollY << 12) / page.totalHeight * trackHeight) >> 12;
                    // Pulls the thumb up so that it ends above the screen's last pixel.
                    if (thumbY + thumbHeight > SSC.height - 1) {
                        thumbY = ((SSC.height - 1) - 1) - thumbHeight;
                    }
                    graphics.setColor(ReaderCanvas.colorPanel);
                    graphics.fillRoundRect((SSC.width - scrollBarWidth) - 1, thumbY + 1, scrollBarWidth, thumbHeight, 4, 4);
                }
            }
            // Cleared so the fields do not keep page items alive between paints.
            currentLine = null;
            currentItem = null;
            String str;
            // The status bar covers the bottom line while not idle. A redirect wait or a stalled
            // link uses colorBorder, and anything else uses colorPanel.
            if (loadState != (byte) 0) {
                str = statusText;
                if (loadState == (byte) 3 || stalled) {
                    graphics.setColor(ReaderCanvas.colorBorder);
                } else {
                    graphics.setColor(ReaderCanvas.colorPanel);
                }
                graphics.fillRect(0, SSC.height - ReaderCanvas.lineHeight, SSC.width, ReaderCanvas.lineHeight);
                graphics.setColor(ReaderCanvas.colorBack);
                // The clip stops 5 pixels short of the right edge, which is the scroll thumb's
                // width plus its 1-pixel margin.
                graphics.setClip(0, SSC.height - ReaderCanvas.lineHeight, SSC.width - 5, ReaderCanvas.lineHeight);
                char[] cArr = new char[2];
                // Alternates between " >" and "> " on each paint while loading.
                cArr[0] = cursorOn ? ' ' : '>';
                cArr[1] = cursorOn ? '>' : ' ';
                graphics.drawString(new StringBuffer().append(new String(cArr, 0, 2)).append(str).toString(), 3, (SSC.height - (ReaderCanvas.lineHeight)) + (ReaderCanvas.lineSpacing >> 1), Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, SSC.width, SSC.height);
                cursorOn = !cursorOn;
            }
        }
    }

    final String currentUrl() {
        return (page.url == null || !page.url.startsWith("http://")) ? new StringBuffer().append("http://app.example/?").append(System.currentTimeMillis() % 10000L).toString() : page.url;
    }

    final String currentTitle() {
        return page.title == null ? "" : page.title;
    }

    final String rawUrl() {
        return page.url;
    }

    final String currentText() {
        Slot entry = currentEntry();
        // Returns an empty string when the page has no entries.
        return entry == null ? "" : entry.stringValue;
    }

    final int hitTest(int x, int y) {
        // Converts the screen y to page coordinates. All tests use strict bounds, so a point
        // exactly on an edge misses.
        int pageY = y + page.scrollY;
        for (int i = 0; i < page.entries.size(); i++) {
            currentItem = (FormItem) page.items.elementAt(((Slot) page.entries.elementAt(i)).intValue);
            // A multi-line entry is hit on its first line right of x, in the line band that starts
            // at bottom left of right, or anywhere in between. A single-line entry also needs x
            // between x and right.
            if (currentItem.y != currentItem.bottom) {
                if ((pageY > currentItem.y && pageY < currentItem.y + ReaderCanvas.lineHeight && x > currentItem.x) || ((pageY > currentItem.bottom && pageY < currentItem.bottom + ReaderCanvas.lineHeight && x < currentItem.right) || (pageY > currentItem.y + ReaderCanvas.lineHeight && pageY < currentItem.bottom))) {
                    // Moves selectedEntry but leaves page.focusedItem for the caller to update.
                    page.selectedEntry = i;
                    return i;
                }
            } else if (pageY > currentItem.y && pageY < currentItem.y + ReaderCanvas.lineHeight && x > currentItem.x && x < currentItem.right) {
                // For example, with an item at y 100 = bottom, x 20, right 80, lineHeight 20 and
                // scrollY 50, a tap at (30, 60) gives pageY 110 and selects the entry.
                page.selectedEntry = i;
                return i;
            }
        }
        return -1;
    }

    final String currentLinkText() {
        Slot currentEntry = currentEntry();
        if (currentEntry == null) {
            return "";
        }
        switch (currentEntry.type) {
            case 1:
                return ((ImageItem) currentEntry.objectValue).src;
            case 16:
                // Passes -1 to visibleText, the same argument extractText uses to get an item's
                // whole text.
                return ((WrappedText) itemAt(currentEntry.intValue)).visibleText(-1);
            default:
                return "";
        }
    }

    final String extractText(boolean visibleOnly) {
        String visibleText;
        if (page.items.isEmpty()) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        Object element;
        for (int i = 0; i < page.items.size(); i++) {
            element = page.items.elementAt(i);
            // Only WrappedText items contribute text.
            if (element instanceof WrappedText) {
                WrappedText textItem = (WrappedText) element;
                if (visibleOnly) {
                    // With visibleOnly, an item is skipped only when neither its top nor its
                    // bottom lies within the view. Its text is then taken relative to scrollY.
                    if ((textItem.y < page.scrollY || textItem.y > page.scrollY + SSC.height)
                            && (textItem.bottom < page.scrollY || textItem.bottom > page.scrollY + SSC.height)) {
                        continue;
                    }
                    visibleText = textItem.visibleText(page.scrollY);
                } else {
                    visibleText = textItem.visibleText(-1);
                }
                // Pieces of 10 characters or fewer are dropped.
                if (visibleText.length() > 10) {
                    stringBuffer.append(visibleText).append('\n');
                }
            }
        }
        // Text longer than 8000 characters is cut back to its first 7000. For example, 8500
        // characters become 7000.
        if (stringBuffer.length() > 8000) {
            stringBuffer = stringBuffer.delete(7000, stringBuffer.length());
        }
        return stringBuffer.toString();
    }
}
