package router;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in router: the calls only the older screens make. The wired and the wireless devices
 * (/api/devices/cables, /api/devices/wifis) are views of the device table by connection type; the WAN's
 * byte counters (/api/wan/get_traffics) grow with the time the link is up, at a steady rate each way,
 * and are kept in the WAN state as "up" and "down".
 */
public class OldVersionApi {

    /** Bytes a second the WAN link carries: sent (up) and received (down). */
    static final int UP_RATE = 24 * 1024;
    static final int DOWN_RATE = 160 * 1024;

    static void register(final RouterStub router) throws Exception {
        final long start = System.currentTimeMillis();
        router.on("/api/devices/cables", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return RouterStub.result().put("devices", byConnection(router, true));
            }
        });
        router.on("/api/devices/wifis", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return RouterStub.result().put("devices", byConnection(router, false));
            }
        });
        router.on("/api/wan/get_traffics", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                long millis = System.currentTimeMillis() - start;
                router.wan.put("up", (int) (millis * UP_RATE / 1000)).put("down", (int) (millis * DOWN_RATE / 1000));
                return RouterStub.result().put("up", router.wan.getInt("up")).put("down", router.wan.getInt("down"));
            }
        });
    }

    /** The devices on a cable (connection type 1) or on Wi-Fi (2.4G and 5G). */
    private static JSONArray byConnection(RouterStub router, boolean cable) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < router.devices.length(); i++) {
            JSONObject device = router.devices.getJSONObject(i);
            if ((device.getInt("type") == 1) == cable) {
                list.put(device);
            }
        }
        return list;
    }
}
