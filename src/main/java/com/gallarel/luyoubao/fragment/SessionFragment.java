/*
 * Shows the service sessions stored for one router, with an empty-state layer when no router is
 * set and swipe menus to pin, unpin or delete a row. After the views are bound, init loads the
 * sessions from the database into the adapter. If the router's state is 1, it then starts a thread
 * that fetches the installed apps and calls afterFetchInstalledApps. That callback deletes
 * sessions whose app is gone. For each installed app that has no session, it starts one
 * config-check thread, and each thread reports back through afterCheckAppConfig. The counters
 * totalRepeats and checkRepeat let the list reload once, when the last of those threads has
 * answered.
 */
package com.gallarel.luyoubao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.PluginMainActivity_;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.RouterStatusActivity_;
import com.gallarel.luyoubao.SecurityServiceActivity_;
import com.gallarel.luyoubao.adapter.SessionListAdapter;
import com.gallarel.luyoubao.background.CheckAppConfigThread;
import com.gallarel.luyoubao.background.MatrixInstalledAppsInfoGetThread;
import com.gallarel.luyoubao.db.ModouRouterServiceTable;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.ModouServiceMessageTable;
import com.gallarel.luyoubao.db.ModouServiceTable;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.model.ModouService;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_session)
public class SessionFragment extends Fragment {

    private static final String TAG = "SessionFragment";


    /**
     * Id of the router whose sessions are listed; 0 means none, which shows noneRouterLayer and
     * hides the list. init reads it, so setRouter must be called before the views are bound.
     */
    private int router;
    /**
     * Row order of the list; the positions passed to menu and dialog callbacks index into this
     * list, so it has to match what the adapter shows.
     */
    private List<ModouRouterService> sessions;
    private SessionListAdapter adapter;

    @ViewById(R.id.none_router_layer)
    LinearLayout noneRouterLayer;

    @ViewById(R.id.session_list)
    SwipeMenuListView sessionList;

    public void setRouter(int router) {
        this.router = router;
    }

