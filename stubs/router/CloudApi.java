package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app maker's cloud (servers): the app-update server https://ota.updates.example, serving the version
 * file (the newest version, its release note and the URL of its package) and that package, and the usage and crash
 * pingback collectors (record.routerstats.example, pingback.op.routerapp.example), which record what arrives. The JVM's
 * hosts file (stubs/hosts) maps these names to this machine. The paths answer on the router stand-in's port and, for
 * https, on 127.0.0.1:443 with the key pair that javax.net.ssl.keyStore names (the build makes it under target/tls;
 * the tests trust its certificate through javax.net.ssl.trustStore).
 */
public class CloudApi {

    static final String PACKAGE_PATH = "/android/luyoubao.apk";

    /** The newest app version offered, with its release note. */
    public volatile String version = "1.0";
    public volatile String release = "";
    /** The package of that version. */
    public volatile byte[] apk = new byte[0];
    /** Each usage pingback (its query) and each crash report (its form), in the order they arrived. */
    public final List<Map<String, String>> pingbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> crashes = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private HttpsServer tls;

    static CloudApi register(final RouterStub router) throws Exception {
        final CloudApi cloud = new CloudApi();
        router.onFile("/android/version_luyoubao.json", new RouterStub.FileHandler() {
            @Override
            public byte[] handle(Map<String, String> query) throws Exception {
                return new JSONObject().put("version", cloud.version).put("release", cloud.release)
                        .put("downloadUrl", "https://ota.updates.example" + PACKAGE_PATH).toString().getBytes("UTF-8");
            }
        });
        router.onFile(PACKAGE_PATH, new RouterStub.FileHandler() {
            @Override
            public byte[] handle(Map<String, String> query) {
                return cloud.apk;
            }
        });
        router.onOpen("/pingback/pingback.jpg", record(cloud.pingbacks));
        router.onOpen("/crash.php", record(cloud.crashes));
        cloud.tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        cloud.tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        cloud.tls.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                router.serve(exchange);
            }
        });
        cloud.tls.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        return cloud;
    }

    private static RouterStub.Handler record(final List<Map<String, String>> into) {
        return new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) {
                into.add(query);
                return new JSONObject();
            }
        };
    }

    void start() {
        tls.start();
    }

    void stop() {
        tls.stop(0);
    }
}
