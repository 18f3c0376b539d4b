/*
 * Stand-in for the operator's WAP gateway and for the product's servers behind it, on 127.0.0.1.
 * The reader names the real host in X-Online-Host; this server answers for:
 *   secure.example   POST /ssllq/ssckeyword.jsp  the keyword query plan (gzipped, then scrambled)
 *                    GET  /ssllq/NAME.jsp        the stored page stubs/ssllq/NAME.wml (the same)
 *   ssl.app.example  POST /update/index.jsp      the template update: a redirect to indexssc
 *   home.example     GET  /search.jsp?q=WORD     the pages of stubs/site whose text holds WORD
 *                    GET  /NAME                  the file stubs/site/NAME
 * and gives 502, as a gateway with no route does, for any other host.
 * start() points the setting ssc.gateway at it; main() then starts MicroEmulator's window.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import unnamed.StringUtil;

public final class Gateway implements HttpHandler {

    /** Separates the fields of a query plan. */
    private static final String FIELDS = "aIl10Oobccde";

    private static final String HOME = "http://home.example/";

    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>|<card[^>]*title=\"([^\"]*)\"");

    private final File stubs = new File("stubs");

    /** Serves on 127.0.0.1 (port 0: a free one) and points ssc.gateway at it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Gateway());
        server.start();
        System.setProperty("ssc.gateway", "127.0.0.1:" + server.getAddress().getPort());
        System.out.println("stand-in gateway on " + System.getProperty("ssc.gateway"));
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(0);
        org.microemu.app.Main.main(args);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("X-Online-Host")).replaceFirst(":.*", "");
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (host.equals("secure.example") && path.equals("/ssllq/ssckeyword.jsp")) {
            keywordPlan(exchange, parameter(body, "k"));
        } else if (host.equals("secure.example") && path.startsWith("/ssllq/") && path.endsWith(".jsp")) {
            File page = new File(stubs, "ssllq/" + path.substring(7, path.length() - 4) + ".wml");
            if (page.isFile()) {
                send(exchange, 200, "text/vnd.wap.wml", scramble(Files.readAllBytes(page.toPath())));
            } else {
                send(exchange, 404, "text/html", text("没有这个模板"));
            }
        } else if (host.equals("ssl.app.example") && path.equals("/update/index.jsp")) {
            exchange.getResponseHeaders().set("Location", "http://secure.example/ssllq/indexssc.jsp");
            send(exchange, 302, "text/html", text("moved"));
        } else if (host.equals("home.example") && path.equals("/search.jsp")) {
            String query = exchange.getRequestURI().getRawQuery();
            search(exchange, parameter(query != null ? query : body, "q"));
        } else if (host.equals("home.example")) {
            File file = new File(stubs, "site/" + (path.equals("/") ? "index.html" : path.substring(1)));
            if (file.isFile()) {
                send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/html", text("not found"));
            }
        } else {
            send(exchange, 502, "text/html", text("no route to " + host));
        }
    }

    /**
     * The plan the reader reads: found ("0") or not, the follow-up request, its method ("1" GET),
     * its body, then serverUrl, accessKey, fallbackUrl, searchLabel and link mode.
     */
    private void keywordPlan(HttpExchange exchange, String word) throws IOException {
        String search = HOME + "search.jsp?q=" + URLEncoder.encode(word, "UTF-8");
        String[] plan = {matches(word).length() > 0 ? "0" : "1", search, "1", "q=" + word,
                HOME, "随身查首页", HOME, "<随身查", "1"};
        send(exchange, 200, "text/plain; charset=utf-8", scramble(text(String.join(FIELDS, plan))));
    }

    private void search(HttpExchange exchange, String word) throws IOException {
        String found = matches(word);
        String page = "<html><head><title>" + word + " - 搜索</title></head><body><p>"
                + (found.length() > 0 ? "找到的页面：" : "没有找到含有“" + word + "”的页面") + "</p>" + found + "</body></html>";
        send(exchange, 200, "text/html; charset=utf-8", text(page));
    }

    /** Links to the pages of the site whose text, without its tags, holds the word. */
    private String matches(String word) throws IOException {
        StringBuilder links = new StringBuilder();
        File[] files = new File(stubs, "site").listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".html") || name.endsWith(".wml")) {
                String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                String plain = source.replaceAll("<[^>]*>", " ");
                if (word.length() > 0 && plain.toLowerCase().contains(word.toLowerCase())) {
                    Matcher title = TITLE.matcher(source);
                    String label = title.find() ? (title.group(1) != null ? title.group(1) : title.group(2)) : name;
                    links.append("<a href=\"").append(HOME).append(name).append("\">").append(label).append("</a><br/>");
                }
            }
        }
        return links.toString();
    }

    private static String parameter(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String type(String name) {
        if (name.endsWith(".wml")) {
            return "text/vnd.wap.wml; charset=utf-8";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        return "text/html; charset=utf-8";
    }

    /** Gzips, then scrambles with the project's own XOR, which is its own inverse. */
    private static byte[] scramble(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return StringUtil.xorDecrypt(out.toByteArray());
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
