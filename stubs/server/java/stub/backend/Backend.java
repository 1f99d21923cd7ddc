package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend server (api.php; the original is not available): a small in-memory
 * HTTP server on 127.0.0.1 that answers the app's HttpApi calls with the envelope
 * {"result":1|0,"msg":"...","data":...}. Requests are dispatched on the parameter `method` through a
 * table of handlers; each area registers its methods (see UserMethods, CommonMethods).
 */
public class Backend {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /** One backend method: reads the request, answers a Reply. Runs while holding the store's lock. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** An uploaded multipart file. */
    public static class Upload {
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Upload(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The parameters of one call (query string, urlencoded or multipart body; first value wins). */
    public static class Req {
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
        public final Store store;

        Req(Store store) {
            this.store = store;
        }

        void put(String key, String value) {
            if (!params.containsKey(key)) {
                params.put(key, value);
            }
        }

        /** The value, or null when the key is absent. */
        public String get(String key) {
            return params.get(key);
        }

        /** The trimmed value, or "" when absent. */
        public String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        public int integer(String key, int def) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The caller's account, found by `uid` (and, when sent, a matching `openid`), or null. */
        public Store.Account caller() {
            Store.Account a = store.byId(str("uid"));
            if (a == null) {
                return null;
            }
            String openid = get("openid");
            if (openid != null && !openid.equals(a.user.optString("u_openId"))) {
                return null;
            }
            return a;
        }
    }

    /** The answer of a handler: result code, message and data (JSONObject, JSONArray, String or null). */
    public static class Reply {
        public final int result;
        public final String msg;
        public final Object data;

        public Reply(int result, String msg, Object data) {
            this.result = result;
            this.msg = msg;
            this.data = data;
        }

        public static Reply ok(String msg, Object data) {
            return new Reply(1, msg, data);
        }

        public static Reply fail(String msg) {
            return new Reply(0, msg, null);
        }

        public static Reply fail(String msg, Object data) {
            return new Reply(0, msg, data);
        }

        String toJson() {
            JSONObject o = new JSONObject();
            try {
                o.put("result", result);
                o.put("msg", msg == null ? "" : msg);
                o.put("data", data == null ? JSONObject.NULL : data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return o.toString();
        }
    }

    private final Map<String, Handler> methods = new HashMap<String, Handler>();
    private final Store store;
    private HttpServer server;
    private ExecutorService executor;

    private Backend(Store store) {
        this.store = store;
        CommonMethods.register(this);
        UserMethods.register(this);
        HouseMethods.register(this);
        CustomerMethods.register(this);
        ImMethods.register(this);
        TrendMethods.register(this);
        MyMethods.register(this);
    }

    /** Adds (or replaces) the handler of one backend method name, e.g. "user.login". */
    public void on(String method, Handler handler) {
        methods.put(method, handler);
    }

    /** Starts a backend with the seed data on 127.0.0.1:port (0 = a free port). */
    public static Backend start(int port) {
        final Backend b = new Backend(Store.load());
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot bind port " + port, e);
        }
        b.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }
        });
        b.server.createContext("/api.php", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                b.serve(ex);
            }
        });
        b.server.createContext("/files/", TrendMethods.files(b));
        b.server.createContext("/img/", HouseMethods.images());
        b.server.setExecutor(b.executor);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/api.php";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8765"));
        final Backend b = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                b.stop();
            }
        });
        System.out.println("backend listening on " + b.url());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String method = "";
        try {
            Req req = parse(ex);
            method = req.str("method");
            String uid = req.get("uid");
            System.out.println("[backend] " + ex.getRequestMethod() + " " + method
                    + (uid != null ? " uid=" + uid : ""));
            Handler h = methods.get(method);
            if (h == null) {
                reply = Reply.fail("未知的接口：" + method);
            } else {
                synchronized (store) {
                    reply = h.handle(req);
                }
            }
        } catch (Exception e) {
            System.out.println("[backend] " + method + " failed: " + e);
            e.printStackTrace(System.out);
            reply = Reply.fail("服务器错误，请稍后再试");
        }
        byte[] body = reply.toJson().getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req req = new Req(store);
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), req);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String lower = type == null ? "" : type.toLowerCase(Locale.US);
            if (lower.startsWith("multipart/form-data")) {
                parseMultipart(body, headerParam(type, "boundary"), req);
            } else {
                parseUrlEncoded(new String(body, UTF8), req);
            }
        }
        return req;
    }

    private static void parseUrlEncoded(String s, Req req) throws UnsupportedEncodingException {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            req.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        byte[] next = ("\r\n--" + boundary).getBytes(UTF8);
        byte[] blank = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int p = pos + delim.length;
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') {
                break;
            }
            int hend = indexOf(body, blank, p);
            if (hend < 0) {
                break;
            }
            int start = hend + blank.length;
            int end = indexOf(body, next, start);
            if (end < 0) {
                break;
            }
            String headers = new String(body, p, hend - p, UTF8);
            String disposition = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                int c = line.indexOf(':');
                if (c < 0) {
                    continue;
                }
                String name = line.substring(0, c).trim().toLowerCase(Locale.US);
                if (name.equals("content-disposition")) {
                    disposition = line.substring(c + 1).trim();
                } else if (name.equals("content-type")) {
                    partType = line.substring(c + 1).trim();
                }
            }
            String name = headerParam(disposition, "name");
            String filename = headerParam(disposition, "filename");
            byte[] data = new byte[end - start];
            System.arraycopy(body, start, data, 0, data.length);
            if (name != null) {
                if (filename != null) {
                    if (!req.files.containsKey(name)) {
                        req.files.put(name, new Upload(filename, partType, data));
                    }
                } else {
                    String cs = headerParam(partType, "charset");
                    Charset charset = UTF8;
                    try {
                        if (cs != null) {
                            charset = Charset.forName(cs);
                        }
                    } catch (Exception ignored) {
                        // keep UTF-8
                    }
                    req.put(name, new String(data, charset));
                }
            }
            pos = end + 2;
        }
    }

    /** Reads `key=value` or `key="value"` out of a header value such as a Content-Type. */
    private static String headerParam(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String t = part.trim();
            int eq = t.indexOf('=');
            if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = t.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
