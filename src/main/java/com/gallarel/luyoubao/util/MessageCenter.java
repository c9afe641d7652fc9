/*
 * Routes the results of background work to screens on the looper thread of the Handler that
 * initInstance creates. A sender obtains the single instance through getInstance and sends a
 * Message whose what code picks one handler in handleMessage. Its obj is either a bare Context or
 * a Map that usually holds the target under "context", "fragment" or "sf", a Thread under "thread"
 * and the result itself. Each map-based handler casts the entries, checks the context's concrete
 * class to choose which screen method gets the result, and then interrupts the carried Thread.
 * Codes with no case are ignored.
 */
package com.gallarel.luyoubao.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.gallarel.luyoubao.AddNewPluginConfigActivity;
import com.gallarel.luyoubao.AppDetailActivity;
import com.gallarel.luyoubao.ConnectedDevicesActivity;
import com.gallarel.luyoubao.InstalledAppDetailActivity;
import com.gallarel.luyoubao.InstalledAppsActivity;
import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.OPVersionManagementActivity;
import com.gallarel.luyoubao.OPVersionManagementActivity2;
import com.gallarel.luyoubao.PluginMainActivity;
import com.gallarel.luyoubao.PluginMultiConfigActivity;
import com.gallarel.luyoubao.PluginMultiConfigSubPageActivity;
import com.gallarel.luyoubao.PluginSubPageActivity;
import com.gallarel.luyoubao.QosActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.RouterStatusActivity;
import com.gallarel.luyoubao.SecurityServiceActivity;
import com.gallarel.luyoubao.StateServiceActivity;
import com.gallarel.luyoubao.VersionManagementActivity;
import com.gallarel.luyoubao.WanSettingActivity;
import com.gallarel.luyoubao.WifiBasicSettingActivity;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.fragment.AppStoreFragment;
import com.gallarel.luyoubao.fragment.RouterFragment;
import com.gallarel.luyoubao.fragment.SessionFragment;
import com.gallarel.luyoubao.model.APSurvyItemInfo;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.CurrentApClientInfo;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.model.MatrixWanInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.WifiInfo2G;
import com.gallarel.luyoubao.model.WifiInfo5G;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatcher built on Handler: every handler method runs on the looper of the thread that created
 * the instance, which is why screens can be updated directly from here. The no-argument Handler
 * constructor binds to the calling thread's Looper and throws if that thread has none.
 */
public class MessageCenter extends Handler {

    /**
     * The fully qualified class name, which getName returns, used as the log tag for the upgrade
     * and download stage messages and for silent-login failures.
     */
    private static final String TAG = MessageCenter.class.getName();

    /**
     * Holds the Map carried by the most recent stage-update or progress-exception message. Each of
     * those four handlers clears the map the field currently references before pointing the field
     * at the new message's map. On the first call that map is this empty HashMap; after that it is
     * the map delivered with the previous such message.
     */
    private Map<String, Object> msgObj = new HashMap<String, Object>();

    /**
     * Shared instance that stays null until initInstance runs, so getInstance returns null before
     * that call.
     */
    private static MessageCenter mesCen = null;

    /**
     * Creates the instance only on the first call; later calls keep the existing one, so its
     * Looper binding is fixed by whichever thread calls first. The null check is not synchronized.
     */
    public static void initInstance() {
        // Repeated calls leave the existing instance alone, so messages queued earlier are not
        // lost.
        if (mesCen == null) {
            mesCen = new MessageCenter();
        }
    }

    /**
     * Returns the shared instance without creating it. msgAfterWanSetting also posts its delayed
     * finish through this method, so that Runnable runs on the same looper as the handlers.
     */
    public static MessageCenter getInstance() {
        return mesCen;
    }

