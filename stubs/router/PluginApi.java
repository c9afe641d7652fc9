package router;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in router: its plug-ins (/api/plugin/...) over an in-memory table: the installed plug-ins, the store
 * (the router's own store_info, and the cloud store's /apps/all and /apps/single, which the hosts file maps to
 * this machine), installs that report progress for a few polls before the plug-in is in the table, uninstall,
 * and each installed plug-in's mobile config page (config/get and config/set, execute, config instances), made
 * when first asked for, so a plug-in put in the table by hand gets one too.
 * Icons are solid-colour PNGs made here.
 */
public class PluginApi {

    /** Polls of plugin_install_status that answer "in progress" before the install is done. */
    private static final int INSTALL_POLLS = 3;
    /** Install status codes: 1 downloading, 2 installing (in progress), 0 done, -1 no such job. */
    private static final String[] STEPS = {"安装成功", "下载中", "安装中"};
    private static final String ICON_URL = "http://appstore.store-host.example/icons/%s.png";

    private final RouterStub router;
    /** What the store offers, by name. */
    private final Map<String, JSONObject> store = new LinkedHashMap<String, JSONObject>();
    /** Each installed plug-in's config page (config/get without code and msg), by package id. */
    private final Map<String, JSONObject> pages = new HashMap<String, JSONObject>();
    /** Running installs: job id to {name, polls left}. */
    private final Map<String, Object[]> jobs = new HashMap<String, Object[]>();
    private int nextId = 1;

    private PluginApi(RouterStub router) {
        this.router = router;
    }

    static void register(final RouterStub router) throws Exception {
        final PluginApi api = new PluginApi(router);
        api.offer("com.router.adblock", "adblock", "广告过滤", "1.2.0", "524288", "过滤网页和视频里的广告", new Color(0xE5, 0x39, 0x35));
        api.offer("com.router.portmap", "portmap", "端口映射", "1.0.3", "262144", "把外网端口映射到局域网里的设备", new Color(0x1E, 0x88, 0xE5));
        api.install("adblock", "1.1.0", "1");
        router.on("/api/plugin/installed_plugins", (body, query) -> api.installed());
        router.on("/api/plugin/store_info", (body, query) -> RouterStub.result().put("info", api.storeList()));
        router.onFile("/apps/all", query -> api.storeList().toString().getBytes("UTF-8"));
        router.onOpen("/apps/single", (body, query) -> api.single(query.get("appname")));
        router.on("/api/plugin/install_plugin", (body, query) -> api.startInstall(body.optString("name")));
        router.on("/api/plugin/plugin_install_status", (body, query) -> api.installStatus(query.get("id")));
        router.on("/api/plugin/uninstall_plugin", (body, query) -> api.uninstall(body.optString("id")));
        router.on("/api/plugin/config/get", (body, query) -> api.page(query.get("id")));
        router.on("/api/plugin/config/set", (body, query) -> api.setConfig(body));
        router.on("/api/plugin/execute", (body, query) -> api.execute(body));
        router.on("/api/plugin/config_instance_get", (body, query) -> api.instance(body, "get"));
        router.on("/api/plugin/config_instance_set", (body, query) -> api.instance(body, "set"));
        router.on("/api/plugin/config_instance_del", (body, query) -> api.instance(body, "del"));
    }

    private void offer(String packageId, String name, String displayName, String version, String size, String description,
            Color color) throws Exception {
        store.put(name, new JSONObject().put("package_id", packageId).put("name", name).put("display_name", displayName)
                .put("version", version).put("os_version", "1.6.0").put("size", size).put("description", description)
                .put("author", "路由宝").put("author_mail", "apps@store-host.example")
                .put("homepage", "http://appstore.store-host.example/apps/" + name)
                .put("icon_url", String.format(ICON_URL, name)).put("release_date", "2015-06-01"));
        final byte[] icon = icon(color);
        router.onFile("/icons/" + name + ".png", query -> icon);
    }

