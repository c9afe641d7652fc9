package router;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in router: the wireless relay (AP client, /api/apclient/...) of the 2.4G radio. The relay is on while
 * the WAN connection is the relay (connect_type AP_CLIENT), so saving another WAN connection ends it. It keeps
 * the networks the radio sees and the one it joined; joining checks the password each network was set up with.
 */
public class ApClientApi {

    static void register(final RouterStub router) throws Exception {
        final JSONObject relay = new JSONObject();
        // The networks in reach, each with its password (kept out of the survey).
        final JSONArray nearby = new JSONArray()
                .put(ap("Neighbour", "5A:11:22:33:44:01", "6", "WPA2PSK", "AES", "60", "neighbour88"))
                .put(ap("Upstairs", "5A:11:22:33:44:02", "1", "WPA2PSK", "AES", "85", "upstairs66"))
                .put(ap("CoffeeShop", "5A:11:22:33:44:03", "11", "OPEN", "NONE", "30", ""));
        router.on("/api/apclient/apClientStatus", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                // The code is the relay's state: 1 on, 0 off.
                return RouterStub.failure("AP_CLIENT".equals(router.wan.optString("connect_type")) ? 1 : 0, "");
            }
        });
        router.on("/api/apclient/enableAPClient", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                router.wan.put("type", "DHCP").put("connect_type", "AP_CLIENT");
                return RouterStub.result();
            }
        });
        router.on("/api/apclient/disableAPClient", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                router.wan.put("connect_type", router.wan.getString("type"));
                return RouterStub.result();
            }
        });
        router.on("/api/apclient/survey", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                JSONArray survey = new JSONArray();
                for (int i = 0; i < nearby.length(); i++) {
                    JSONObject seen = new JSONObject(nearby.getJSONObject(i).toString());
                    seen.remove("password");
                    survey.put(seen);
                }
                return RouterStub.result().put("survey", survey);
            }
        });
        router.on("/api/apclient/prevConnectionInfo", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                if (!relay.has("connection")) {
                    return RouterStub.failure(1, "没有连接过的网络");
                }
                return RouterStub.result().put("connectionInfo", relay.getJSONObject("connection"));
            }
        });
        router.on("/api/apclient/connectToAP", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                JSONObject wanted = body.getJSONObject("connectionInfo");
                for (int i = 0; i < nearby.length(); i++) {
                    JSONObject ap = nearby.getJSONObject(i);
                    if (ap.getString("bssid").equalsIgnoreCase(wanted.optString("bssid"))) {
                        if (!ap.getString("password").equals(wanted.optString("password"))) {
                            return RouterStub.failure(2, "密码错误");
                        }
                        relay.put("connection", wanted);
                        return RouterStub.result();
                    }
                }
                return RouterStub.failure(3, "找不到该网络");
            }
        });
    }

    private static JSONObject ap(String ssid, String bssid, String channel, String security, String encryption,
                                 String signal, String password) throws Exception {
        return new JSONObject().put("ssid", ssid).put("bssid", bssid).put("channel", channel).put("security", security)
                .put("encrypType", encryption).put("signal", signal).put("w-Mode", "11b/g/n").put("password", password);
    }
}
