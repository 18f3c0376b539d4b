package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** PageLoader2's answers to a gateway the test runs: redirects, refreshes, errors, sizes, encodings, types. */
public class PageLoaderTest {

    /**
     * The handler runs on the server's thread while the tests read the counts, hence a concurrent
     * map.
     */
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private static String gateway;

    @BeforeClass
    public static void phone() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the gateway
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", PageLoaderTest::answer);
        server.start();
        gateway = "127.0.0.1:" + server.getAddress().getPort();
        // The property is set before Phone.start, so the phone starts with this gateway.
        System.setProperty("ssc.gateway", gateway);
        Phone.start();
    }

    private static void answer(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        // merge starts a path at 1 and adds 1 on each later request.
        hits.merge(path, 1, Integer::sum);
        String type = "text/html; charset=utf-8";
        int status = 200;
        // The title is the last path segment without ".html": /to/moved.html gives "moved", and
        // /refresh gives "refresh".
        byte[] body = ("<title>" + path.substring(path.lastIndexOf('/') + 1).replace(".html", "") + "</title>page").getBytes("UTF-8");
        if (path.equals("/old")) {
            status = 302;
            // The 302 reply still carries the default body, so only following Location shows the
            // "moved" title.
            exchange.getResponseHeaders().set("Location", "http://t.example/to/moved.html");
        } else if (path.equals("/refresh")) {
            // The Refresh header asks for a new url after 1 second on a normal 200 page.
            exchange.getResponseHeaders().set("Refresh", "1;URL=http://t.example/to/timed.html");
        } else if (path.equals("/meta")) {
            // The relative to/meta.html resolves against /meta to /to/meta.html, whose title is
            // "meta".
            body = "<meta http-equiv=\"refresh\" content=\"1;URL=to/meta.html\"/>wait".getBytes("UTF-8");
        } else if (path.equals("/missing")) {
            status = 404;
        } else if (path.equals("/broken")) {
            status = 503;
        } else if (path.equals("/big")) {
            // 80001 zero bytes, a length the error page reports back.
            body = new byte[80001];
        } else if (path.equals("/gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer before the bytes are taken.
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write("<title>压缩</title>page".getBytes("UTF-8"));
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        } else if (path.equals("/odd")) {
            type = "text/html; charset=x-none";
        } else if (path.equals("/gb")) {
            type = "text/html; charset=gb2312";
            body = "<title>国标</title>中文页面".getBytes("GB2312");
        } else if (path.equals("/file.bin")) {
            type = "application/octet-stream";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // The known body length is sent as the response's fixed length.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String title(String path) throws Exception {
        Phone.open("http://t.example" + path);
        return SSC.htmlBrowser.tab.currentTitle();
    }

    @Test
    public void redirectsAndTimedRedirectsReachTheirTarget() throws Exception {
        assertEquals("moved", title("/old"));
        SSC.htmlBrowser.tab.open("http://t.example/refresh");
        // tab.open does not wait, so await first waits for the page and then for the switch about
        // 1 second later.
        Phone.await("the page", () -> "refresh".equals(SSC.htmlBrowser.tab.currentTitle()));
        Phone.await("the Refresh header", () -> "timed".equals(SSC.htmlBrowser.tab.currentTitle()));
        // The timed redirect replaced the page that asked for it.
        Phone.key('7');
        Phone.idle();
        assertEquals("moved", SSC.htmlBrowser.tab.currentTitle());
        SSC.htmlBrowser.tab.open("http://t.example/meta");
        Phone.await("the meta refresh", () -> "meta".equals(SSC.htmlBrowser.tab.currentTitle()));
    }

    @Test
    public void failuresShowAnErrorPageWithItsWaysOn() throws Exception {
        title("/ok.html");
        title("/missing");
        String page = Phone.texts();
        assertTrue(page, page.contains("错误代码：404") && page.contains("此网页拒绝访问") && page.contains("出错网址：http://t.example/missing"));
        // The error page offers 后退, 刷新, 调用 and 返回模板页 as lines of its own.
        assertTrue(page, page.contains("后退\n") && page.contains("刷新\n") && page.contains("调用\n") && page.contains("返回模板页\n"));
        title("/broken");
        assertTrue(Phone.texts(), Phone.texts().contains("错误代码：503"));
        title("/big");
        assertTrue(Phone.texts(), Phone.texts().contains("返回长度：80001字节！"));
        // Nothing listens on port 1, so the connection fails. The finally restores the gateway for
        // the tests that follow.
        System.setProperty("ssc.gateway", "127.0.0.1:1");
        try {
            title("/refused");
        } finally {
            System.setProperty("ssc.gateway", gateway);
        }
        assertTrue(Phone.texts(), Phone.texts().contains("此页面出错了"));
    }

    @Test
    public void bodiesAreExpandedAndDecoded() throws Exception {
        assertEquals("压缩", title("/gzip"));
        assertEquals("国标", title("/gb"));
        assertTrue(Phone.texts(), Phone.texts().contains("中文页面"));
        // A charset the phone lacks ends the load once; the shown page stays.
        assertEquals("国标", title("/odd"));
        // The pause gives any repeat request time to arrive before the count of exactly 1 is
        // checked.
        Thread.sleep(1500);
        assertEquals(1, (int) hits.get("/odd"));
    }

    @Test
    public void otherTypesAreOfferedToThePhoneAndTheShownPageStays() throws Exception {
        String shown = title("/shown.html");
        Phone.open("http://t.example/file.bin");
        LinkConfirmForm form = Phone.shows(LinkConfirmForm.class);
        assertTrue(((StringItem) form.get(0)).getText().startsWith("类型：application/octet-stream\n"));
        // After offering the file, loadState is 0 and the title is unchanged, so the earlier page
        // is still shown.
        assertEquals(0, SSC.htmlBrowser.tab.loadState);
        assertEquals(shown, SSC.htmlBrowser.tab.currentTitle());
    }

    @Test
    public void aPageComesFromTheCacheUntilRefreshed() throws Exception {
        title("/cached.html");
        title("/other.html");
        title("/cached.html");
        // The second visit was served from the page cache, and * then forces a fresh fetch.
        assertEquals(1, (int) hits.get("/cached.html"));
        Phone.key('*');
        Phone.idle();
        assertEquals(2, (int) hits.get("/cached.html"));
    }
}
