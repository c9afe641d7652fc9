package router;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in router: the internet check (/api/wan/is_internet_available), reboot, WPS, the log report and the
 * router's unique code (/api/system, /api/wifi/start_wps, /api/logs/report), answered from the stand-in's state.
 */
public class SystemApi {

    static void register(final RouterStub router) {
        router.on("/api/wan/is_internet_available", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return internetAvailable(router) ? RouterStub.result() : RouterStub.failure(-1, "外网未连接");
            }
        });
        router.on("/api/system/reboot", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                // A restart ends every login and the WAN's uptime.
                router.expireSession();
                router.wan.put("uptime", 0);
                return RouterStub.result();
            }
        });
        router.on("/api/wifi/start_wps", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                if (!band(router, "2g") && !band(router, "5g")) {
                    return RouterStub.failure(-1, "无线网络未开启");
                }
                return RouterStub.result();
            }
        });
        router.on("/api/logs/report", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                // The report goes to the maker over the router's own internet connection.
                if (!internetAvailable(router)) {
                    return RouterStub.failure(-1, "外网未连接");
                }
                return RouterStub.result();
            }
        });
        router.on("/api/system/get_ucode", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return RouterStub.result().put("ucode", ucode(router));
            }
        });
    }

    /** The router's unique code, which a log report is filed under: its LAN MAC without separators. */
    public static String ucode(RouterStub router) throws Exception {
        return router.lan.getString("mac").replace(":", "").toUpperCase();
    }

    /** The WAN side is up when it holds an address. */
    static boolean internetAvailable(RouterStub router) {
        return router.wan.optString("ip").length() > 0;
    }

    private static boolean band(RouterStub router, String name) {
        JSONObject band = router.wifi.optJSONObject(name);
        return band != null && band.optBoolean("enabled");
    }
}
