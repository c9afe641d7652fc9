package router;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in router: QoS (/api/qos/...): the smart-QoS switch, the QoS mode, each device's priority and its
 * bandwidth limits. Priorities and limits are kept per MAC of the device table (router.devices), whose
 * entries they read and never change; what is set is what is read back.
 */
public class QosApi {

    private static final java.util.List<String> MODES = Arrays.asList("none", "vip", "speedlimit", "game");

    static void register(final RouterStub router) throws Exception {
        final JSONObject qos = new JSONObject().put("enabled", false).put("mode", "none");
        final JSONObject prios = new JSONObject();
        final JSONObject limits = new JSONObject();
        router.on("/api/qos/get_smart", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return RouterStub.result().put("enabled", qos.getBoolean("enabled"));
            }
        });
        router.on("/api/qos/set_smart", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                qos.put("enabled", body.getBoolean("enable"));
                return RouterStub.result();
            }
        });
        router.on("/api/qos/get_mode", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return RouterStub.result().put("mode", qos.getString("mode"));
            }
        });
        router.on("/api/qos/set_mode", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                if (!MODES.contains(body.optString("mode"))) {
                    return RouterStub.failure(-1, "unknown mode");
                }
                qos.put("mode", body.getString("mode"));
                return RouterStub.result();
            }
        });
        // Priority groups 1 (high) to 3 (low), each listing the known devices that were given that priority.
        router.on("/api/qos/vip_config", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                JSONArray conf = new JSONArray().put(new JSONArray()).put(new JSONArray()).put(new JSONArray());
                for (JSONObject device : known(router, prios)) {
                    int prio = prios.getInt(device.getString("mac").toUpperCase());
                    conf.getJSONArray(prio - 1).put(entry(device).put("prio", prio));
                }
                return RouterStub.result().put("conf", conf);
            }
        });
        router.on("/api/qos/set_prio", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                int prio = body.optInt("prio");
                if (device(router, body.optString("mac")) == null || prio < 1 || prio > 3) {
                    return RouterStub.failure(-1, "invalid device or priority");
                }
                prios.put(body.getString("mac").toUpperCase(), prio);
                return RouterStub.result();
            }
        });
        router.on("/api/qos/bandwidth_config", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                JSONArray conf = new JSONArray();
                for (JSONObject device : known(router, limits)) {
                    JSONObject limit = limits.getJSONObject(device.getString("mac").toUpperCase());
                    conf.put(entry(device).put("up", limit.getInt("up")).put("down", limit.getInt("down")));
                }
                return RouterStub.result().put("conf", conf);
            }
        });
        router.on("/api/qos/set_bandwidth", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                int up = body.optInt("up", -1);
                int down = body.optInt("down", -1);
                if (device(router, body.optString("mac")) == null || up < 0 || down < 0) {
                    return RouterStub.failure(-1, "invalid device or limit");
                }
                limits.put(body.getString("mac").toUpperCase(), new JSONObject().put("up", up).put("down", down));
                return RouterStub.result();
            }
        });
        router.on("/api/qos/rm_bandwidth", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                if (limits.remove(body.optString("mac").toUpperCase()) == null) {
                    return RouterStub.failure(-1, "no limit for this device");
                }
                return RouterStub.result();
            }
        });
    }

    /** The device of the table with this MAC (any letter case), or null. */
    private static JSONObject device(RouterStub router, String mac) throws Exception {
        for (int i = 0; i < router.devices.length(); i++) {
            JSONObject device = router.devices.getJSONObject(i);
            if (device.getString("mac").equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    /** The devices of the table that have an entry in the given settings, in table order. */
    private static java.util.List<JSONObject> known(RouterStub router, JSONObject settings) throws Exception {
        java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        for (int i = 0; i < router.devices.length(); i++) {
            JSONObject device = router.devices.getJSONObject(i);
            if (settings.has(device.getString("mac").toUpperCase())) {
                found.add(device);
            }
        }
        return found;
    }

    /** A setting's entry: the device's ip and mac as the table holds them. */
    private static JSONObject entry(JSONObject device) throws Exception {
        return new JSONObject().put("ip", device.getString("ip")).put("mac", device.getString("mac"));
    }
}
