package router;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in router: the firmware (/api/system/...): the version it runs, the version on offer, and the upgrade in
 * both of the router's forms: the SDK one (remote check, download, upgrade, global status) and the OP one (latest
 * version, start, status), sharing one upgrade in {@link RouterStub#firmware}. A download and an upgrade advance
 * with time and end; then the router runs the version on offer, and offers none. Also the WAN's internet check.
 */
public class FirmwareApi {

    static final long DOWNLOAD_MS = 1500;
    static final long CHECK_MS = 300;
    static final long UPGRADE_MS = 1500;

    // Phases of the upgrade: IDLE, DOWNLOAD, DOWNLOADED (SDK: waits for upgrade_version), CHECK (OP: md5 check),
    // UPGRADE, DONE (SDK: "rebooting" until the global status is cleared).
    static final String IDLE = "idle", DOWNLOAD = "download", DOWNLOADED = "downloaded", CHECK = "check",
            UPGRADE = "upgrade", DONE = "done";

    static void register(final RouterStub router) throws Exception {
        final JSONObject fw = router.firmware;
        fw.put("version", "1.6.10").put("latest", "1.6.12").put("releasenote", "修复已知问题，提升无线稳定性")
                .put("filename", "rom_1.6.12.bin").put("filesize", 16777216).put("free", 67108864)
                .put("phase", IDLE).put("since", 0L).put("auto", false);
        router.on("/api/system/get_version_info", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    return RouterStub.result().put("version1", advance(fw).getString("version"));
                }
            }
        });

        // The SDK form.
        router.on("/api/system/check_remote_version_upgrade", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    if (!older(advance(fw).getString("version"), fw.getString("latest"))) {
                        return RouterStub.failure(4, "已是最新版本");
                    }
                    return RouterStub.result().put("version", fw.getString("latest")).put("filename", fw.getString("filename"))
                            .put("filesize", fw.getInt("filesize")).put("releasenote", fw.getString("releasenote"));
                }
            }
        });
        router.on("/api/system/check_upgrade_global_status", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    String phase = advance(fw).getString("phase");
                    int status = DOWNLOAD.equals(phase) || DOWNLOADED.equals(phase) ? 1
                            : CHECK.equals(phase) || UPGRADE.equals(phase) ? 2 : DONE.equals(phase) ? 3 : 0;
                    return RouterStub.failure(status, "");
                }
            }
        });
        router.on("/api/system/clear_upgrade_global_status", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    if (DONE.equals(advance(fw).getString("phase"))) {
                        fw.put("phase", IDLE);
                    }
                    return RouterStub.result();
                }
            }
        });
        router.on("/api/system/download_version_upgrade", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    String phase = advance(fw).getString("phase");
                    if (IDLE.equals(phase) || DONE.equals(phase)) {
                        start(fw, DOWNLOAD, false);
                    }
                    return RouterStub.result();
                }
            }
        });
        router.on("/api/system/check_download_progress", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    String phase = advance(fw).getString("phase");
                    if (fw.getInt("free") < fw.getInt("filesize")) {
                        fw.put("phase", IDLE);
                        return RouterStub.failure(5, "存储空间不足").put("stage", 0);
                    }
                    if (DOWNLOADED.equals(phase)) {
                        return RouterStub.result().put("percent", 100).put("stage", 2);
                    }
                    if (!DOWNLOAD.equals(phase)) {
                        return RouterStub.failure(6, "下载失败").put("stage", 0);
                    }
                    int percent = percent(fw, DOWNLOAD_MS);
                    return RouterStub.failure(1, "").put("percent", percent).put("stage", percent < 10 ? 0 : 1);
                }
            }
        });
        router.on("/api/system/upgrade_version", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    String phase = advance(fw).getString("phase");
                    if (DOWNLOADED.equals(phase)) {
                        start(fw, UPGRADE, false);
                    } else if (!UPGRADE.equals(phase)) {
                        return RouterStub.failure(2, "没有可升级的固件");
                    }
                    return RouterStub.result();
                }
            }
        });
        router.on("/api/system/check_upgrade_progress", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    String phase = advance(fw).getString("phase");
                    if (DONE.equals(phase)) {
                        return RouterStub.result().put("percent", 100).put("stage", 5);
                    }
                    if (!UPGRADE.equals(phase)) {
                        return RouterStub.failure(2, "").put("stage", -1);
                    }
                    int percent = percent(fw, UPGRADE_MS);
                    return RouterStub.failure(-1, "").put("percent", percent).put("stage", percent * 6 / 100);
                }
            }
        });

        // The OP form.
        router.on("/api/system/upgrade_get_latest_version", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    return RouterStub.result().put("version", fw.getString("latest"))
                            .put("filelength", fw.getLong("filesize")).put("releasenote", fw.getString("releasenote"));
                }
            }
        });
        router.on("/api/system/upgrade_start", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    String phase = advance(fw).getString("phase");
                    if (!fw.getString("latest").equals(body.optString("version"))) {
                        return RouterStub.failure(3, "没有这个版本");
                    }
                    if (fw.getInt("free") < fw.getInt("filesize")) {
                        return RouterStub.failure(2, "存储空间不足");
                    }
                    if (!IDLE.equals(phase) && !DONE.equals(phase)) {
                        return RouterStub.failure(1, "正在升级");
                    }
                    start(fw, DOWNLOAD, true);
                    return RouterStub.result();
                }
            }
        });
        router.on("/api/system/upgrade_get_status", new RouterStub.Handler() {
            @Override
            public JSONObject handle(JSONObject body, Map<String, String> query) throws Exception {
                synchronized (fw) {
                    String phase = advance(fw).getString("phase");
                    int stage = DOWNLOAD.equals(phase) ? 1 : CHECK.equals(phase) || DOWNLOADED.equals(phase) ? 2
                            : UPGRADE.equals(phase) ? 3 : DONE.equals(phase) ? 4 : 0;
                    int percent = stage == 1 ? percent(fw, DOWNLOAD_MS) : stage == 3 ? percent(fw, UPGRADE_MS)
                            : stage == 0 ? 0 : 100;
                    boolean newer = older(fw.getString("version"), body == null ? "" : body.optString("version"));
                    return RouterStub.result().put("stage", stage).put("percent", percent)
                            .put("need_upgrade", newer ? 1 : 0).put("version", fw.getString("version"));
                }
            }
        });
    }

    private static void start(JSONObject fw, String phase, boolean auto) throws Exception {
        fw.put("phase", phase).put("since", System.currentTimeMillis()).put("auto", auto);
    }

    /** Moves the upgrade on by the time gone since its phase began. */
    private static JSONObject advance(JSONObject fw) throws Exception {
        long now = System.currentTimeMillis();
        String phase = fw.getString("phase");
        long since = fw.getLong("since");
        if (DOWNLOAD.equals(phase) && now - since >= DOWNLOAD_MS) {
            phase = fw.getBoolean("auto") ? CHECK : DOWNLOADED;
            since += DOWNLOAD_MS;
        }
        if (CHECK.equals(phase) && now - since >= CHECK_MS) {
            phase = UPGRADE;
            since += CHECK_MS;
        }
        if (UPGRADE.equals(phase) && now - since >= UPGRADE_MS) {
            phase = DONE;
            fw.put("version", fw.getString("latest"));
        }
        return fw.put("phase", phase).put("since", since);
    }

    private static int percent(JSONObject fw, long duration) throws Exception {
        return (int) Math.min(99, (System.currentTimeMillis() - fw.getLong("since")) * 100 / duration);
    }

    /** Whether version a is older than b ("1.6.9" is older than "1.6.10"). */
    static boolean older(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }
}
