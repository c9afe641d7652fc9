/*
 * Lists store apps for a Matrix router and installs apps on it, all through background threads
 * that call back into this fragment. The list loads in two steps: startAppStroreStep1 starts a
 * fetch that ends in showAppsStep1, which, when the stored router record has a nonzero state,
 * starts a second fetch that ends in showAppsStep2 with a sorted list and an upgrade count.
 * doDownload starts an install request whose reply reaches listenAppInstallStatus; if accepted, a
 * polling thread queries the router's install status until it reports success or failure. Each
 * poll result is posted to MessageCenter, and currentOperationed carries the app being installed
 * across these callbacks.
 */
package com.gallarel.luyoubao.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.adapter.AppStoreListAdapter;
import com.gallarel.luyoubao.background.CheckAppConfigAfterInstallThread;
import com.gallarel.luyoubao.background.MatrixAppStoreGetStep2Thread;
import com.gallarel.luyoubao.background.MatrixAppStoreGetThread;
import com.gallarel.luyoubao.background.MatrixInstallAppThread;
import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.ComparatorAppState;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

@EFragment(R.layout.fragment_app_store)
public class AppStoreFragment extends Fragment {
    private static final String TAG = "AppStoreFragment";
    /**
     * Cast to MainActivity in onAttach, because showAppsStep2 needs its upgrade-count badge view.
     */
    private MainActivity act;
    @ViewById(R.id.none_matrix_panel)
    TextView noneMatrixPanel;
    @ViewById(R.id.app_list)
    ListView appList;
    private AppStoreListAdapter adapter;
    /**
     * Primary key of the router record that showAppsStep1 looks up with DataSupport.find, and that
     * afterCheckAppConfig passes to initRouterService.
     */
    private int router;
    @ViewById(R.id.apps_access_error)
    LinearLayout appsAccessError;
    /**
     * Loading dialog of the current install, shown in doDownload and dismissed by the polling
     * thread or by the result steps.
     */
    private Dialog dialog;
    /**
     * Volatile because the UI thread and the polling thread both write it; setting it false makes
     * the poll loop exit after its current iteration.
     */
    private volatile boolean circleCheck = true;
    private Thread installStatusThread;
    /**
     * App of the install in progress; failure paths set it to null, while success keeps it for the
     * post-install configuration check.
     */
    private AppInfo currentOperationed;

    public int getRouter() {
        return router;
    }

    public void setRouter(int router) {
        this.router = router;
    }

    @Override
    public void onAttach(Activity activity) {
        act = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        // The interrupt also wakes the poller from its 50 ms sleep, and the catch there re-sets
        // the interrupt flag, so the loop ends promptly.
        circleCheck = false;
        if (installStatusThread != null) {
            installStatusThread.interrupt();
        }
        super.onDestroy();
    }

    @Click(R.id.refresh)
    void doRefresh() {
        // Hides the error layer before retrying, so a new failure can show it again through
        // showNoWifiLayer.
        if (appsAccessError.getVisibility() == View.VISIBLE) {
            appsAccessError.setVisibility(View.GONE);
        }
        startAppStroreStep1();
    }