    /**
     * Each message is handled on the looper thread, one at a time in queue order, so no two
     * handlers run at once and the msgObj field is never touched concurrently.
     */
    public void handleMessage(Message msg) {
        // Maps each what code to exactly one handler. Codes 2013 and 2051, and anything outside
        // 2000 to 2059, match no case and are dropped without any effect or log.
        switch (msg.what) {
            case 2000:
                msgNoWifiError(msg);
                break;
            case 2001:
                msgSilenceLogin(msg);
                break;
            case 2002:
                msgShouldOpenJkMode(msg);
                break;
            case 2003:
                msgDismissDialog(msg);
                break;
            case 2004:
                msgVersionCheck(msg);
                break;
            case 2005:
                msgGetSecurity(msg);
                break;
            case 2006:
                msgGetCurrentSystemWifiInfo(msg);
                break;
            case 2007:
                msgAfterRouterDiscover(msg);
                break;
            case 2008:
                msgAfterAccessRouterGateway(msg);
                break;
            case 2009:
                msgAfterConnectedDevicesCountInfoGet(msg);
                break;
            case 2010:
                msgAfterGetInstalledAppsCountInfo(msg);
                break;
            case 2011:
                msgAfterGetDevices(msg);
                break;
            case 2012:
                msgAfterGetBlackDevices(msg);
                break;
            case 2014:
                msgAfterGetAppStore(msg);
                break;
            case 2015:
                msgAfterGetPluginsInfo(msg);
                break;
            case 2016:
                msgAfterUninstallApp(msg);
                break;
            case 2017:
                msgAfterInstallApp(msg);
                break;
            case 2018:
                msgAfterRefreshInstallStep(msg);
                break;
            case 2019:
                msgAfterGetSinleApp(msg);
                break;
            case 2020:
                msgAfterFetchConfig(msg);
                break;
            case 2021:
                msgDismissExecuteLoading(msg);
                break;
            case 2022:
                msgAfterWanInfoGet(msg);
                break;
            case 2023:
                msgAfterApConnect(msg);
                break;
            case 2024:
                msgAfterApClientDisable(msg);
                break;
            case 2025:
                msgAfterApClientEnable(msg);
                break;
            case 2026:
                msgAfterApClientsInfoGet(msg);
                break;
            case 2027:
                msgAfterCurrentApClientInfoGet(msg);
                break;
            case 2028:
                msgAfterApClientStatusGet(msg);
                break;
            case 2029:
                msgAfterWanStaticInfoGet(msg);
                break;
            case 2030:
                msgAfterWanPppoeInfoGet(msg);
                break;
            case 2031:
                msgAfterWanDhcpInfoGet(msg);
                break;
            case 2032:
                msgAfterWanSetting(msg);
                break;
            case 2033:
                msgAfterWifiInfoGet(msg);
                break;
            case 2034:
                msgSoketTimeOutException(msg);
                break;
            case 2035:
                msgAfterRomVersionGet(msg);
                break;
            case 2036:
                msgAfterDownloadProgress(msg);
                break;
            case 2037:
                msgUpdateDownloadProgress(msg);
                break;
            case 2038:
                msgDownloadProgressException(msg);
                break;
            case 2039:
                msgDownloadStageUpdate(msg);
                break;
            case 2040:
                msgUpdateUpgradeProgress(msg);
                break;
            case 2041:
                msgAfterUpgradeProgress(msg);
                break;
            case 2042:
                msgUpgradeProgressException(msg);
                break;
            case 2043:
                msgUpgradeStageUpdate(msg);
                break;
            case 2044:
                msgOpUpgradeStatus(msg);
                break;
            case 2045:
                msgAfterFetchQosMethod(msg);
                break;
            case 2046:
                msgAfterFetchSmartQosState(msg);
                break;
            case 2047:
                msgAfterGraylistInfoGet(msg);
                break;
            case 2048:
                msgAfterPluginConfigSet(msg);
                break;
            case 2049:
                msgHideRouterFragmentLoading(msg);
                break;
            case 2050:
                msgAfterGetAppStoreStep2(msg);
                break;
            case 2052:
                notifyNoWifiInAppstoreFragment(msg);
                break;
            case 2053:
                msgAfterCheckAppConfigWhenAppInstalled(msg);
                break;
            case 2054:
                msgAfterCheckAppConfig(msg);
                break;
            case 2055:
                msgAfterRouterSearch(msg);
                break;
            case 2056:
                msgDismissLoadingOfVersionCheck(msg);
                break;
            case 2057:
                msgAfterConfigInstanceGet(msg);
                break;
            case 2058:
                msgAfterConfigInstanceSet(msg);
                break;
            case 2059:
                msgAfterConfigInstanceDel(msg);
                break;
        }
    }

