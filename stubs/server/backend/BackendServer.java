package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on port 8080 under
 * /HomeParnter/, at the address that stubs/hosts gives the app's server name (127.0.0.1). It keeps its data in memory and answers
 * the endpoints that the app calls, form-encoded POSTs and multipart uploads, with the envelope that
 * utils/ServerRequest reads: {"success":true, ...fields...} or {"success":false,"errcode","errmsg"}.
 * Run alone with `mvn -q test-compile exec:java@server`; the tests start it in-process.
 */
public class BackendServer {

    public static final int PORT = 8080;
    public static final String BASE = "/HomeParnter/";

    /** One endpoint: the request in, the JSON reply out. */
    public interface Api {
        String answer(Request request) throws Exception;
    }

    /** A request's form fields, and its files when it was a multipart upload. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    private static final Map<String, Api> APIS = new ConcurrentHashMap<>();
    /** Files that the server hands back by path under BASE: uploads, the share page, APKs. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static HttpServer server;

    static void register(String path, Api api) {
        APIS.put(path, api);
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        SystemApi.register();
        UserApi.register();
        SettingApi.register();
        TripApi.register();
        TripOffenApi.register();
        TripOrderApi.register();
        PersonApi.register();
        InetAddress address;
        try {
            address = InetAddress.getByName("www.appserver.example");
        } catch (UnknownHostException e) {
            address = InetAddress.getLoopbackAddress();   // a JVM started without stubs/hosts
        }
        server = HttpServer.create(new InetSocketAddress(address, PORT), 0);
        server.createContext(BASE, BackendServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in listening on http:/" + server.getAddress() + BASE);
    }

    /** The URL at which a stored file is served, under the app's server name. */
    static String fileUrl(String path) {
        return "http://www.appserver.example:" + PORT + BASE + path;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        byte[] body;
        String type = "application/json; charset=UTF-8";
        try {
            Api api = APIS.get(path);
            if (api != null) {
                body = api.answer(parse(exchange)).getBytes(StandardCharsets.UTF_8);
            } else if (FILES.containsKey(path)) {
                body = FILES.get(path);
                type = path.endsWith(".html") ? "text/html; charset=UTF-8"
                        : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = Json.fail("9999", "服务器内部错误").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            String form = new String(body, StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return request;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