    private MainActivity act;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if another activity hosts the fragment; act is later
        // used for intents, dialogs, swipe items and background threads.
        act = (MainActivity) activity;
        super.onAttach(activity);
    }

    @AfterViews
    public void init() {
        initNoAddedModouLayout();
        initSessionData();
        initEvent();
        // Runs after initSessionData, because the callbacks from the started threads walk the
        // sessions list that it fills.
        appCheck();
    }

    private void appCheck() {
        ModouRouter mr = ModouRouterTable.findById(router);
        // The fetch thread starts only when the router row exists and its state is 1; it is handed
        // this fragment so it can call afterFetchInstalledApps.
        if (mr != null && mr.getState() == 1) {
            MatrixInstalledAppsInfoGetThread task = new MatrixInstalledAppsInfoGetThread(act);
            task.setSf(this);
            task.start();
        }
    }

    private void initNoAddedModouLayout() {
        noneRouterLayer.setVisibility(router == 0 ? View.VISIBLE : View.GONE);
    }

    private void initEvent() {
        // While a row's swipe menu is open, any touch on the list closes it. The sliding menu's
        // above-view gets a listener that consumes every touch, so it does not react to the same
        // gesture. On ACTION_DOWN, a task posted one second later swaps in a listener that returns
        // false, which lets touches through again. The outer listener itself returns false, so the
        // list's own touch handling still runs.
        sessionList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (sessionList.getmTouchView() != null && sessionList.getmTouchView().isOpen()) {
                    act.getSlidingMenu().getmViewAbove().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    sessionList.getmTouchView().smoothCloseMenu();
                    LogUtil.debug(TAG, "event action:" + event.getAction());
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        MessageCenter.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                act.getSlidingMenu().getmViewAbove().setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return false;
                                    }
                                });
                            }
                        }, 1000);
                    }

                }

                return false;
            }
        });
    }

    /**
     * AndroidAnnotations passes the adapter item at the tapped position. Service id 1 opens router
     * status, id 2 opens the security service, and any other id opens the plugin screen.
     */
    @ItemClick(R.id.session_list)
    void sessionItemClick(ModouRouterService rs) {
        if (rs.getService() == 1) {//luyou
            jumpToRouterStatus(rs);
        } else if (rs.getService() == 2) {
            jumpToFcw(rs);
        } else {
            jumpToPluginMain(rs);
        }
    }

    private void jumpToPluginMain(ModouRouterService rs) {
        Intent intent = new Intent(act, PluginMainActivity_.class);
        // The session's service id is used to look up the service row, whose package id goes into
        // the intent beside the session itself.
        ModouService service = ModouServiceTable.findById(rs.getService());
        intent.putExtra("rs", rs);
        intent.putExtra("package_id", service.getPackageId());
        act.startActivity(intent);
    }

    private void jumpToFcw(ModouRouterService rs) {
        Intent intent = new Intent(act, SecurityServiceActivity_.class);
        intent.putExtra("rs", rs);
        act.startActivity(intent);
    }

    private void jumpToRouterStatus(ModouRouterService rs) {
        Intent intent = new Intent(act, RouterStatusActivity_.class);
        intent.putExtra("rs", rs);
        act.startActivity(intent);
    }

    private void initSessionData() {

        LogUtil.debug(TAG, "initSessionData");

        // Each call rebuilds the adapter and reinstalls the menu creator and the click listener;
        // makeTop, removeFromTop and the app checks call this after a database change so the list
        // shows the stored order again.
        if (router == 0) {
            noneRouterLayer.setVisibility(View.VISIBLE);
            sessionList.setVisibility(View.GONE);
        } else {
            noneRouterLayer.setVisibility(View.GONE);
            sessionList.setVisibility(View.VISIBLE);
            sessions = new ArrayList<>();
            sessions = ModouRouterServiceTable.findDataByRouter(router);
            adapter = new SessionListAdapter(act);
            adapter.setSessions(sessions);
            sessionList.setAdapter(adapter);
            initSwipeMenu();
            initSwipeMenuItemClick();
        }

    }

    /**
     * Drops the row from the local list and redraws it without querying the database again; any
     * exception, such as a stale position, is printed and ignored.
     */
    private void refreshSessionData(int position) {
        try {
            sessions.remove(position);
            adapter.setSessions(sessions);
            adapter.notifyDataSetChanged();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSwipeMenuItemClick() {
        sessionList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The row's menu view type decides what a tap means. Types 1 and 2 have a single
                // pin or unpin button. Types 3 and 4 have two buttons, where index 0 pins or
                // unpins and index 1 deletes. Example: tapping the second button on a type-4 row
                // gives index 1, which calls deleteRouterService.
                switch (menu.getViewType()) {
                    case 1: {
                        menuType1Click(position);
                        break;
                    }
                    case 2: {
                        menuType2Click(position);
                        break;
                    }
                    case 3: {
                        menuType3Click(position, index);
                        break;
                    }
                    case 4: {
                        menuType4Click(position, index);
                        break;
                    }
                    default:
                        break;
                }

                return false;
            }
        });

    }

    private void menuType1Click(int position) {
        makeTop(position);
    }

    private void makeTop(int position) {
        // makeTop writes state 2 for the session and removeFromTop writes state 1, then both
        // reload the whole list from the database.
        ModouRouterServiceTable.updateState(sessions.get(position), 2);
        initSessionData();
    }

    private void menuType2Click(int position) {
        removeFromTop(position);
    }

    private void removeFromTop(int position) {
        ModouRouterServiceTable.updateState(sessions.get(position), 1);
        initSessionData();
    }

    private void menuType3Click(int position, int index) {
        switch (index) {
            case 0: {
                makeTop(position);
                break;
            }
            case 1: {
                deleteRouterService(position);
                break;
            }
            default :
                break;
        }
    }

    private void menuType4Click(int position, int index) {
        switch (index) {
            case 0: {
                removeFromTop(position);
                break;
            }
            case 1: {
                deleteRouterService(position);
                break;
            }
            default :
                break;
        }
    }

    private void deleteRouterService(final int position) {

        // The session is read before the dialog opens, so confirming acts on the row that was at
        // this position when the menu was used. The row is first removed from the local list by
        // position, then from the database by id.
        final ModouRouterService rs = sessions.get(position);
        final CustomDialog dialog = new CustomDialog(act, R.style.CustomDialog);
        dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
        dialog.setTitle("删除会话");
        dialog.setMessage("确定要删除会话吗？");
        dialog.setBtn1Label(getResources().getString(R.string.btn_cancel));
        dialog.setBtn2Label(getResources().getString(R.string.btn_confirm));
        dialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                refreshSessionData(position);
                ModouRouterServiceTable.deleteRouterService(rs.getId());
            }
        });
        dialog.setBtn1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
        // Cancel only closes the dialog, so nothing changes unless the second button is pressed.
        CommonUtil.showTopDialog(act, dialog, true);
    }

    /**
     * 初始化滑动功能
     */
    private void initSwipeMenu() {
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // The menu's view type picks the buttons to build and must agree with the cases in
                // initSwipeMenuItemClick, so that button indices map to the right actions; any
                // other type gets no buttons.
                switch (menu.getViewType()) {
                    case 1: {
                        createMenu1(menu);
                        break;
                    }
                    case 2: {
                        createMenu2(menu);
                        break;
                    }
                    case 3: {
                        createMenu3(menu);
                        break;
                    }
                    case 4: {
                        createMenu4(menu);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        sessionList.setMenuCreator(menuCreator);
    }


    private void createMenu1(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(act);
        item.setBackground(new ColorDrawable(Color.rgb(0x4A, 0x90,
            0xE2)));
        // 90 dp is converted to pixels for the current screen density, so the button keeps its
        // size across devices.
        item.setWidth((int) CommonUtil.dp2px(act, 90));
        item.setTitleColor(Color.WHITE);
        item.setTitle("置顶");
        item.setTitleSize(18);
        menu.addMenuItem(item);
    }

    private void createMenu2(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(act);
        item.setBackground(new ColorDrawable(Color.rgb(0x99, 0x66,
            0x99)));
        item.setWidth((int) CommonUtil.dp2px(act, 90));
        item.setTitleColor(Color.WHITE);
        item.setTitle("取消置顶");
        item.setTitleSize(18);
        menu.addMenuItem(item);
    }

    private void createMenu3(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(act);
        item.setBackground(new ColorDrawable(Color.rgb(0x4A, 0x90,
            0xE2)));
        item.setWidth((int) CommonUtil.dp2px(act, 90));
        item.setTitleColor(Color.WHITE);
        item.setTitle("置顶");
        item.setTitleSize(18);

        SwipeMenuItem item2 = new SwipeMenuItem(act);
        item2.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x56, 0x56)));
        item2.setWidth((int) CommonUtil.dp2px(act, 90));
        item2.setTitleColor(Color.WHITE);
        item2.setTitle("删除");
        item2.setTitleSize(18);

        // Order matters: the first item added is index 0 (pin) and the second is index 1 (delete)
        // in menuType3Click.
        menu.addMenuItem(item);
        menu.addMenuItem(item2);
    }

    private void createMenu4(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(act);
        item.setBackground(new ColorDrawable(Color.rgb(0x99, 0x66,
            0x99)));
        item.setWidth((int) CommonUtil.dp2px(act, 90));
        item.setTitleColor(Color.WHITE);
        item.setTitle("取消置顶");
        item.setTitleSize(18);

        SwipeMenuItem item2 = new SwipeMenuItem(act);
        item2.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x56, 0x56)));
        item2.setWidth((int) CommonUtil.dp2px(act, 90));
        item2.setTitleColor(Color.WHITE);
        item2.setTitle("删除");
        item2.setTitleSize(18);


        // As in createMenu3, index 0 is unpin and index 1 is delete, which matches menuType4Click.
        menu.addMenuItem(item);
        menu.addMenuItem(item2);
    }

    public void afterFetchInstalledApps(List<AppInfo> plugins) {

        try {
            // A null or empty app list skips both checks. The cleanup runs first because it may
            // delete sessions and reload the list that appSessionCheck then walks. Exceptions from
            // either step are printed and swallowed.
            if (plugins != null && !plugins.isEmpty()) {
                uninstalledAppsCheck(plugins);//已经卸载App会话清理
                appSessionCheck(plugins);//无会话App配置检查
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * totalRepeats is the number of config-check threads started by the latest appSessionCheck,
     * and checkRepeat counts their replies; both are reset at the start of each run.
     */
    private int totalRepeats = 0;
    private int checkRepeat = 0;
    private void appSessionCheck(List<AppInfo> plugins) {
        totalRepeats = 0;
        checkRepeat = 0;

        // tmpList is the same object as plugins, so the removals also change the caller's list.
        // For each session not on service 1 or 2, the first app with a matching name is removed,
        // and breaking right after the removal keeps the loop from continuing over the changed
        // list. Example: apps [A, B, C] with sessions for A and C leave [B], so totalRepeats is 1
        // and one thread starts.
        List<AppInfo> tmpList = plugins;
        for (ModouRouterService mrs : sessions) {
            ModouService ms = ModouServiceTable.findById(mrs.getService());
            // Ids 1 and 2 are the router-status and security services opened in sessionItemClick,
            // so they are skipped when matching against installed apps.
            if (ms.getId() != 1 && ms.getId() != 2) {
                for (AppInfo ai : tmpList) {
                    if (ms.getName().equals(ai.getName())) {
                        tmpList.remove(ai);
                        break;
                    }
                }

            }
        }

        if (!tmpList.isEmpty()) {
            totalRepeats = tmpList.size();
            for (AppInfo ai : tmpList) {
                CheckAppConfigThread task = new CheckAppConfigThread(act);
                task.setSf(this);
                task.setAi(ai);
                task.start();
            }
        }
    }

    private void uninstalledAppsCheck(List<AppInfo> plugins) throws Exception {

        List<ModouRouterService> uninstalled = new ArrayList<>();

        // A session not on service 1 or 2 whose service name matches no installed app name is
        // collected. Deleting only after the loop, then reloading once, keeps the sessions list
        // unchanged while it is being walked.
        for (ModouRouterService mrs : sessions) {
            boolean flag = true;
            ModouService ms = ModouServiceTable.findById(mrs.getService());
            if (ms.getId() != 1 && ms.getId() != 2) {
                for (AppInfo ai : plugins) {
                    if (ms.getName().equals(ai.getName())) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    LogUtil.debug(TAG, String.format("%s 已经被卸载", ms.getName()));
                    uninstalled.add(mrs);
                }
            }
        }
        if (!uninstalled.isEmpty()) {

            for (ModouRouterService mrs : uninstalled) {
                // The service's messages for that router are deleted together with the session
                // row.
                ModouServiceMessageTable.deleteMessage(mrs.getRouter(), mrs.getService());
                ModouRouterServiceTable.deleteRouterService(mrs.getId());
            }

            initSessionData();

        }
    }

    /**
     * Each config-check thread calls this once. A true result creates the router service for that
     * app. The list is reloaded only when the count of replies equals totalRepeats, so three
     * threads cause one reload, on the third reply.
     */
    public void afterCheckAppConfig(boolean config, AppInfo ai) {
        checkRepeat++;
        if (config) {
            LogUtil.debug(TAG, String.format("%s 应用初始化", ai.getName()));
            CommonUtil.initRouterService(router, ai);
        }
        if (totalRepeats == checkRepeat) {
            initSessionData();
        }
    }
}
