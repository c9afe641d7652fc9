package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the router (a device): a small HTTP server answering the router API the app calls
 * (http://&lt;router ip&gt;/api/...) from in-memory state, so that a setting the app writes is what it
 * reads back. POST /api/auth/login checks the password the stand-in was started with and sets a
 * session cookie; API calls without that cookie are refused with HTTP 401. It also answers the
 * app's reachability probe ("/") and the cloud URLs the app calls (CloudApi: app update over https,
 * pingback), which the JVM's hosts file (stubs/hosts) maps to this machine.
 *
 * Run: java router.RouterStub [port] [password]   (defaults: 80, "admin")
 */
public class RouterStub {

    /** One API path: takes the JSON body (POST) or null (GET) and the query, returns the answer. */
    public interface Handler {
        JSONObject handle(JSONObject body, Map<String, String> query) throws Exception;
    }

    /** A file the stand-in serves as it is (icons, packages), by path, with no login. */
    public interface FileHandler {
        byte[] handle(Map<String, String> query) throws Exception;
    }

    public static final String COOKIE_NAME = "session";

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, Handler> openHandlers = new HashMap<String, Handler>();
    private final Map<String, FileHandler> files = new HashMap<String, FileHandler>();
    private volatile String password;
    private volatile String session;
    /** Every request path the stand-in received, in order (for the runs that print what was called). */
    public final java.util.List<String> calls = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    // Shared state of the router.
    public final JSONArray devices = new JSONArray();
    public final JSONArray plugins = new JSONArray();
    public final JSONObject security = new JSONObject();
    public final JSONObject wan = new JSONObject();
    /** WAN settings saved per connection type (DHCP, PPPOE, STATIC). */
    public final JSONObject wanByType = new JSONObject();
    public final JSONObject customDns = new JSONObject();
    public final JSONObject lan = new JSONObject();
    public final JSONObject wifi = new JSONObject();
    /** The firmware: version run and on offer, and the upgrade under way (FirmwareApi). */
    public final JSONObject firmware = new JSONObject();
    /** The app maker's cloud: the app update it offers and the pingbacks it received. */
    public final CloudApi cloud;

    public RouterStub(int port, String password) throws Exception {
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        security.put("enabled", false);
        openHandlers.put("/api/auth/login", new Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return login(body);
            }
        });
        Handler ok = new Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) {
                return new JSONObject();
            }
        };
        // The reachability probe.
        openHandlers.put("/", ok);
        on("/api/security/get_config", new Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return result().put("enabled", security.getBoolean("enabled"));
            }
        });
        DevicesApi.register(this);
        PluginApi.register(this);
        NetworkApi.register(this);
        QosApi.register(this);
        SystemApi.register(this);
        FirmwareApi.register(this);
        ApClientApi.register(this);
        cloud = CloudApi.register(this);
        OldVersionApi.register(this);
    }

    /** Registers an API path that needs the login cookie. */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Registers a path that answers without a login (cloud URLs). */
    public void onOpen(String path, Handler handler) {
        openHandlers.put(path, handler);
    }

    /** Registers a file path; its content type comes from the extension. */
    public void onFile(String path, FileHandler handler) {
        files.put(path, handler);
    }

    public static JSONObject result() throws Exception {
        return new JSONObject().put("code", 0).put("msg", "");
    }

    public static JSONObject failure(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    public RouterStub start() {
        server.start();
        cloud.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        cloud.stop();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Ends the current session, so the next API call meets a lapsed login. */
    public void expireSession() {
        session = null;
    }

    private JSONObject login(JSONObject body) throws Exception {
        if (body == null || !password.equals(body.optString("password"))) {
            return failure(-1, "密码错误");
        }
        session = UUID.randomUUID().toString();
        return result();
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(exchange.getRequestMethod() + " " + path);
        int status = 200;
        String answer;
        FileHandler file = files.get(path);
        if (file != null) {
            serveFile(exchange, path, file);
            return;
        }
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JSONObject body = null;
            String text = read(exchange.getRequestBody());
            if (text.trim().startsWith("{")) {
                body = new JSONObject(text);
            } else {
                query.putAll(parseQuery(text));
            }
            Handler open = openHandlers.get(path);
            Handler handler = handlers.get(path);
            if (open != null) {
                answer = open.handle(body, query).toString();
                if ("/api/auth/login".equals(path) && session != null && new JSONObject(answer).getInt("code") == 0) {
                    exchange.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + session + "; Path=/");
                }
            } else if (handler == null) {
                status = 404;
                answer = failure(404, "not found").toString();
            } else if (!loggedIn(exchange)) {
                status = 401;
                answer = failure(401, "not login").toString();
            } else {
                answer = handler.handle(body, query).toString();
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"code\":-1,\"msg\":\"" + e + "\"}";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void serveFile(HttpExchange exchange, String path, FileHandler file) throws IOException {
        byte[] bytes;
        int status = 200;
        try {
            bytes = file.handle(parseQuery(exchange.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            bytes = null;
        }
        if (bytes == null) {
            status = 404;
            bytes = new byte[0];
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".json") ? "application/json" : "application/octet-stream";
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private boolean loggedIn(HttpExchange exchange) {
        String current = session;
        if (current == null) {
            return false;
        }
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new java.util.ArrayList<String>())) {
            if (header.contains(COOKIE_NAME + "=" + current)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String raw) throws Exception {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String password = args.length > 1 ? args[1] : "admin";
        new RouterStub(port, password).start();
        System.out.println("router stand-in listening on 127.0.0.1:" + port);
    }
}