    @AfterViews
    void initData() {
        try {
            // Non-Matrix routers only get the placeholder panel and start no fetch; any exception
            // here, including from the type lookup, is printed and swallowed.
            if (!CommonUtil.getRouterType(act).equals(RouterType.TYPE_MATRIX)) {
                noneMatrixPanel.setVisibility(View.VISIBLE);
            } else {
                noneMatrixPanel.setVisibility(View.GONE);
                appsAccessError.setVisibility(View.GONE);
                startAppStroreStep1();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAppStroreStep1() {
        MatrixAppStoreGetThread task = new MatrixAppStoreGetThread(act);
        // The loading dialog is handed to the task, which is expected to dismiss it when the fetch
        // ends.
        task.setDialog(CommonUtil.showCircleoading(
                act, act.getResources().getString(R.string.circle_loading_text)
        ));
        task.setFragment(this);
        task.start();
    }

    public void showAppsStep1(List<AppInfo> apps) {
        try {
            // The adapter is created once and bound to the list; later calls only swap its data
            // and notify, which keeps the list's scroll position.
            if (adapter == null) {
                adapter = new AppStoreListAdapter(act);
                adapter.setApps(apps);
                adapter.setFragment(this);
                appList.setAdapter(adapter);
            } else {
                adapter.setApps(apps);
                adapter.notifyDataSetChanged();
            }

            ModouRouter mr = DataSupport.find(ModouRouter.class, router);
            // Step 2 runs only when a record exists for this router id and its state is nonzero;
            // otherwise the step-1 list stays as it is.
            if (mr != null && !(mr.getState() == 0)) {
                MatrixAppStoreGetStep2Thread task = new MatrixAppStoreGetStep2Thread(act);
                task.setFragment(this);
                task.setOldApps(apps);
                task.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAppsStep2(List<AppInfo> apps, int needUpgradeCount) {
        try {

            // Sorts the given list in place, so the caller's list is reordered as well.
            Collections.sort(apps, new ComparatorAppState());

            if (adapter == null) {
                adapter = new AppStoreListAdapter(act);
                adapter.setApps(apps);
                adapter.setFragment(this);
                appList.setAdapter(adapter);
            } else {
                adapter.setApps(apps);
                adapter.notifyDataSetChanged();
            }
            // A count of zero hides the badge but keeps its layout space (INVISIBLE); any other
            // value shows it as plain digits.
            if (needUpgradeCount == 0) {
                act.getNeedUpgradeAppCount().setVisibility(View.INVISIBLE);
            } else {
                act.getNeedUpgradeAppCount().setVisibility(View.VISIBLE);
                act.getNeedUpgradeAppCount().setText(String.valueOf(needUpgradeCount));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doUpgrade(AppInfo info) {
        // An upgrade is the same install request as a download, only with a different loading
        // label.
        doDownload(info, "更新中");
    }

    public void doDownload(AppInfo info, String loading) {
        // Stored before the request starts, so every later callback can see which app is being
        // installed.
        currentOperationed = info;
        MatrixInstallAppThread task = new MatrixInstallAppThread(act);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", info.getName());
        task.setPost(params);
        dialog = CommonUtil.showNormalLoading(act, loading);
        task.setDialog(dialog);
        task.setFragment(this);
        task.start();
    }

    public void listenAppInstallStatus(Map<String, Object> result) {
        // An empty or null reply and a nonzero code both end the same way: dismiss the dialog,
        // show the failure toast and forget the app.
        if (result == null || result.isEmpty()) {
            CommonUtil.sendDismissDialogMessage(dialog);
            CommonUtil.showCustomToast(act, false, getResources().getString(R.string.failure_plugin_install));
            currentOperationed = null;
        } else {
            int code = Integer.valueOf(result.get("code").toString());
            if (code != 0) {
                CommonUtil.sendDismissDialogMessage(dialog);
                CommonUtil.showCustomToast(act, false, getResources().getString(R.string.failure_plugin_install));
                currentOperationed = null;
            } else {
                // 状态监测线程
                circleCheck = true;
                // One map is shared by all polls and overwritten each time, so a failure or
                // success call receives the latest code and message.
                final Map<String, Object> response = new HashMap<String, Object>();
                installStatusThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (circleCheck && !Thread.currentThread().isInterrupted()) {
                            try {
                                Map<String, String> headerMap = new HashMap<String, String>();
                                headerMap.put("Cookie", CommonUtil.getCookie(act));
                                // Polls the router at its current IP, using the id from the
                                // accepted install reply.
                                String url = String.format(
                                        "http://%s/api/plugin/plugin_install_status?id=%s",
                                        CommonUtil.getRouterIp(act), result.get("id")
                                );
                                Map<String, String> headerMap1 = new HashMap<String, String>();
                                headerMap1.put("Cookie", CommonUtil.getCookie(act));
                                String res = InternetUtil.doGet(act, url, headerMap1, null);
                                // A null body or a reply without a code changes nothing; the loop
                                // just sleeps and polls again.
                                if (res != null) {
                                    JSONObject data = new JSONObject(res);
                                    if (data.has("code")) {
                                        int code = data.getInt("code");
                                        LogUtil.debug(TAG, "install code:" + code + ",msg:" + data.getString("msg"));
                                        response.put("code", code);
                                        response.put("msg", data.getString("msg"));
                                        // The listed codes end the install as a failure and 0 ends
                                        // it as a success; both set circleCheck false. Any other
                                        // code is posted as progress with state -1, and polling
                                        // goes on.
                                        switch (code) {
                                            case -2:
                                            case -1:
                                            case 10:
                                            case 101:
                                            case 901:
                                            case 902:
                                            case 903:
                                            case 904:
                                            case 905:
                                            case 906:
                                            case 907:
                                            case 908:
                                                installedFailure(response);
                                                break;
                                            case 0:
                                                sucessfullyInstalled(response);
                                                break;
                                            default:
                                                listenStep(response, -1);
                                                break;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NoneLoginException e) {
                                e.printStackTrace();
                                // Logs in silently so that the next poll, 50 ms later, can use a
                                // fresh cookie.
                                CommonUtil.doSlenceLogin(act);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NoneWifiErrorException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // In finally so that every iteration waits 50 ms, even after
                                    // an exception, which limits the polling rate.
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // Restores the interrupt flag cleared by sleep, so the while
                                    // condition sees it and the loop stops.
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    }
                });
                installStatusThread.start();
            }
        }
    }

    /**
     * Packs the state (1 success, 0 failure, -1 progress), the reply, this fragment and the
     * context into one map, and puts the message at the front of MessageCenter's queue under what
     * 2018.
     */
    private void listenStep(Map<String, Object> result, int state) {
        try {
            Message msg = MessageCenter.getInstance().obtainMessage();
            msg.what = 2018;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("state", state);
            data.put("data", result);
            data.put("fragment", this);
            data.put("context", act);

            msg.obj = data;
            MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears currentOperationed, unlike sucessfullyInstalled, because a failed install needs no
     * configuration check.
     */
    private void installedFailure(Map<String, Object> result) {
        circleCheck = false;
        currentOperationed = null;
        CommonUtil.sendDismissDialogMessage(dialog);
        listenStep(result, 0);
    }

    private void sucessfullyInstalled(Map<String, Object> result) {
        circleCheck = false;
        CommonUtil.sendDismissDialogMessage(dialog);
        listenStep(result, 1);
    }

    /**
     * Shows a success toast and waits for it to close. Apps whose id is empty then go through
     * CheckAppConfigAfterInstallThread with their package_id, which ends in afterCheckAppConfig;
     * all others are forgotten and the list reloads.
     */
    public void refreshInstallSuccessStep() {
        Dialog dialog = CommonUtil.showCustomToast(act, true, "安装成功");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (currentOperationed != null && TextUtils.isEmpty(currentOperationed.getId())) {
                    CheckAppConfigAfterInstallThread task = new CheckAppConfigAfterInstallThread(act);
                    task.setDialog(CommonUtil.showNormalLoading(act, "应用初始化中"));
                    task.setPackageId(currentOperationed.getPackage_id());
                    task.setFragment(AppStoreFragment.this);
                    task.start();
                } else {
                    currentOperationed = null;
                    initData();
                }
            }
        });
    }

    public void refreshInstallFailureStep(Map<String, Object> data) {
        CommonUtil.sendDismissDialogMessage(AppStoreFragment.this.dialog);
        // Shows the router's own message from the last poll, taken from the "msg" entry.
        CommonUtil.showCustomToast(act, false, data.get("msg").toString());
    }

    public void showNoWifiLayer() {
        if (appsAccessError.getVisibility() != View.VISIBLE) {
            appsAccessError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the router service only when the check reports a configuration; in every case it
     * forgets the app and reloads the store.
     */
    public void afterCheckAppConfig(boolean config) {
        if (config) {
            CommonUtil.initRouterService(router, currentOperationed);
        }
        currentOperationed = null;
        initData();
    }
}
