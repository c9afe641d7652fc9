package router;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in router: WAN, LAN and Wi-Fi settings (/api/wan, /api/lan, /api/wifi), kept in memory so that
 * what is set is what is read back. Setting a WAN connection type makes it the current connection and keeps
 * its settings for that type's own read.
 */
public class NetworkApi {

    static void register(final RouterStub router) throws Exception {
        router.wan.put("type", "DHCP").put("connect_type", "DHCP").put("ip", "100.64.10.23").put("mask", "255.255.255.0")
                .put("gateway", "100.64.10.1").put("dns1", "100.64.0.53").put("dns2", "").put("account", "")
                .put("password", "").put("mtu", 1500).put("macCloneEnabled", false).put("macCloneMac", "")
                .put("uptime", 3600);
        router.customDns.put("dns1", "").put("dns2", "");
        router.lan.put("ip", "192.168.1.1").put("net_mask", "255.255.255.0").put("dhcp_enabled", true)
                .put("ipaddr_start", "192.168.1.100").put("ipaddr_end", "192.168.1.200").put("gateway", "192.168.1.1")
                .put("dhcp_net_mask", "255.255.255.0").put("dns1Method", "auto").put("dns2Method", "auto")
                .put("dns1", "192.168.1.1").put("dns2", "").put("time", 3600).put("mac", "02:11:22:33:44:54");
        router.wifi.put("2g", band("HomeRouter", 9, 0).put("broadcastssid", true));
        router.wifi.put("5g", band("HomeRouter-5G", 14, 0).put("broadcastssid", true).put("same_as_2g", false));
        router.on("/api/wan/get_info", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return copy(router.wan);
            }
        });
        router.on("/api/wan/custom_dns/get", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return copy(router.customDns);
            }
        });
        for (final String type : new String[] {"dhcp", "pppoe", "static"}) {
            // The settings saved for each connection type; a type not yet saved shows the current connection.
            router.on("/api/wan/get_info/" + type, new RouterStub.Handler() {
                @Override
                public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                    JSONObject saved = router.wanByType.optJSONObject(type.toUpperCase());
                    return copy(saved == null ? router.wan : saved);
                }
            });
        }
        router.on("/api/lan/get_lan_config", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return copy(router.lan);
            }
        });
        router.on("/api/wifi/get_config", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return copy(router.wifi);
            }
        });
        router.on("/api/wan/set_config", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                String type = body.getString("type");
                JSONObject saved = router.wanByType.optJSONObject(type);
                saved = merge(body, saved == null ? new JSONObject(router.wan.toString()) : saved);
                router.wanByType.put(type, saved);
                merge(saved, router.wan);
                return RouterStub.result();
            }
        });
        router.on("/api/wan/custom_dns/set", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                merge(body, router.customDns);
                return RouterStub.result();
            }
        });
        router.on("/api/lan/set_lan_config", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                merge(body, router.lan);
                return RouterStub.result();
            }
        });
        router.on("/api/wifi/set_config", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                for (String band : new String[] {"2g", "5g"}) {
                    if (body.has(band)) {
                        merge(body.getJSONObject(band), router.wifi.getJSONObject(band));
                    }
                }
                return RouterStub.result();
            }
        });
    }

    /** Copies every key of the posted object onto the stored one; returns the stored one. */
    static JSONObject merge(JSONObject posted, JSONObject stored) throws Exception {
        for (java.util.Iterator<String> keys = posted.keys(); keys.hasNext(); ) {
            String key = keys.next();
            stored.put(key, posted.get(key));
        }
        return stored;
    }

    private static JSONObject band(String ssid, int netType, int channel) throws Exception {
        return new JSONObject().put("enabled", true).put("ssid", ssid).put("password", "12345678")
                .put("security_mode", "WPA2PSK").put("encrypt", "AES").put("power", 100).put("net_type", netType)
                .put("channel", channel).put("band_width_mode", 0);
    }

    /** The stored object as an answer, with the success code. */
    static JSONObject copy(JSONObject stored) throws Exception {
        JSONObject answer = new JSONObject(stored.toString());
        return answer.put("code", 0).put("msg", "");
    }
}
