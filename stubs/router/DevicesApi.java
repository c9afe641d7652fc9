package router;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in router: the connected-device table (/api/devices/...).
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
    }

    static JSONObject device(String ip, String mac, String hostname, int connType, String tag) throws Exception {
        return new JSONObject().put("ip", ip).put("mac", mac).put("hostname", hostname)
                .put("type", connType).put("conn_type", connType).put("tag", tag).put("vendor", "");
    }
}
