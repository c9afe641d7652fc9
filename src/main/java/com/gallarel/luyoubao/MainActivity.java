/*
 * Runs the home screen: a sliding menu lists the saved routers, and three tabs (sessions, device,
 * app store) each swap a fresh fragment, built for the current router's id, into the content
 * container. On every resume it reloads routers from the database on a background thread and, 300
 * ms later, starts a Wi‑Fi info thread and an app upgrade check. Each background thread is handed
 * this activity, and the public after... methods carry the chain forward: Wi‑Fi info leads to
 * router discovery or, for a known router, to a TXT record thread and a silent login; discovery
 * leads to a gateway mode check and, on success, to saving the router and showing it as newly
 * added. The fields currentRouter, currentIndex and currentTab are shared by the list refresh, the
 * menu clicks and the tab switching.
 */
package com.gallarel.luyoubao;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.gallarel.luyoubao.adapter.RouterListAdapter;
import com.gallarel.luyoubao.background.AppUpgradCheck;
import com.gallarel.luyoubao.background.CurrentSystemWifiInfoGetThread;
import com.gallarel.luyoubao.background.JKModeStateCheck;
import com.gallarel.luyoubao.background.MatrixTxtRecordThread;
import com.gallarel.luyoubao.background.RouterDiscoverThread;
import com.gallarel.luyoubao.db.ModouRouterServiceTable;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.ModouServiceMessageTable;
import com.gallarel.luyoubao.enumeration.EventType;
import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.fragment.AppStoreFragment;
import com.gallarel.luyoubao.fragment.AppStoreFragment_;
import com.gallarel.luyoubao.fragment.RouterFragment;
import com.gallarel.luyoubao.fragment.RouterFragment_;
import com.gallarel.luyoubao.fragment.SessionFragment;
import com.gallarel.luyoubao.fragment.SessionFragment_;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.CustomDialog;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";

    @ViewById(R.id.slidingmenu)
    SlidingMenu slidingMenu;

    @ViewById(R.id.loading_router_search)
    ProgressBar routerSearchLoading;

    @ViewById(R.id.btn_open_menu)
    LinearLayout openMenu;

    @ViewById(R.id.btn_setting)
    LinearLayout btnSetting;

    @ViewById(R.id.welcome)
    LinearLayout welcome;

    @ViewById(R.id.current_router_name)
    TextView currentRouterName;

    @ViewById(R.id.content_container)
    LinearLayout contentContainer;

    @ViewById(R.id.router_list)
    ListView routerList;

    @ViewById(R.id.none_router_tip)
    TextView noneRouterTip;

    @ViewById(R.id.router_tab)
    LinearLayout routerTab;

    @ViewById(R.id.session_tab)
    LinearLayout sessionTab;

    @ViewById(R.id.appstore_tab)
    LinearLayout appstoreTab;

    @ViewById(R.id.btn_delete_router)
    LinearLayout btnDeleteRouter;

    @ViewById(R.id.need_upgrade_app_count)
    TextView needUpgradeAppCount;

    @ViewById(R.id.new_router_add_layout)
    RelativeLayout newRouterAddLayout;

    @ViewById(R.id.router_tab_icon)
    ImageView routerTabIcon;

    @ViewById(R.id.session_tab_icon)
    ImageView sessionTabIcon;

    @ViewById(R.id.appstore_tab_icon)
    ImageView appstoreTabIcon;

    @ViewById(R.id.new_router_name)
    TextView newRouterName;

    @ViewById(R.id.new_router_dot)
    View newRouterDot;

    /**
     * Set to this in init, before any click handler or onResume reads it.
     */
    private Context context;

    /**
     * Replaced by each fetchRouterList call on a background thread and read on the UI thread by
     * refreshRouterListLayout.
     */
    private List<ModouRouter> routers;

    /**
     * The router whose id every tab fragment gets; null when there are no routers, and from a
     * deletion until the next refresh.
     */
    private ModouRouter currentRouter;

    private RouterListAdapter adapter;

    /**
     * The first back press sets this and shows a toast; only a second press exits. Each resume
     * clears it.
     */
    private boolean canExit = false;

    private SessionFragment sf;

    private RouterFragment rf;

    private AppStoreFragment af;

    /**
     * 1 is sessions, 2 is device, 3 is the app store; dispachContent and onActivityResult branch
     * on it.
     */
    private int currentTab = 1;

    /**
     * Position of currentRouter in routers; refreshRouterListLayout calls routers.get with it, so
     * it must stay below the list size.
     */
    private int currentIndex = 0;



    static {
        // Loaded once when the class is first loaded; if the library is absent, an
        // UnsatisfiedLinkError is thrown before the activity can start.
        System.loadLibrary("dnsutil");
    }

    public LinearLayout getContentContainer() {
        return contentContainer;
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public TextView getNeedUpgradeAppCount() {
        return needUpgradeAppCount;
    }

    @Click(R.id.btn_open_menu)
    void openMenu() {

        if (!slidingMenu.isMenuShowing()) {
            slidingMenu.showMenu();
        } else {
            slidingMenu.showContent();
        }
    }

    @Click(R.id.btn_delete_router)
    void deleteRouter() {
        // Without a current router the button does nothing.
        if (currentRouter != null) {
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
            dialog.setTitle(getResources().getString(R.string.dialog_title_device_delete));
            // The dialog names the router by nickname, falling back to its SSID when the nickname
            // is empty.
            dialog.setMessage(String.format(getResources().getString(R.string.dialog_message_device_delete), TextUtils.isEmpty(currentRouter.getNickname()) ? currentRouter.getSsid() : currentRouter.getNickname()));
            dialog.setBtn1Label(getResources().getString(R.string.btn_cancel));
            dialog.setBtn2Label("删除");
            dialog.setBtn2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Messages and service rows of the router are removed before the router row
                    // itself, all by the router's id.
                    ModouServiceMessageTable.deleteMessage(currentRouter.getId());
                    ModouRouterServiceTable.deleteRouterServiceByRouter(currentRouter.getId());
                    ModouRouterTable.deleteRouter(currentRouter.getId());
                    // The next refresh selects the first remaining router; if none remain, it
                    // takes the no-router branch instead.
                    currentIndex = 0;
                    Dialog tmpDialog = CommonUtil.showCustomToast(context,true,getResources().getString(R.string.alert_device_delete_success));
                    tmpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // currentRouter is compared before it is cleared: if the phone is
                            // still on the deleted router (BSSID equals its 2.4G or 5G MAC),
                            // discovery runs again so the router can be found anew; otherwise the
                            // session tab is shown.
                            if (CommonUtil.getBssid(context).equalsIgnoreCase(currentRouter.getMac2G()) || CommonUtil.getBssid(context).equalsIgnoreCase(currentRouter.getMac5G())) {
                                currentRouter = null;
                                fetchRouterList();
                                startRouterDiscoverTask();
                            } else {
                                currentRouter = null;
                                fetchRouterList();
                                showSessionFragment();
                            }
                        }
                    });
                    // The confirm dialog closes at once; the rest of the work waits for the
                    // success toast to be dismissed.
                    dialog.dismiss();
                }
            });
            dialog.setBtn1ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
            CommonUtil.showTopDialog(context, dialog, true);
        }
    }

    @Click(R.id.btn_setting)
    void openSetting() {
        // Settings opens only after the menu has finished closing; the listener removes itself so
        // later menu closes do not open settings again.
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                slidingMenu.setOnClosedListener(null);
                Intent intent = new Intent(context, SettingActivity_.class);
                startActivity(intent);
            }
        });
        slidingMenu.showContent();

    }

    @Click(R.id.session_tab)
    void doSessionTabClick() {
        LogUtil.debug(TAG, "session fragment click");
        showSessionFragment();
    }

    @Click(R.id.router_tab)
    void doRouterTabClick() {
        LogUtil.debug(TAG, "device fragment click");
        showDeviceFragment();
    }

    @Click(R.id.appstore_tab)
    void doAppstoreTabClick() {
        LogUtil.debug(TAG, "appstore fragment click");
        showAppStoreFragment();
    }

    @Click(R.id.new_router_add_layout)
    void jumpToLoginPage() {
        Intent intent = new Intent(MainActivity.this, LoginActivity_.class);
        startActivity(intent);
    }

    @ItemClick(R.id.router_list)
    void routerListItemClick(ModouRouter router) {
        currentRouter = router;
        // indexOf returns -1 if the clicked router is not in routers.
        currentIndex = routers.indexOf(currentRouter);
        currentRouterName.setText(currentRouter.getNickname());
        // The list highlight and the fragment swap wait until the menu has closed.
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                slidingMenu.setOnClosedListener(null);
                adapter.setCurrentIndex(currentIndex);
                adapter.notifyDataSetChanged();
                showSessionFragment();
            }
        });
        slidingMenu.showContent();

    }


    @AfterViews
    void init() {
        context = this;
        CommonUtil.setStatusBarTintColor(MainActivity.this);
        CommonUtil.initSystemService();
        initSlidingMenu();
        initNeedUpgadeAppCountLayout();
    }

    private void initNeedUpgadeAppCountLayout() {
        // The badge sits half an icon right and half an icon up: a 48×48 icon gives leftMargin 24
        // and topMargin -24.
        int width = CommonUtil.getViewWidth(appstoreTabIcon);
        int height = CommonUtil.getViewHeight(appstoreTabIcon);
        LogUtil.debug(TAG, String.format("app store icon width,height:%d,%d", width, height));
        // The cast needs the badge's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) needUpgradeAppCount.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = width / 2;
        params.topMargin = -height / 2;
        needUpgradeAppCount.setLayoutParams(params);
    }

    private void initSlidingMenu() {
        // 2 / 3.0 is floating point; 2 / 3 would be integer 0. A 1080-pixel screen gives a
        // 720-pixel menu.
        slidingMenu.setBehindWidth((int) (CommonUtil.getScreenWidth(this) * (2 / 3.0)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears the exit flag, the Wi‑Fi changed flag, the welcome view and the
        // new-router dot before restarting the tasks.
        CommonUtil.uploadEventData(context, EventType.APP_PAGE_OPEN, String.format("%s has been opened", context));
        canExit = false;
        welcome.setVisibility(View.GONE);
        CommonUtil.setIsWifiChanged(context, false);
        newRouterDot.setVisibility(View.GONE);
        startTask();
        LogUtil.debug(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        CommonUtil.uploadEventData(context, EventType.APP_PAGE_HIDE, String.format("%s has been hidden", context));
        super.onPause();
    }

    private void startTask() {
        fetchRouterList();
        // Discovery and the upgrade check start 300 ms after the router reload has been queued,
        // not after it finishes.
        MessageCenter.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                startRouterDiscoverTask();
                startAppUpradeCheckTask();
            }
        }, 300);
    }

    private void startRouterDiscoverTask() {
        // Discovery is skipped unless Wi‑Fi is connected.
        if (CommonUtil.isWifiConnected(context)) {
            final CurrentSystemWifiInfoGetThread thread = new CurrentSystemWifiInfoGetThread(this);
            thread.start();
        }
    }

    private void startAppUpradeCheckTask() {
        startHomePageAppUpgradCheck();
    }

    private void startHomePageAppUpgradCheck() {
        AppUpgradCheck task = new AppUpgradCheck(this);
        task.setType(0);
        task.start();
    }


    public void afterCurrentSystemWifiInfoGet(Map<String, String> info) {
        // A null or empty map is ignored.
        if (info == null || info.isEmpty()) {
            return;
        }
        try {
            // The connected router is looked up by its BSSID uppercased; an unknown router, or one
            // whose record state is 0, goes through discovery, and any other goes straight to the
            // already-added path.
            if (areSsidAndBssidLegal(info)) {
                ModouRouterTable.resetState();
                ModouRouter router = ModouRouterTable.findRouterByMac(info.get("bssid").toUpperCase());
                if (router == null) {
                    routerDiscover(info);
                } else if (router.getRecordState() == 0) {
                    routerDiscover(info);
                } else {
                    MatrixTxtRecordThread thread = new MatrixTxtRecordThread(this);
                    thread.setDataMap(info);
                    thread.start();
                    CommonUtil.setSsid(context, info.get("ssid"));
                    alreadyAddedOperation();
                }
            } else {
                // Shown when the SSID is empty, or the BSSID is empty or all zeros.
                CommonUtil.showCustomToast(this, false, "核心数据不合法", 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void alreadyAddedOperation() {
        // A known router is marked as the matrix type, its stored SSID is synced, the add banner
        // is hidden and a silent login starts.
        CommonUtil.setRouterType(this, RouterType.TYPE_MATRIX);
        updateSsidIfPossiable();
        newRouterAddLayout.setVisibility(View.INVISIBLE);
        CommonUtil.doSlenceLogin(this);
    }

    private void updateSsidIfPossiable() {
        // This local shadows the field, so the field currentRouter is not changed here.
        ModouRouter currentRouter = ModouRouterTable.findRouterByMac(CommonUtil.getBssid(context));
        if (currentRouter != null) {
            LogUtil.debug(TAG, String.format("record's: %s,current ssid: %s", currentRouter.getSsid(), CommonUtil.getSsid(context)));
            // The database is written only when the stored SSID differs from the current one.
            if (!(currentRouter.getSsid().equals(CommonUtil.getSsid(context)))) {
                LogUtil.debug(TAG, String.format("update record %d's ssid from %s to %s", currentRouter.getId(), currentRouter.getSsid(), CommonUtil.getSsid(context)));
                ModouRouterTable.updateSsid(CommonUtil.getSsid(context), currentRouter.getId());
            }
        }
    }

    @Background
    public void fetchRouterList() {
        routers = ModouRouterTable.findAllRouters();
        refreshRouterListLayout();
    }

    @UiThread
    void refreshRouterListLayout() {
        if (routers.isEmpty() || routers == null) {
            noneRouterLayoutDisplay();
        } else {
            // After a first add, the router whose 2.4G or 5G MAC equals the current BSSID is
            // selected and the flag is cleared; with no match, the flag stays set and the index is
            // kept.
            if (CommonUtil.getIsFirstAdded(context)) {
                for (ModouRouter mr : routers) {
                    if (mr.getMac2G().equals(CommonUtil.getBssid(context)) || mr.getMac5G().equals(CommonUtil.getBssid(context))) {
                        currentIndex = routers.indexOf(mr);
                        CommonUtil.setIsFirstAdded(false, context);
                        break;
                    }
                }
            }
            LogUtil.debug(TAG, "currentIndex:" + currentIndex);
            // With three routers and currentIndex 2, the third router becomes current.
            currentRouter = routers.get(currentIndex);
            // A fresh adapter is built on each refresh.
            adapter = new RouterListAdapter(this);
            adapter.setCurrentIndex(currentIndex);
            adapter.setRouters(routers);
            routerList.setAdapter(adapter);
            // Title and session fragment are refreshed only on the sessions tab and while the add
            // banner is hidden.
            if (currentTab == 1) {
                if (newRouterAddLayout.getVisibility() != View.VISIBLE) {
                    currentRouterName.setVisibility(View.VISIBLE);
                    currentRouterName.setText(currentRouter.getNickname());
                    showSessionFragment();
                }
            }
            hasRoutersLayoutDisplay();
        }
    }


    private void dispachContent() {
        LogUtil.debug(TAG, "dispachContent");
        // Rebuilds whichever tab is current; any other value does nothing.
        switch (currentTab) {
            case 1:
                showSessionFragment();
                break;
            case 2:
                showDeviceFragment();
                break;
            case 3:
                showAppStoreFragment();
                break;
            default:
                break;
        }
    }


    private void noneRouterLayoutDisplay() {
        // The tip becomes visible and the list invisible; the checks avoid setting a state that is
        // already set.
        if (noneRouterTip.getVisibility() != View.VISIBLE) {
            noneRouterTip.setVisibility(View.VISIBLE);
        }
        if (routerList.getVisibility() == View.VISIBLE) {
            routerList.setVisibility(View.INVISIBLE);
        }
    }

    private void hasRoutersLayoutDisplay() {
        // The tip becomes gone and the list visible again.
        if (noneRouterTip.getVisibility() == View.VISIBLE) {
            noneRouterTip.setVisibility(View.GONE);
        }
        if (routerList.getVisibility() != View.VISIBLE) {
            routerList.setVisibility(View.VISIBLE);
        }
    }

    private void routerDiscover(Map<String, String> info) {
        showSessionFragment();
        // The type is set to none before discovery, so afterRouterDiscover reports the router as
        // unsupported unless the discovery thread changes it.
        CommonUtil.setRouterType(this, RouterType.TYPE_NONE);
        // The spinner stays up until dismissRouterSearchLoading is called.
        routerSearchLoading.setVisibility(View.VISIBLE);
        final RouterDiscoverThread thread = new RouterDiscoverThread(this);
        thread.setDataMap(info);
        thread.start();
    }


    private boolean areSsidAndBssidLegal(Map<String, String> result) {
        // Both names must pass: the SSID non-empty, and the BSSID non-empty and not the all-zero
        // address.
        boolean flag = true;
        flag &= !TextUtils.isEmpty(result.get("ssid"));
        flag &= !TextUtils.isEmpty(result.get("bssid")) && !"00:00:00:00:00:00".equals(result.get("bssid"));
        return flag;
    }


    public void afterRouterDiscover() {
        // Still type none means discovery did not recognise the router; otherwise a gateway mode
        // check starts.
        if (CommonUtil.getRouterType(this).equals(RouterType.TYPE_NONE)) {
            CommonUtil.showRouterNotSupportAlert(this);
        } else {
            JKModeStateCheck task = new JKModeStateCheck(this);
            task.start();
        }
    }


    public void afterAccessRouterGateway(boolean flag) {
        // On success the router is saved before the banner's own list reload runs; on failure an
        // alert is shown.
        if (flag) {
            addNewRouter();
            showNewDeviceAddLayout();
        } else {
            CommonUtil.showJKModeNotOpenAlert(this);
        }
    }

    private void showNewDeviceAddLayout() {
        // The banner gets the current SSID, the list is reloaded, and the menu is opened with the
        // new-router dot shown.
        if (newRouterAddLayout.getVisibility() != View.VISIBLE) {
            newRouterAddLayout.setVisibility(View.VISIBLE);
        }
        newRouterName.setText(CommonUtil.getSsid(this));
        fetchRouterList();
        if (!slidingMenu.isMenuShowing()) {
            slidingMenu.showMenu();
        }
        if (newRouterDot.getVisibility() != View.VISIBLE) {
            newRouterDot.setVisibility(View.VISIBLE);
        }
    }

    private void addNewRouter() {
        ModouRouter router;
        boolean newData = false;
        // Upsert keyed by the current BSSID: an existing row is updated by id, otherwise a new row
        // is saved. Each field is read from values CommonUtil holds, so the nickname is reset to
        // the SSID and the state to 0.
        router = ModouRouterTable.findRouterByMac(CommonUtil.getBssid(getApplicationContext()));
        if (router == null) {
            newData = true;
            router = new ModouRouter();
        }
        router.setRomChannel(CommonUtil.getChannel(getApplicationContext()));
        router.setRouterIp(CommonUtil.getRouterIp(getApplicationContext()));
        router.setNickname(CommonUtil.getSsid(getApplicationContext()));
        router.setState(0);
        router.setMac2G(CommonUtil.get2gmac(getApplicationContext()));
        router.setMac5G(CommonUtil.get5gmac(getApplicationContext()));
        router.setSsid(CommonUtil.getSsid(getApplicationContext()));
        router.setRomVersion(CommonUtil.getSwver(getApplicationContext()));
        router.setRouterType(RouterType.TYPE_MATRIX.toString());
        router.setHardwareVersion(CommonUtil.getHwver(getApplicationContext()));
        if (newData) {
            router.save();
        } else {
            router.update(router.getId());
        }
    }


    /**
     * fetchRouterList returns before the reload finishes, so dispachContent rebuilds the tab with
     * the router held before the reload.
     */
    public void refreshLayout() {
        fetchRouterList();
        dispachContent();
    }

    public void afterSecurityNetworkCheck(boolean state) {
        try {
            ModouRouter router = ModouRouterTable.findRouterByMac(CommonUtil.getBssid(getApplicationContext()));
            // The state is stored as 1 for true and 0 for false; if no router matches the BSSID,
            // the resulting exception is only printed.
            ModouRouterService rs = ModouRouterServiceTable.findDataByRouterAndService(router.getId(), 2);
            ModouRouterServiceTable.updateState(rs, state ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each tab method follows the same order: set the delete button, reset every tab, highlight
     * its own tab, record currentTab, close the menu, set the title, then replace the fragment,
     * passing id 0 when there is no router.
     */
    public void showSessionFragment() {
        try {
            btnDeleteRouter.setVisibility(View.GONE);
            resetTab();
            sessionTab.setBackgroundColor(Color.parseColor("#12000000"));
            sessionTabIcon.setImageResource(R.mipmap.tabbar_services_active);
            currentTab = 1;
            LogUtil.debug(TAG, "currentTab:" + currentTab);
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.showContent();
            }
            currentRouterName.setVisibility(View.VISIBLE);
            // Title falls back from nickname to SSID, and to empty text when there is no router.
            currentRouterName.setText(currentRouter == null ? "" : TextUtils.isEmpty(currentRouter.getNickname()) ? currentRouter.getSsid() : currentRouter.getNickname());
            sf = new SessionFragment_();
            sf.setRouter(currentRouter == null ? 0 : currentRouter.getId());
            // commitAllowingStateLoss keeps the commit from throwing when the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, sf).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetTab() {
        // A background of 0 is transparent; each icon goes back to its selector drawable.
        sessionTab.setBackgroundColor(0);
        routerTab.setBackgroundColor(0);
        appstoreTab.setBackgroundColor(0);
        sessionTabIcon.setImageResource(R.drawable.session_tab_bg_selector);
        routerTabIcon.setImageResource(R.drawable.router_tab_bg_selector);
        appstoreTabIcon.setImageResource(R.drawable.appstore_tab_bg_selector);
    }

    private void showDeviceFragment() {
        try {
            // The delete button shows only on the device tab, and only with a current router.
            btnDeleteRouter.setVisibility(currentRouter == null ? View.GONE : View.VISIBLE);
            resetTab();
            routerTab.setBackgroundColor(Color.parseColor("#12000000"));
            routerTabIcon.setImageResource(R.mipmap.tabbar_device_active);
            currentTab = 2;
            LogUtil.debug(TAG, "currentTab:" + currentTab);
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.showContent();
            }
            // The device tab shows no title.
            currentRouterName.setVisibility(View.GONE);
            currentRouterName.setText("");
            rf = new RouterFragment_();
            rf.setRouter(currentRouter == null ? 0 : currentRouter.getId());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, rf).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showAppStoreFragment() {
        try {
            btnDeleteRouter.setVisibility(View.GONE);
            resetTab();
            appstoreTab.setBackgroundColor(Color.parseColor("#12000000"));
            appstoreTabIcon.setImageResource(R.mipmap.tabbar_app_store_active);
            currentTab = 3;
            LogUtil.debug(TAG, "currentTab:" + currentTab);
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.showContent();
            }
            currentRouterName.setVisibility(View.VISIBLE);
            currentRouterName.setText("应用商店");
            af = new AppStoreFragment_();
            af.setRouter(currentRouter == null ? 0 : currentRouter.getId());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, af).commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Without the super call nothing is written to outState, so fragments and view state are not
     * restored when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    public void dismissRouterSearchLoading() {
        routerSearchLoading.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Second press within the same resumed session exits.
        if (!canExit) {
            CommonUtil.showCustomToast(this, true, getResources().getString(R.string.app_exit));
            canExit = true;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Request code whose OK result makes the store tab reload.
     */
    public static final int REFRESH_APP_STORE_WHEN_BACK = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 5000 closes this activity whatever the result code.
            case 5000:
                finish();
                break;
            // The detail page installed a plug-in: the store tab reloads to mark it.
            case REFRESH_APP_STORE_WHEN_BACK:
                // Rebuilt only when the result is OK and the store tab is still current.
                if (resultCode == RESULT_OK && currentTab == 3) {
                    showAppStoreFragment();
                }
                break;
            default:
                break;
        }
    }


}
