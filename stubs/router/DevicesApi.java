package router;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in router: the connected-device table (/api/devices/...). One table holds every device the
 * router knows; its "tag" says where it stands: "white" (connected, allowed), "gray" (asked to join
 * while anti-freeloading is on, waiting for approval) or "black" (blocked). The lists are views of
 * that table, and blocking, unblocking, allowing and renaming change it.
 */
public class DevicesApi {

    static void register(final RouterStub router) throws Exception {
        router.devices.put(device("192.168.1.100", "A0:B1:C2:D3:E4:01", "android-phone", 2, "white"));
        router.devices.put(device("192.168.1.101", "A0:B1:C2:D3:E4:02", "my-laptop", 3, "white"));
        router.devices.put(device("192.168.1.102", "A0:B1:C2:D3:E4:03", "desktop-pc", 1, "white"));
        router.on("/api/devices/alldevices", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return RouterStub.result().put("devices", router.devices);
            }
        });
        router.on("/api/devices/blacklist", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return RouterStub.result().put("devices", tagged(router, "black"));
            }
        });
        router.on("/api/devices/graylist", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                JSONArray gray = tagged(router, "gray");
                JSONArray waiting = new JSONArray();
                for (int i = 0; i < gray.length(); i++) {
                    JSONObject d = gray.getJSONObject(i);
                    waiting.put(new JSONObject().put("mac", d.getString("mac")).put("ip", d.optString("ip"))
                            .put("username", d.optString("host_name", d.optString("hostname"))));
                }
                return RouterStub.result().put("devices", waiting);
            }
        });
        router.on("/api/devices/blacklist_add", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return setTag(router, body, "black");
            }
        });
        router.on("/api/devices/whitelist_add", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return setTag(router, body, "white");
            }
        });
        router.on("/api/devices/blacklist_remove", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                // Unblocked, the device must ask again while anti-freeloading is on.
                return setTag(router, body, router.security.getBoolean("enabled") ? "gray" : "white");
            }
        });
        router.on("/api/devices/edit_hostname", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                JSONObject d = find(router, body.getString("mac"));
                if (d == null) {
                    return RouterStub.failure(-1, "设备不存在");
                }
                d.put("host_name", body.getString("host_name"));
                return RouterStub.result();
            }
        });
    }

    /** A device as the router lists it; "type" and "conn_type" both carry the connection (1 LAN, 2 2.4G, 3 5G). */
    public static JSONObject device(String ip, String mac, String hostname, int connType, String tag) throws Exception {
        return new JSONObject().put("ip", ip).put("mac", mac).put("hostname", hostname)
                .put("type", connType).put("conn_type", connType).put("tag", tag).put("vendor", "");
    }

    private static JSONArray tagged(RouterStub router, String tag) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < router.devices.length(); i++) {
            if (tag.equals(router.devices.getJSONObject(i).optString("tag"))) {
                list.put(router.devices.getJSONObject(i));
            }
        }
        return list;
    }

    private static JSONObject find(RouterStub router, String mac) throws Exception {
        for (int i = 0; i < router.devices.length(); i++) {
            if (mac.equalsIgnoreCase(router.devices.getJSONObject(i).getString("mac"))) {
                return router.devices.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject setTag(RouterStub router, JSONObject body, String tag) throws Exception {
        JSONObject d = find(router, body.getString("mac"));
        if (d == null) {
            return RouterStub.failure(-1, "设备不存在");
        }
        d.put("tag", tag);
        return RouterStub.result();
    }
}