    private static byte[] icon(Color color) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private synchronized JSONArray storeList() throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject app : store.values()) {
            list.put(new JSONObject(app.toString()));
        }
        return list;
    }

    private synchronized JSONObject single(String name) throws Exception {
        return store.containsKey(name) ? new JSONObject(store.get(name).toString()) : RouterStub.failure(404, "没有这个应用");
    }

    private synchronized JSONObject installed() throws Exception {
        return RouterStub.result().put("plugins", router.plugins);
    }

    private synchronized JSONObject startInstall(String name) throws Exception {
        if (!store.containsKey(name)) {
            return RouterStub.failure(-1, "没有这个应用");
        }
        String id = String.valueOf(++nextId);
        jobs.put(id, new Object[]{name, INSTALL_POLLS});
        return RouterStub.result().put("id", id);
    }

    private synchronized JSONObject installStatus(String id) throws Exception {
        Object[] job = jobs.get(id);
        if (job == null) {
            return RouterStub.failure(-1, "没有这个安装任务");
        }
        int left = (Integer) job[1];
        if (left > 0) {
            job[1] = left - 1;
            int step = left > INSTALL_POLLS / 2 ? 1 : 2;
            return new JSONObject().put("code", step).put("msg", STEPS[step]);
        }
        jobs.remove(id);
        install((String) job[0], store.get((String) job[0]).getString("version"), id);
        return RouterStub.result().put("msg", STEPS[0]);
    }

    /** Puts the store's plug-in in the table at the given version; an upgrade keeps the entry's id and config. */
    private void install(String name, String version, String id) throws Exception {
        JSONObject entry = new JSONObject(store.get(name).toString()).put("version", version).put("isRunning", true)
                .put("is_sys_app", false).put("install_date", System.currentTimeMillis());
        String packageId = entry.getString("package_id");
        JSONObject old = find(router, packageId);
        if (old == null) {
            router.plugins.put(entry.put("id", id));
        } else {
            old.put("version", version).put("install_date", entry.getLong("install_date"));
        }
    }

    private synchronized JSONObject uninstall(String id) throws Exception {
        for (int i = 0; i < router.plugins.length(); i++) {
            JSONObject plugin = router.plugins.getJSONObject(i);
            if (plugin.getString("id").equals(id)) {
                router.plugins.remove(i);
                pages.remove(plugin.getString("package_id"));
                return RouterStub.result();
            }
        }
        return RouterStub.failure(-1, "插件没有安装");
    }

    /** The installed plug-in's config page, made fresh the first time it is asked for; null when not installed. */
    private JSONObject pageOf(String packageId) throws Exception {
        if (!pages.containsKey(packageId) && find(router, packageId) != null) {
            pages.put(packageId, "com.router.adblock".equals(packageId) ? adblockPage() : portmapPage());
        }
        return pages.get(packageId);
    }

    private synchronized JSONObject page(String packageId) throws Exception {
        JSONObject page = pageOf(packageId);
        if (page == null) {
            return RouterStub.failure(404, "插件没有安装");
        }
        JSONObject answer = RouterStub.result();
        for (Iterator<String> keys = page.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, page.get(key));
        }
        return answer;
    }

    /** config/set: data is {item id: {value, ...}}; each item's value goes into the page. */
    private synchronized JSONObject setConfig(JSONObject body) throws Exception {
        JSONObject page = pageOf(body.optString("package_id"));
        if (page == null) {
            return RouterStub.failure(404, "插件没有安装");
        }
        JSONObject data = body.getJSONObject("data");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject item = page.getJSONObject("data").optJSONObject(key);
            if (item != null && data.getJSONObject(key).has("value")) {
                item.put("value", data.getJSONObject(key).get("value"));
            }
        }
        return RouterStub.result();
    }

    /** execute: runs each action's cmd on the plug-in's data. */
    private synchronized JSONObject execute(JSONObject body) throws Exception {
        JSONObject page = pageOf(body.optString("package_id"));
        if (page == null) {
            return RouterStub.failure(404, "插件没有安装");
        }
        JSONObject data = page.getJSONObject("data");
        JSONObject actions = body.getJSONObject("actions");
        for (Iterator<String> keys = actions.keys(); keys.hasNext(); ) {
            String cmd = actions.getJSONObject(keys.next()).optString("cmd");
            if ("update_rules".equals(cmd)) {
                JSONObject rules = data.getJSONObject("rules_version");
                rules.put("value", rules.getInt("value") + 1);
            } else if ("clear_count".equals(cmd)) {
                data.getJSONObject("blocked").put("value", 0);
            } else {
                return RouterStub.failure(-1, "不支持的命令");
            }
        }
        return RouterStub.result();
    }

    /** config_instance_get/set/del over the page's config.configs; set with apply makes it the current one. */
    private synchronized JSONObject instance(JSONObject body, String op) throws Exception {
        JSONObject page = pageOf(body.optString("package_id"));
        if (page == null || !page.getJSONObject("config").getBoolean("multi_config")) {
            return RouterStub.failure(404, "插件没有多份配置");
        }
        JSONObject config = page.getJSONObject("config");
        JSONObject configs = config.getJSONObject("configs");
        String name = body.getString("name");
        if ("set".equals(op)) {
            configs.put(name, body.getJSONObject("option"));
            if (body.optBoolean("apply")) {
                config.put("current_config_name", name);
            }
        } else if (!configs.has(name)) {
            return RouterStub.failure(404, "没有这份配置");
        } else if ("get".equals(op)) {
            return RouterStub.result().put("config", configs.getJSONObject(name));
        } else {
            configs.remove(name);
            if (name.equals(config.getString("current_config_name"))) {
                config.put("current_config_name", "默认");
            }
        }
        JSONObject data = page.getJSONObject("data");
        data.getJSONObject("current").put("value", config.getString("current_config_name"));
        data.getJSONObject("count").put("value", configs.length());
        return RouterStub.result();
    }

    /** One config page: filtering on/off, its level, update interval, own rules (a list) and two commands. */
    private static JSONObject adblockPage() throws Exception {
        JSONObject data = new JSONObject()
                .put("enabled", item("enabled", "启用过滤", "", true, type("BOOL", 0, 0)))
                .put("level", item("level", "过滤级别", "", "中", type("ENUM", 0, 0).put("items", new JSONArray().put("低").put("中").put("高"))))
                .put("interval", item("interval", "更新间隔", "小时", 24, type("INT", 1, 72)))
                .put("rules", item("rules", "自定义规则", "每行一个要拦截的域名", "ads.example.com", type("STRING", 1, 64).put("multiple", true)))
                .put("blocked", item("blocked", "已拦截广告", "", 128, type("INT", 0, 0)))
                .put("rules_version", item("rules_version", "规则库版本", "", 1, type("INT", 0, 0)));
        JSONObject main = view("main", "广告过滤", "main", "enabled", "RO", "level", "RO", "blocked", "RO", "rules_version", "RO")
                .put("menu", new JSONObject()
                        .put("m1", menu(1, "过滤设置", "VIEW").put("viewid", "settings"))
                        .put("m2", menu(2, "更新规则", "COMMAND").put("action", "update_rules"))
                        .put("m3", menu(3, "更多", "MENU").put("items", new JSONObject()
                                .put("i1", menu(1, "清零统计", "COMMAND").put("action", "clear_count")))));
        JSONObject settings = view("settings", "过滤设置", "sub", "enabled", "RW", "level", "RW", "interval", "RW", "rules", "RW");
        return new JSONObject().put("data", data).put("views", new JSONObject().put("main", main).put("settings", settings))
                .put("actions", new JSONObject().put("update_rules", action("update_rules")).put("clear_count", action("clear_count")))
                .put("config", new JSONObject().put("multi_config", false).put("current_config_name", "")
                        .put("configs", new JSONObject()).put("default_config", new JSONObject()));
    }

    /** Several config instances (mapping rules), the first named "默认". */
    private static JSONObject portmapPage() throws Exception {
        JSONObject data = new JSONObject()
                .put("current", item("current", "当前规则", "", "默认", type("STRING", 0, 0)))
                .put("count", item("count", "规则数", "", 1, type("INT", 0, 0)))
                .put("ext_port", item("ext_port", "外部端口", "", 8080, type("INT", 1, 65535)))
                .put("int_ip", item("int_ip", "内部地址", "", "192.168.1.100", type("STRING", 7, 15)))
                .put("int_port", item("int_port", "内部端口", "", 80, type("INT", 1, 65535)))
                .put("proto", item("proto", "协议", "", "TCP", type("ENUM", 0, 0).put("items", new JSONArray().put("TCP").put("UDP"))))
                .put("on", item("on", "启用", "", true, type("BOOL", 0, 0)));
        JSONObject main = view("main", "端口映射", "main", "current", "RO", "count", "RO")
                .put("menu", new JSONObject().put("m1", menu(1, "映射规则", "VIEW").put("viewid", "rules")));
        JSONObject rules = view("rules", "映射规则", "sub", "ext_port", "RW", "int_ip", "RW", "int_port", "RW", "proto", "RW", "on", "RW");
        JSONObject first = new JSONObject().put("ext_port", 8080).put("int_ip", "192.168.1.100").put("int_port", 80)
                .put("proto", "TCP").put("on", true);
        JSONObject defaults = new JSONObject().put("ext_port", "").put("int_ip", "").put("int_port", "").put("proto", "TCP")
                .put("on", true);
        return new JSONObject().put("data", data).put("views", new JSONObject().put("main", main).put("rules", rules))
                .put("actions", new JSONObject())
                .put("config", new JSONObject().put("multi_config", true).put("current_config_name", "默认")
                        .put("configs", new JSONObject().put("默认", first)).put("default_config", defaults));
    }

    private static JSONObject item(String id, String name, String tips, Object value, JSONObject type) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("tips", tips).put("value", value).put("type", type);
    }

    private static JSONObject type(String typeClass, int min, int max) throws Exception {
        return new JSONObject().put("class", typeClass).put("min", min).put("max", max).put("multiple", false);
    }

    /** A view showing the given items: id, access, id, access, ... in that order. */
    private static JSONObject view(String id, String name, String type, String... items) throws Exception {
        JSONObject data = new JSONObject();
        for (int i = 0; i < items.length; i += 2) {
            data.put(items[i], new JSONObject().put("id", items[i]).put("access", items[i + 1]).put("index", i / 2 + 1));
        }
        return new JSONObject().put("id", id).put("name", name).put("type", type).put("data", data);
    }

    private static JSONObject menu(int index, String text, String type) throws Exception {
        return new JSONObject().put("index", index).put("text", text).put("type", type);
    }

    private static JSONObject action(String cmd) throws Exception {
        return new JSONObject().put("id", cmd).put("cmd", cmd).put("is_sync", true).put("reload", true)
                .put("relative", false).put("input", "");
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
