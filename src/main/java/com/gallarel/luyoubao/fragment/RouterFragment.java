/*
 * Shows the details of one stored router, identified by the id given through setRouter, where 0
 * shows a "no router" layer instead. Once views are bound, the record is read from
 * ModouRouterTable into text fields. Only for state 1 does it start threads for the
 * connected-device and installed-app counts, which report back through the refresh methods and
 * hideLoading. Click handlers open detail, rename and Wi-Fi settings screens, passing the router
 * id as an extra.
 */
package com.gallarel.luyoubao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallarel.luyoubao.ConnectedDevicesActivity_;
import com.gallarel.luyoubao.EditRouterNameActivity_;
import com.gallarel.luyoubao.InstalledAppsActivity_;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.WifiBasicSettingActivity_;
import com.gallarel.luyoubao.background.ConnectedDevicesCountThread;
import com.gallarel.luyoubao.background.InstalledAppsCountInfoGetThread;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.widget.CircleLoadingWidget;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_router)
public class RouterFragment extends Fragment {
    private static final String TAG = "RouterFragment";
    private Activity act;
    @ViewById(R.id.router_name)
    TextView routerName;
    @ViewById(R.id.router_name_2)
    TextView routerName2;
    @ViewById(R.id.ssid)
    TextView ssid;
    @ViewById(R.id.ssid_2)
    TextView ssid2;
    @ViewById(R.id.mac)
    TextView mac;
    @ViewById(R.id.mac_5g)
    TextView mac5g;
    @ViewById(R.id.rom_version)
    TextView romVersion;
    @ViewById(R.id.hardware_version)
    TextView hardwareVersion;
    @ViewById(R.id.none_router_layer)
    TextView noneRouterLayer;
    @ViewById(R.id.device_fragment_body)
    ScrollView body;
    /**
     * Must be set before views are bound, since init reads it once; 0 means no router.
     */
    private int router;
    /**
     * Loaded by initBaseData; null until then, and null when no record matches the id.
     */
    private ModouRouter mr;
    @ViewById(R.id.devices_count)
    TextView connectedDeviceCount;
    @ViewById(R.id.loading_device_count)
    CircleLoadingWidget devicesCountLoading;
    @ViewById(R.id.loading_isntalled_apps_count)
    CircleLoadingWidget installedAppsCountLoading;
    @ViewById(R.id.installed_apps_count)
    TextView installedAppsCount;
    @ViewById(R.id.to_router_name_page)
    RelativeLayout toRouterNamePage;
    @ViewById(R.id.ssid_2_arrow)
    ImageView ssid2Arrow;

    public void setRouter(int router) {
        this.router = router;
    }

    @Override
    public void onAttach(Activity activity) {
        act = activity;
        super.onAttach(activity);
    }

    @AfterViews
    public void init() {
        initData();
    }

    private void initData() {
        try {
            // With no router, the body is hidden and no lookup or thread is started.
            if (router == 0) {
                noneRouterLayer.setVisibility(View.VISIBLE);
                body.setVisibility(View.GONE);
            } else {
                noneRouterLayer.setVisibility(View.GONE);
                body.setVisibility(View.VISIBLE);

                initBaseData();

                // Count threads start, and the SSID arrow is shown, only for state 1; any other
                // state shows the static fields alone.
                if (mr.getState() == 1) {
                    ssid2Arrow.setVisibility(View.VISIBLE);
                    initConnectedDevicesCount();
                    initInstalledAppsCount();
                } else {
                    ssid2Arrow.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initInstalledAppsCount() {
        if (mr != null) {
            if (mr.getState() == 0) {
                installedAppsCount.setText("0");
            } else {
                // The spinner stays visible until hideLoading receives this thread type.
                installedAppsCountLoading.setVisibility(View.VISIBLE);
                InstalledAppsCountInfoGetThread task = new InstalledAppsCountInfoGetThread(act);
                task.setFragment(this);
                task.start();
            }
        }
    }

    private void initConnectedDevicesCount() {
        if (mr != null) {
            if (mr.getState() == 0) {
                connectedDeviceCount.setText("0");
            } else {
                devicesCountLoading.setVisibility(View.VISIBLE);
                ConnectedDevicesCountThread task = new ConnectedDevicesCountThread(act);
                task.setFragment(this);
                task.start();
            }
        }
    }

    private void initBaseData() {
        // Re-read on every initData call, so the fields show the latest stored values.
        mr = ModouRouterTable.findById(router);
        if (mr != null) {
            routerName.setText(mr.getNickname());
            ssid.setText(mr.getSsid());
            routerName2.setText(mr.getNickname());
            ssid2.setText(mr.getSsid());
            mac.setText(mr.getMac2G());
            mac5g.setText(mr.getMac5G());
            // Shows the ROM type name looked up from the channel, a space, then the version, e.g.
            // "<type> 1.2".
            romVersion.setText(String.format(
                    "%s %s", CommonUtil.getRomType(act, mr.getRomChannel()), mr.getRomVersion()));
            hardwareVersion.setText(mr.getHardwareVersion());
        }
    }

    /**
     * Callback for ConnectedDevicesCountThread; writes the count as plain digits.
     */
    public void refreshConnectedDevicesCount(int count) {
        connectedDeviceCount.setText(String.valueOf(count));
    }

    public void refreshInstalledAppsCount(int count) {
        installedAppsCount.setText(String.valueOf(count));
    }

    @Click(R.id.to_connected_devices_page)
    void doConnectedDevicesClick() {
        Log.d(TAG, "doConnectedDevicesClick");
        Intent intent = new Intent(act, ConnectedDevicesActivity_.class);
        intent.putExtra("router", router);
        startActivity(intent);
    }

    @Click(R.id.to_installed_apps_page)
    void doInstalledAppsClick() {
        Log.d(TAG, "doInstalledAppsClick");
        Intent intent = new Intent(act, InstalledAppsActivity_.class);
        intent.putExtra("router", router);
        startActivity(intent);
    }

    @Click(R.id.to_router_name_page)
    void doToRouterNamePageClick() {
        Log.d(TAG, "doToRouterNamePageClick");
        Intent intent = new Intent(act, EditRouterNameActivity_.class);
        intent.putExtra("router", router);
        // Without a record there is no name to pass, so the rename screen does not open.
        if (mr == null) {
            return;
        }
        // Falls back to the SSID when no nickname is set.
        intent.putExtra("name", TextUtils.isEmpty(mr.getNickname()) ? mr.getSsid() : mr.getNickname());
        startActivity(intent);
    }

    @Click(R.id.to_wifi_setting_page)
    void doToWifiSettingPageClick() {
        Log.d(TAG, "doToWifiSettingPageClick");
        try {
            // Settings open only for a nonzero state; an exception here, such as a missing record,
            // is printed and swallowed.
            if (mr.getState() != 0) {
                Intent intent = new Intent(act, WifiBasicSettingActivity_.class);
                intent.putExtra("router", router);
                act.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the spinner by the runtime type of the finished thread; INVISIBLE keeps its space so
     * the row layout does not shift.
     */
    public void hideLoading(Thread thread) {
        if (thread instanceof ConnectedDevicesCountThread) {
            if (devicesCountLoading.getVisibility() == View.VISIBLE) {
                devicesCountLoading.setVisibility(View.INVISIBLE);
            }
        }
        if (thread instanceof InstalledAppsCountInfoGetThread) {
            if (installedAppsCountLoading.getVisibility() == View.VISIBLE) {
                installedAppsCountLoading.setVisibility(View.INVISIBLE);
            }
        }
    }
}
