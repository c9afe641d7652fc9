package router;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in router: the installed plug-ins (/api/plugin/...) and each plug-in's mobile config page.
 */
public class PluginApi {

    static void register(final RouterStub router) throws Exception {
        router.plugins.put(new JSONObject().put("id", "1").put("package_id", "com.router.speedtest")
                .put("name", "speedtest").put("display_name", "网络测速").put("version", "1.0.0")
                .put("icon_url", "http://127.0.0.1/icons/speedtest.png").put("isRunning", true)
                .put("install_date", 1700000000000L));
        router.on("/api/plugin/installed_plugins", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                return RouterStub.result().put("plugins", router.plugins);
            }
        });
        router.on("/api/plugin/config/get", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                if (find(router, query.get("id")) == null) {
                    return RouterStub.failure(404, "no such plugin");
                }
                return RouterStub.result().put("data", new JSONObject()).put("views", new JSONObject())
                        .put("actions", new JSONObject());
            }
        });
    }

    static JSONObject find(RouterStub router, String packageId) throws Exception {
        for (int i = 0; i < router.plugins.length(); i++) {
            if (router.plugins.getJSONObject(i).getString("package_id").equals(packageId)) {
                return router.plugins.getJSONObject(i);
            }
        }
        return null;
    }
}