    /**
     * Delete result for one configuration instance: only PluginMultiConfigSubPageActivity receives
     * the result string under "del_res". Any other context gets nothing, but the carried thread is
     * still interrupted.
     */
    private void msgAfterConfigInstanceDel(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                String delRes = (String) params.get("del_res");

                // The instanceof test also screens out a null context, because instanceof is false
                // for null.
                if (context instanceof PluginMultiConfigSubPageActivity) {
                    ((PluginMultiConfigSubPageActivity)context).afterConfigDel(delRes);
                }

                // The interrupt comes after the callback, so if the callback throws, the catch
                // below takes over and the thread is not interrupted. A missing "thread" entry
                // also makes this line throw a NullPointerException, which the same catch prints.
                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save result for a configuration instance, passed as the raw "response" string to whichever
     * of the two config screens sent the request. The screen decides success or failure, and a
     * null response is passed through unchanged.
     */
    private void msgAfterConfigInstanceSet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                String configSetRes = (String) params.get("response");


                // The two screen classes are tested in order, so a context that is neither
                // receives no callback.
                if (context instanceof PluginMultiConfigSubPageActivity) {
                    ((PluginMultiConfigSubPageActivity)context).afterConfigSet(configSetRes);
                } else if (context instanceof AddNewPluginConfigActivity) {
                    ((AddNewPluginConfigActivity)context).afterConfigSet(configSetRes);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetched configuration instance, passed as the raw string under "config_instance_res" to
     * PluginMultiConfigSubPageActivity.renderPage. That string is a different payload from the Map
     * that msgAfterFetchConfig hands to the other renderPage overloads.
     */
    private void msgAfterConfigInstanceGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                String configInstanceRes = (String) params.get("config_instance_res");


                if (context instanceof PluginMultiConfigSubPageActivity) {
                    ((PluginMultiConfigSubPageActivity)context).renderPage(configInstanceRes);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * obj is the Context itself rather than a map, and no thread is interrupted here. Only
     * OPVersionManagementActivity2 has its version-check loading dismissed.
     */
    private void msgDismissLoadingOfVersionCheck(Message msg) {
        try {
            if (msg.obj != null) {
                Context context = (Context) msg.obj;
                if (context instanceof OPVersionManagementActivity2) {
                    ((OPVersionManagementActivity2)context).dismissVersionCheckLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also takes a bare Context. Only MainActivity hides its router search loading, and other
     * contexts are ignored.
     */
    private void msgAfterRouterSearch(Message msg) {
        try {
            if (msg.obj != null) {
                Context context = (Context) msg.obj;
                if (context instanceof MainActivity) {
                    ((MainActivity) context).dismissRouterSearchLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of a configuration check for one app. A "sf" key sends the result to SessionFragment
     * together with the AppInfo; without that key, only AppDetailActivity gets the boolean.
     */
    private void msgAfterCheckAppConfig(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                // Unboxing into a primitive: a missing or null "config" entry throws a
                // NullPointerException here, before any callback or interrupt runs, and the outer
                // catch prints it.
                boolean config = (Boolean) params.get("config");
                AppInfo ai = (AppInfo) params.get("ai");

                // The key's presence, not its value, picks the fragment path; a key mapped to null
                // passes this test and then fails on the call.
                if (params.containsKey("sf")) {
                    SessionFragment fragment = (SessionFragment) params.get("sf");
                    fragment.afterCheckAppConfig(config, ai);
                } else {
                    if (context instanceof AppDetailActivity) {
                        ((AppDetailActivity) context).afterCheckAppConfig(config);
                    }
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as msgAfterCheckAppConfig but keyed on "fragment" and aimed at AppStoreFragment.
     * The fragment call does not receive an AppInfo, and the fallback is again AppDetailActivity.
     */
    private void msgAfterCheckAppConfigWhenAppInstalled(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                boolean config = (Boolean) params.get("config");

                // containsKey, not a null check, decides the route, so a sender that wants the
                // activity path must leave the "fragment" key out entirely.
                if (params.containsKey("fragment")) {
                    AppStoreFragment fragment = (AppStoreFragment) params.get("fragment");
                    fragment.afterCheckAppConfig(config);
                } else {
                    if (context instanceof AppDetailActivity) {
                        ((AppDetailActivity) context).afterCheckAppConfig(config);
                    }
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * obj is a bare Context. The alert itself is built by CommonUtil.showJKModeNotOpenAlert, and
     * no thread is involved.
     */
    private void msgShouldOpenJkMode(Message msg) {
        try {
            if (msg.obj != null) {
                Context context = (Context) msg.obj;
                CommonUtil.showJKModeNotOpenAlert(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Map-based but without a context: the fragment named under "fragment" shows its no-Wi-Fi
     * layer, and then the carried thread is interrupted.
     */
    private void notifyNoWifiInAppstoreFragment(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Thread thread = (Thread) params.get("thread");
                AppStoreFragment fragment = (AppStoreFragment) params.get("fragment");
                fragment.showNoWifiLayer();
                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment receives the thread object itself as well. The interrupt then follows, so
     * hideLoading runs before the thread is interrupted.
     */
    private void msgHideRouterFragmentLoading(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Thread thread = (Thread) params.get("thread");
                RouterFragment fragment = (RouterFragment) params.get("fragment");

                // If hideLoading throws, the interrupt on the next line is skipped and the catch
                // below prints the error.
                fragment.hideLoading(thread);
                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outcome of a plugin setting. A failure shows a failure toast and records a failure for
     * currentAction on the screen held in PluginMainActivity.PLUGIN_MAIN_CONTEXT. A success
     * records currentAction and data there, shows a success toast, and closes the sub-page once
     * that toast is dismissed.
     */
    private void msgAfterPluginConfigSet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                // final because the dismiss listener below captures context and uses it after this
                // method has returned.
                final Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                String currentAction = (String) params.get("currentAction");
                JSONObject data = (JSONObject) params.get("data");
                String response = (String) params.get("response");
                // This inner try exists so that the finally can interrupt the thread whatever
                // happens; this is the only handler that guarantees the interrupt.
                try {
                    // A null response counts as failure without any parsing.
                    if (response == null) {
                        // The failure toast is shown before the failure is recorded on the main
                        // plugin screen; that screen is reached through the static
                        // PLUGIN_MAIN_CONTEXT, not through this message's context.
                        CommonUtil.showCustomToast(context, false, context
                                .getResources().getString(R.string.tip_setting_failure));
                        // 失敗處理步驟
                        ((PluginMainActivity)PluginMainActivity.PLUGIN_MAIN_CONTEXT).addConfigSettingFailureMessage(currentAction);
                    } else {
                        try {
                            // JSONObject.getString coerces numbers, so a numeric code 0 compares
                            // equal to "0". Worked cases: {"code":"0"} and {"msg":"x"} with no
                            // code both succeed, while {"code":"3"} fails. A response that is not
                            // JSON throws a JSONException, which the catch below prints, and no
                            // toast appears.
                            JSONObject res = new JSONObject(response);
                            // 設定有可能失敗
                            if (res.has("code") && !res.getString("code").equals("0")) {
                                // Failure path for a parsed response whose code is present and not
                                // "0". It uses the same toast text and failure record as the
                                // null-response path.
                                CommonUtil.showCustomToast(context, false,
                                        context.getResources()
                                                .getString(R.string.tip_setting_failure));
                                // 失敗處理步驟
                                ((PluginMainActivity)PluginMainActivity.PLUGIN_MAIN_CONTEXT).addConfigSettingFailureMessage(currentAction);
                            } else {
                                // 成功
                                ((PluginMainActivity)PluginMainActivity.PLUGIN_MAIN_CONTEXT).addConfigSettingSuccessMessage(currentAction, data);
                                // showCustomToast returns the Dialog it shows, and that return
                                // value is what allows a dismiss listener to be attached.
                                Dialog dialog = CommonUtil
                                        .showCustomToast(
                                                context,
                                                true,
                                                context.getResources().getString(
                                                        R.string.tip_setting_success));

                                // Closing the sub-page waits for the success dialog to be
                                // dismissed instead of happening right away.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    // Runs later on the UI thread, outside every try in this
                                    // method. It casts context to PluginSubPageActivity, marks the
                                    // config as updated, then finishes that activity.
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        ((PluginSubPageActivity)context).setConfigUpdated(true);
                                        ((PluginSubPageActivity)context).finish();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Malformed JSON ends here, so neither a toast nor a success or
                            // failure record is produced.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Catches anything else thrown in the branches above, for example from the
                    // static PluginMainActivity cast, before the finally runs.
                    e.printStackTrace();
                } finally {
                    // Runs on success, failure and exception alike, so the carried thread is
                    // always interrupted once this block is reached.
                    thread.interrupt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gray-listed devices go under "devList" to SecurityServiceActivity only. The list is passed
     * as received, including null.
     */
    private void msgAfterGraylistInfoGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                List<DeviceInfo> devList = (List<DeviceInfo>)params.get("devList");

                if (context instanceof SecurityServiceActivity) {
                    ((SecurityServiceActivity)context).addGrayDevicesMessage(devList);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Smart QoS state goes to QosActivity as a boxed Boolean and is not unboxed here, so a null
     * state reaches the activity unchanged.
     */
    private void msgAfterFetchSmartQosState(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                // Kept boxed, unlike the "config" flags in the app-config handlers, so a missing
                // value does not throw here.
                Boolean state = (Boolean) params.get("state");

                if (context instanceof QosActivity) {
                    ((QosActivity)context).afterFetchSmartQosState(state);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The QoS mode string under "mode" goes to QosActivity.afterFetchQosMode. Other contexts are
     * skipped, and the thread is interrupted either way.
     */
    private void msgAfterFetchQosMethod(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                String mode = (String) params.get("mode");

                if (context instanceof QosActivity) {
                    ((QosActivity)context).afterFetchQosMode(mode);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole params map is passed on to whichever of the two OP version screens matches, so
     * those screens read their own keys from it. No thread is read or interrupted.
     */
    private void msgOpUpgradeStatus(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");

                if (context instanceof OPVersionManagementActivity) {
                    ((OPVersionManagementActivity)context).updateUpgradeStatus(params);
                } else if (context instanceof OPVersionManagementActivity2) {
                    ((OPVersionManagementActivity2)context).updateUpgradeStatus(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stage text for a running upgrade. There is no try/catch or null check, and msgObj must hold
     * a VersionManagementActivity under "context" and a non-null "stage", whose toString() becomes
     * the text.
     */
    private void msgUpgradeStageUpdate(Message msg) {
        LogUtil.debug(TAG, "message:UPGRADE_STAGE_UPDATE");
        // Clears the map the field referenced from the previous stage or exception message, then
        // replaces the reference with the current map.
        msgObj.clear();
        msgObj = (Map<String, Object>) msg.obj;
        ((VersionManagementActivity) msgObj.get("context")).updateUpgradeStage(msgObj.get(
                "stage").toString());
    }

    /**
     * Upgrade error: "errorMsg" is turned into text with toString() and passed to
     * upgradeProgressException. A missing key throws a NullPointerException, which nothing in this
     * method catches.
     */
    private void msgUpgradeProgressException(Message msg) {
        LogUtil.debug(TAG, "message:UPGRADE_PROGRESS_EXCEPTION");
        msgObj.clear();
        msgObj = (Map<String, Object>) msg.obj;
        ((VersionManagementActivity) msgObj.get("context"))
                .upgradeProgressException(msgObj.get("errorMsg").toString());
    }

    /**
     * Here obj is the VersionManagementActivity itself, not a map, and the call takes no argument.
     */
    private void msgAfterUpgradeProgress(Message msg) {
        LogUtil.debug(TAG, "message:AFTER_UPGRADE_PROGRESS");
        ((VersionManagementActivity) msg.obj).afterUpgradeProgress();
    }

    /**
     * The progress value travels in msg.arg1 as an int, so no map or boxing is needed. For
     * example, a sender setting arg1 = 40 reaches updateUpgradeProgress(40).
     */
    private void msgUpdateUpgradeProgress(Message msg) {
        LogUtil.debug(TAG, "message:UPDATE_UPGRADE_PROGRESS");
        ((VersionManagementActivity) msg.obj).updateUpgradeProgress(msg.arg1);
    }

    /**
     * Download counterpart of msgUpgradeStageUpdate: it has the same map shape and the same msgObj
     * handling, and it calls updateDownloadStage with the "stage" text.
     */
    private void msgDownloadStageUpdate(Message msg) {
        LogUtil.debug(TAG, "message:DOWNLOAD_STAGE_UPDATE");
        msgObj.clear();
        msgObj = (Map<String, Object>) msg.obj;
        ((VersionManagementActivity) msgObj.get("context")).updateDownloadStage(msgObj.get(
                "stage").toString());
    }

    /**
     * Download counterpart of msgUpgradeProgressException: "errorMsg" becomes text and goes to
     * downloadProgressException.
     */
    private void msgDownloadProgressException(Message msg) {
        LogUtil.debug(TAG, "message:DOWNLOAD_PROGRESS_EXCEPTION");
        msgObj.clear();
        msgObj = (Map<String, Object>) msg.obj;
        ((VersionManagementActivity) msgObj.get("context"))
                .downloadProgressException(msgObj.get("errorMsg").toString());
    }

    /**
     * Download progress also rides in arg1, with obj being the activity itself.
     */
    private void msgUpdateDownloadProgress(Message msg) {
        LogUtil.debug(TAG, "message:UPDATE_DOWNLOAD_PROGRESS");
        ((VersionManagementActivity) msg.obj).updateDownloadProgress(msg.arg1);
    }

    /**
     * Signals the end of the download to the activity in obj; no other data is read.
     */
    private void msgAfterDownloadProgress(Message msg) {
        LogUtil.debug(TAG, "message:AFTER_DOWNLOAD_PROGRESS");
        ((VersionManagementActivity) msg.obj).afterDownloadProgress();
    }

    /**
     * The ROM version reply is parsed as JSON, and only its "version1" field is shown, on
     * whichever of the three version screens matches. A reply without "version1" or a null res
     * changes nothing on screen but still interrupts the thread.
     */
    private void msgAfterRomVersionGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                String res = (String) params.get("res");

                // Null skips parsing but still reaches the interrupt below; a non-JSON res throws,
                // and then the interrupt is skipped.
                if (res != null) {
                    JSONObject data = new JSONObject(res);

                    // The field must be present; the same getString call is repeated in each
                    // branch, so the value is read only for the matching screen.
                    if (data.has("version1")) {
                        if (context instanceof VersionManagementActivity) {
                            ((VersionManagementActivity) context).updateVersionTip(data
                                    .getString("version1"));
                        } else if (context instanceof OPVersionManagementActivity) {
                            ((OPVersionManagementActivity) context).updateVersionTip(data
                                    .getString("version1"));
                        } else if (context instanceof OPVersionManagementActivity2) {
                            ((OPVersionManagementActivity2) context).updateVersionTip(data
                                    .getString("version1"));
                        }
                    }

                }
                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Socket-timeout notice for VersionManagementActivity only. obj is a bare Context, and there
     * is no try/catch here.
     */
    private void msgSoketTimeOutException(Message msg) {
        if (msg.obj != null) {
            Context context = (Context) msg.obj;

            if (context instanceof VersionManagementActivity) {
                ((VersionManagementActivity) context).showSocketTimeoutException();
            }
        }
    }

    /**
     * The "data" map holds the 2.4 GHz info under "2g" and the 5 GHz info under "5g". Either may
     * be absent, in which case null is passed. RouterStatusActivity queues both as a message,
     * while WifiBasicSettingActivity shows them.
     */
    private void msgAfterWifiInfoGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                Map<String, Object> data = (Map<String, Object>) params.get("data");

                // A null data map skips both screens but does not skip the interrupt.
                if (data != null) {
                    WifiInfo2G info2G = (WifiInfo2G) data.get("2g");
                    WifiInfo5G info5G = (WifiInfo5G) data.get("5g");

                    if (context instanceof RouterStatusActivity) {
                        ((RouterStatusActivity) context).addWifiMessage(info2G, info5G);
                    } else if (context instanceof WifiBasicSettingActivity) {
                        ((WifiBasicSettingActivity) context).showWifiInfo(info2G, info5G);
                    }
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of saving WAN settings. Outcomes are always reported to
     * RouterStatusActivity.ROUTER_STATUS_CONTEXT, which may differ from the context that shows the
     * toast. On success the sending activity is finished one second later.
     */
    private void msgAfterWanSetting(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                // final because the delayed Runnable below finishes this activity after the method
                // has returned.
                final Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                String result = (String) params.get("response");
                Map<String, String> wanInfo = (Map<String, String>) params.get("wanInfo");
                Map<String, String> customDnsMap = (Map<String, String>) params.get("customDnsMap");
                // Cast from a static field instead of from the message. If that field is null, the
                // calls on rsa below throw a NullPointerException, which the outer catch prints,
                // and the thread is not interrupted.
                RouterStatusActivity rsa = (RouterStatusActivity) RouterStatusActivity.ROUTER_STATUS_CONTEXT;
                // A null response counts as failure without any parsing.
                if (result == null) {
                    CommonUtil.showCustomToast(context, false, context.getResources()
                            .getString(R.string.tip_setting_failure));
                    rsa.addEditWanInfoResultFailureMessage();
                } else {
                    // A non-JSON result throws a JSONException here, so no toast is shown and the
                    // thread is not interrupted.
                    JSONObject response = new JSONObject(result);

                    // 設定有可能失敗
                    if (response.has("code") && !response.getString("code").equals("0")) {
                        // Failure text joins the localized failure string and the server's "msg"
                        // with a full-width colon, for example "<failure text>：bad password". If
                        // "msg" is missing, getString throws before the toast and the failure
                        // record.
                        CommonUtil
                                .showCustomToast(
                                        context,
                                        false,
                                        String.format(
                                                "%s：%s",
                                                context.getResources().getString(
                                                        R.string.tip_setting_failure),
                                                response.getString("msg")));
                        rsa.addEditWanInfoResultFailureMessage();
                    } else {
                        CommonUtil.showCustomToast(context, true, context.getResources()
                                .getString(R.string.tip_setting_success));
                        rsa.addEditWanInfoResultSuccessMessage(wanInfo, customDnsMap);
                        // Waits 1000 ms before finishing the sending activity. The Runnable is
                        // posted to this same handler, so it runs on the looper thread.
                        MessageCenter.getInstance().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ((Activity)context).finish();
                            }
                        }, 1000);
                    }
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DHCP WAN details are shown through the same displayWanInfo as the static and PPPoE variants,
     * so the three codes differ only in which request produced the MatrixWanInfo.
     */
    private void msgAfterWanDhcpInfoGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                MatrixWanInfo wanInfo = (MatrixWanInfo) params.get("wanInfo");

                if (context instanceof WanSettingActivity) {
                    ((WanSettingActivity) context).displayWanInfo(wanInfo);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PPPoE variant: it has the same map keys and the same single target as the DHCP and static
     * handlers.
     */
    private void msgAfterWanPppoeInfoGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                MatrixWanInfo wanInfo = (MatrixWanInfo) params.get("wanInfo");

                if (context instanceof WanSettingActivity) {
                    ((WanSettingActivity) context).displayWanInfo(wanInfo);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static-address variant: "wanInfo" goes to WanSettingActivity.displayWanInfo, and any other
     * context gets nothing.
     */
    private void msgAfterWanStaticInfoGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                MatrixWanInfo wanInfo = (MatrixWanInfo) params.get("wanInfo");

                if (context instanceof WanSettingActivity) {
                    ((WanSettingActivity) context).displayWanInfo(wanInfo);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AP client status as a boxed Integer under "status"; it is passed on without unboxing, so
     * null is allowed through.
     */
    private void msgAfterApClientStatusGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                Integer status = (Integer) params.get("status");

                if (context instanceof WanSettingActivity) {
                    ((WanSettingActivity) context).updateApStatus(status);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current AP client details under "currentInfo" go to
     * WanSettingActivity.updateCurrentApInfo.
     */
    private void msgAfterCurrentApClientInfoGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                CurrentApClientInfo info = (CurrentApClientInfo) params.get("currentInfo");

                if (context instanceof WanSettingActivity) {
                    ((WanSettingActivity) context).updateCurrentApInfo(info);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Survey results under "infoList" go to WanSettingActivity.updateApList; an empty or null list
     * is forwarded as is.
     */
    private void msgAfterApClientsInfoGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                List<APSurvyItemInfo> infoList = (List<APSurvyItemInfo>) params.get("infoList");

                if (context instanceof WanSettingActivity) {
                    ((WanSettingActivity) context).updateApList(infoList);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result code of enabling the AP client; WanSettingActivity.enableApStatus interprets it.
     */
    private void msgAfterApClientEnable(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                Integer code = (Integer) params.get("code");

                if (context instanceof WanSettingActivity) {
                    ((WanSettingActivity) context).enableApStatus(code);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result code of disabling the AP client, passed to disableApStatus.
     */
    private void msgAfterApClientDisable(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                Integer code = (Integer) params.get("code");

                if (context instanceof WanSettingActivity) {
                    ((WanSettingActivity) context).disableApStatus(code);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After an attempt to join an access point, WanSettingActivity receives the code together with
     * a CurrentApClientInfo. That info is built only on success and is otherwise null.
     */
    private void msgAfterApConnect(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                Integer code = (Integer) params.get("code");
                Map<String, Object> post = (Map<String, Object>) params.get("post");

                if (context instanceof WanSettingActivity) {
                    CurrentApClientInfo currentAp = null;

                    // Unboxes code, so a null code throws a NullPointerException here. Code 0
                    // alone counts as success; for example, code 0 with connectionInfo
                    // {"ssid":"Home"} yields an info whose SSID is "Home".
                    if (code == 0) {
                        currentAp = new CurrentApClientInfo();
                        currentAp.setSsid(((JSONObject) post.get("connectionInfo")).getString("ssid"));
                    }

                    ((WanSettingActivity) context).afterConnectToAp(code, currentAp);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WAN info goes to WanSettingActivity.displayWanInfo or to RouterStatusActivity.addWanMessage.
     */
    private void msgAfterWanInfoGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                MatrixWanInfo wanInfo = (MatrixWanInfo) params.get("wanInfo");

                if (context instanceof WanSettingActivity) {
                    ((WanSettingActivity) context).displayWanInfo(wanInfo);
                }

                // A separate if, not an else-if, so each class check is made independently of the
                // one above.
                if (context instanceof RouterStatusActivity) {
                    ((RouterStatusActivity) context).addWanMessage(wanInfo);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the execute loading of one of four screens. obj is the Context itself, there is no
     * try/catch, and getMenu or getPopMenu must return a non-null object.
     */
    private void msgDismissExecuteLoading(Message msg) {
        if (msg.obj != null) {
            Context context = (Context) msg.obj;

            // The first three screens only hide their menu's loading layout. StateServiceActivity
            // also shows its actions container again, so both views are switched together.
            if (context instanceof RouterStatusActivity) {
                ((RouterStatusActivity) context).getMenu().getLoadingLayout()
                        .setVisibility(View.GONE);
            } else if (context instanceof SecurityServiceActivity) {
                ((SecurityServiceActivity) context).getMenu().getLoadingLayout()
                        .setVisibility(View.GONE);
            } else if (context instanceof PluginMainActivity) {
                ((PluginMainActivity) context).getMenu().getLoadingLayout().setVisibility(View.GONE);
            } else if (context instanceof StateServiceActivity) {
                ((StateServiceActivity) context).getPopMenu().getExecuteLoading().setVisibility(View.GONE);
                ((StateServiceActivity) context).getPopMenu().getActionsContainer().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes the fetched config map to the first matching screen. InstalledAppDetailActivity uses
     * it to decide on its session button, while the two plugin screens render from it.
     */
    private void msgAfterFetchConfig(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                Map<String, Object> config = (Map<String, Object>) params.get("config");

                if (context instanceof InstalledAppDetailActivity) {
                    ((InstalledAppDetailActivity) context).shouldShowSessionButton(config);
                } else if (context instanceof PluginMainActivity) {
                    ((PluginMainActivity)context).renderPage(config);
                } else if (context instanceof PluginMultiConfigActivity) {
                    ((PluginMultiConfigActivity)context).renderPage(config);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single app record under "app" is passed to InstalledAppDetailActivity, which checks
     * whether an upgrade is needed.
     */
    private void msgAfterGetSinleApp(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                AppInfo plugin = (AppInfo) params.get("app");

                if (context instanceof InstalledAppDetailActivity) {
                    ((InstalledAppDetailActivity) context).checkNeedUpgrade(plugin);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Install step update. It reads no "thread" and interrupts nothing, unlike the install result
     * handler. The "state" entry may be an Integer or a numeric String, because it is converted
     * through toString and Integer.valueOf.
     */
    private void msgAfterRefreshInstallStep(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                // 0: install failed, 1: install succeeded
                int state = Integer.valueOf(params.get("state").toString());
                // Failure details for the failure step; a success call does not use this map.
                Map<String, Object> data = (Map<String, Object>) params.get("data");
                Context context = (Context) params.get("context");

                // The fragment route wins whenever the key exists; otherwise the context's class
                // picks one of two detail screens.
                if (params.containsKey("fragment")) {
                    AppStoreFragment fragment = (AppStoreFragment) params.get("fragment");

                    // States other than 0 and 1 match neither branch and are ignored. A
                    // non-numeric state throws a NumberFormatException above, which the catch
                    // prints.
                    if (state == 0) {
                        fragment.refreshInstallFailureStep(data);
                    } else if (state == 1) {
                        fragment.refreshInstallSuccessStep();
                    }
                } else {
                    // AppDetailActivity is checked before InstalledAppDetailActivity; any other
                    // context gets no update.
                    if (context instanceof AppDetailActivity) {
                        if (state == 0) {
                            ((AppDetailActivity) context).refreshInstallFailureStep(data);
                        } else if (state == 1) {
                            ((AppDetailActivity) context).refreshInstallSuccessStep();
                        }
                    } else if (context instanceof InstalledAppDetailActivity) {
                        // Same 0/1 split as above, applied to the installed-app detail screen.
                        if (state == 0) {
                            ((InstalledAppDetailActivity) context).refreshInstallFailureStep(data);
                        } else if (state == 1) {
                            ((InstalledAppDetailActivity) context).refreshInstallSuccessStep();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The install response map is handed to the screen or fragment that started listening for
     * install status, which then follows the install steps.
     */
    private void msgAfterInstallApp(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                Map<String, Object> response = (Map<String, Object>) params.get("response");

                // A "fragment" key routes the response to AppStoreFragment; otherwise one of the
                // two detail activities receives it.
                if (params.containsKey("fragment")) {
                    AppStoreFragment fragment = (AppStoreFragment) params.get("fragment");
                    // The fragment receives only the response and not the context.
                    fragment.listenAppInstallStatus(response);
                } else {
                    if (context instanceof AppDetailActivity) {
                        ((AppDetailActivity) context).listenAppInstallStatus(response);
                    } else if (context instanceof InstalledAppDetailActivity) {
                        ((InstalledAppDetailActivity) context).listenAppInstallStatus(response);
                    }
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * InstalledAppsActivity also receives the AppInfo so it knows which list entry the response
     * concerns, while the detail screen gets the response alone.
     */
    private void msgAfterUninstallApp(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                AppInfo app = (AppInfo) params.get("app");
                Map<String, Object> response = (Map<String, Object>) params.get("response");

                if (context instanceof InstalledAppsActivity) {
                    ((InstalledAppsActivity) context).listenAppUninstallStatus(response, app);
                } else if (context instanceof InstalledAppDetailActivity) {
                    ((InstalledAppDetailActivity) context).listenAppUninstallStatus(response);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installed plugins go either to SessionFragment, when "sf" is present, or to
     * InstalledAppsActivity.showApps.
     */
    private void msgAfterGetPluginsInfo(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                List<AppInfo> plugins = (List<AppInfo>) params.get("plugins");

                // Same key-presence rule as in msgAfterCheckAppConfig: the key alone decides the
                // route, even if its value is null.
                if (params.containsKey("sf")) {
                    SessionFragment sf = (SessionFragment) params.get("sf");
                    sf.afterFetchInstalledApps(plugins);
                } else {
                    if (context instanceof InstalledAppsActivity) {
                        ((InstalledAppsActivity) context).showApps(plugins);
                    }
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First stage of filling the app store: the fragment under "fragment" receives the app list
     * through showAppsStep1. No context is read.
     */
    private void msgAfterGetAppStore(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Thread thread = (Thread) params.get("thread");
                AppStoreFragment fragment = (AppStoreFragment) params.get("fragment");
                List<AppInfo> apps = (List<AppInfo>) params.get("apps");

                fragment.showAppsStep1(apps);

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second stage, sent with what 2050: the fragment receives the app list together with how many
     * of them need upgrading.
     */
    private void msgAfterGetAppStoreStep2(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Thread thread = (Thread) params.get("thread");
                AppStoreFragment fragment = (AppStoreFragment) params.get("fragment");
                List<AppInfo> apps = (List<AppInfo>) params.get("apps");
                // Unboxed: a missing count throws a NullPointerException here, before the fragment
                // call and the interrupt.
                int needUpgradeCount = (Integer) params.get("needUpgradeCount");

                fragment.showAppsStep2(apps, needUpgradeCount);

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The blocked-devices list goes to ConnectedDevicesActivity, which uses the same showDevices
     * as for connected devices, or to SecurityServiceActivity as a queued message.
     */
    private void msgAfterGetBlackDevices(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Thread thread = (Thread) params.get("thread");
                Context context = (Context) params.get("context");
                List<DeviceInfo> infoList = (List<DeviceInfo>) params.get("devices");

                if (context instanceof ConnectedDevicesActivity) {
                    ((ConnectedDevicesActivity) context).showDevices(infoList);
                } else if (context instanceof SecurityServiceActivity) {
                    ((SecurityServiceActivity)context).addBlackDevicesMessage(infoList);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The connected-devices list goes to ConnectedDevicesActivity.showDevices or to
     * RouterStatusActivity as a queued message.
     */
    private void msgAfterGetDevices(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Thread thread = (Thread) params.get("thread");
                Context context = (Context) params.get("context");
                List<DeviceInfo> infoList = (List<DeviceInfo>) params.get("devices");

                if (context instanceof ConnectedDevicesActivity) {
                    ((ConnectedDevicesActivity) context).showDevices(infoList);
                } else if (context instanceof RouterStatusActivity) {
                    ((RouterStatusActivity)context).addDeviceMessage(infoList);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The installed-app count under "count" is unboxed to an int and shown on the router fragment.
     * A missing count throws a NullPointerException before the refresh.
     */
    private void msgAfterGetInstalledAppsCountInfo(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Thread thread = (Thread) params.get("thread");
                int count = (Integer) params.get("count");
                RouterFragment fragment = (RouterFragment) params.get("fragment");

                fragment.refreshInstalledAppsCount(count);

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The connected-device count is unboxed the same way and passed to
     * refreshConnectedDevicesCount on the router fragment.
     */
    private void msgAfterConnectedDevicesCountInfoGet(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Thread thread = (Thread) params.get("thread");
                int count = (Integer) params.get("count");
                RouterFragment fragment = (RouterFragment) params.get("fragment");

                fragment.refreshConnectedDevicesCount(count);

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Security check result: when state is true, CommonUtil.addFcwService runs before MainActivity
     * receives the state. A null state throws a NullPointerException at the test, so neither step
     * runs.
     */
    private void msgGetSecurity(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Boolean state = (Boolean) params.get("state");
                Thread thread = (Thread) params.get("thread");

                // This call is made for any context, not only MainActivity.
                if (state) {
                    CommonUtil.addFcwService(context);
                }

                if (context instanceof MainActivity) {
                    ((MainActivity) context).afterSecurityNetworkCheck(state);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the stored router whose MAC matches CommonUtil.getBssid for this context, then runs
     * CommonUtil.silenceLogin with that router. Errors are both printed and logged in full through
     * LogUtil.
     */
    private void msgSilenceLogin(Message msg) {
        if (msg.obj != null) {
            try {
                Context context = (Context) msg.obj;
                // A lookup that finds nothing may give a null router; what silenceLogin does with
                // null depends on CommonUtil.
                ModouRouter router = ModouRouterTable.findRouterByMac(CommonUtil.getBssid(context));
                CommonUtil.silenceLogin(context, router);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
            }
        }
    }

    /**
     * Decides whether the router gateway was reachable from the response text, for MainActivity
     * only.
     */
    private void msgAfterAccessRouterGateway(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");
                String res = (String) params.get("res");

                if (context instanceof MainActivity) {
                    // An empty or null res gives no callback at all. Otherwise the result is
                    // reachable only if the text contains neither "refused" nor "resolve": for
                    // example "Connection refused" gives false, while "<html>" gives true.
                    if (!TextUtils.isEmpty(res)) {
                        ((MainActivity) context).afterAccessRouterGateway(res.indexOf("refused") < 0 &&
                                res.indexOf("resolve") < 0);
                    }
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A signal with no payload: MainActivity is told that router discovery finished, and then the
     * thread is interrupted.
     */
    private void msgAfterRouterDiscover(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Thread thread = (Thread) params.get("thread");

                if (context instanceof MainActivity) {
                    ((MainActivity) context).afterRouterDiscover();
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current system Wi-Fi details, as a string map under "info", go to MainActivity.
     */
    private void msgGetCurrentSystemWifiInfo(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                Map<String, String> info = (Map<String, String>) params.get("info");
                Thread thread = (Thread) params.get("thread");

                if (context instanceof MainActivity) {
                    ((MainActivity) context).afterCurrentSystemWifiInfoGet(info);
                }

                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the version-check response, the context and the "type" code to
     * CommonUtil.versionCheck, which handles them. The thread is read only after that call, so it
     * is not interrupted if versionCheck throws.
     */
    private void msgVersionCheck(Message msg) {
        try {
            if (msg.obj != null) {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                Context context = (Context) params.get("context");
                String res = (String) params.get("res");
                Integer type = (Integer) params.get("type");

                CommonUtil.versionCheck(res, context, type);

                // Taken from the map only here; a missing "thread" entry throws at the interrupt,
                // and the catch below prints it.
                Thread thread = (Thread) params.get("thread");
                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null obj is passed on as null instead of being cast; what happens with null is up to
     * CommonUtil.dismissDialog.
     */
    private void msgDismissDialog(Message msg) {
        CommonUtil.dismissDialog(msg.obj == null ? null : (Dialog) msg.obj);
    }

    /**
     * obj is a bare Context; the alert is built by CommonUtil.showNoWifiAlert, and a null obj does
     * nothing.
     */
    private void msgNoWifiError(Message msg) {
        if (msg.obj != null) {
            Context context = (Context) msg.obj;
            CommonUtil.showNoWifiAlert(context);
        }
    }
}
