/*
 * Screen for a router's QoS settings: a switch turns smart QoS on or off, and a method row picks
 * the mode, whose value chooses which of the VIP, game or speed-limit panels is shown. Once the
 * views are bound, the switch state and the current mode are fetched by two background threads.
 * afterFetchQosMode lays out the panels and, for vip or speedlimit, posts a delayed fetch of that
 * mode's device list. The public after* methods take status codes, the mode or config lists and
 * write them into the views and into the currentMode and speedlimitList fields. Changes go out as
 * tasks built with small parameter maps.
 */
package com.gallarel.luyoubao;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.adapter.QosSpeedlimitConfigListAdapter;
import com.gallarel.luyoubao.adapter.QosVipConfigListAdapter;
import com.gallarel.luyoubao.background.MatrixFetchQosMethodThread;
import com.gallarel.luyoubao.background.MatrixFetchSmartQosStateThread;
import com.gallarel.luyoubao.background.MatrixQosSpeedlimitConfigInfoGetTask;
import com.gallarel.luyoubao.background.MatrixQosVipConfigInfoGetTask;
import com.gallarel.luyoubao.background.MatrixUpdateQosModeTask;
import com.gallarel.luyoubao.background.MatrixUpdateSmartQosTask;
import com.gallarel.luyoubao.model.QosSpeedlimitConfigInfo;
import com.gallarel.luyoubao.model.QosVipConfigInfo;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.CustomPopDialog;
import com.gallarel.luyoubao.widget.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_qos)
public class QosActivity extends BasicActivity {

    private SwitchView qosState;
    private RelativeLayout qosMethodLayout;
    private TextView qosMethod;
    private ListView qosDevices;
    private LinearLayout vipLayout;
    private LinearLayout gameLayout;
    private LinearLayout speedlimitLayout;
    /**
     * Holds the backend key of the active mode, not its label. It starts as "none", so any first
     * pick in the dialog differs and sends an update. Later picks are compared against it so the
     * mode already in use is not sent again.
     */
    private String currentMode = "none";
    private int currentPostion = -1;
    private ListView speedlimitDevices;
    /**
     * Backing rows of the speed-limit list, indexed by item position in the click handler; it
     * stays null until afterFetchSpeedlimitConfig runs.
     */
    private List<QosSpeedlimitConfigInfo> speedlimitList;

    @Click(R.id.common_back_button)
    void doBack() {
        finish();
    }

    @AfterViews
    void startTask() {
        // Order matters: init binds the view fields that addListener attaches to, and initData
        // only schedules fetches whose results go into those same views.
        CommonUtil.setStatusBarTintColor(this);
        this.init();
        this.addListener();
        this.initData();
    }

    private void addListener() {
        this.listenQosStateChange();
        this.listenQosMethodLayoutClick();
        this.listenQosSpeedlimitItemClick();
    }

    private void listenQosSpeedlimitItemClick() {
        this.speedlimitDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The try absorbs a speedlimitList that is still null or shorter than the
                    // clicked position, so such a tap only prints a stack trace.
                    QosSpeedlimitConfigInfo configInfo = speedlimitList.get(position);
                    CommonUtil.showSpeedlimitSetDialog(context, configInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void listenQosMethodLayoutClick() {
        this.qosMethodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomPopDialog mDialog = (CustomPopDialog) CommonUtil.showCustomPopDialog(context,R.array.qos_page_methods);
                mDialog.setOnCustomPopDialogListItemClick(new CustomPopDialog.OnCustomPopDialogListItemClickListener() {
                    @Override
                    public void onCustomPopDialogListItemClick(String clickItem,int position) {
                        // clickItem is a display label; QOS_MODES_REVERSE turns it into the mode
                        // key, the reverse of the QOS_MODES lookup used in afterFetchQosMode.
                        // Picking the mode already in currentMode sends nothing.
                        if (!currentMode.equals(CommonConsts.QOS_MODES_REVERSE.get(clickItem))) {
                            currentMode = CommonConsts.QOS_MODES_REVERSE.get(clickItem);
                            updateQosMode(CommonConsts.QOS_MODES_REVERSE.get(clickItem));
                            qosMethod.setText(clickItem);
                            // Panels are chosen by the item's index in the qos_page_methods array,
                            // not by the mode key: 1 shows VIP, 2 speed limit and 3 game, and any
                            // other index, such as 0, hides all three. This happens before any
                            // server answer; afterUpdateQosMode later loads the list for the new
                            // mode.
                            switch (position) {
                                case 1:
                                    vipLayout.setVisibility(View.VISIBLE);
                                    gameLayout.setVisibility(View.GONE);
                                    speedlimitLayout.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    vipLayout.setVisibility(View.GONE);
                                    speedlimitLayout.setVisibility(View.VISIBLE);
                                    gameLayout.setVisibility(View.GONE);
                                    break;
                                case 3:
                                    vipLayout.setVisibility(View.GONE);
                                    speedlimitLayout.setVisibility(View.GONE);
                                    gameLayout.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    vipLayout.setVisibility(View.GONE);
                                    speedlimitLayout.setVisibility(View.GONE);
                                    gameLayout.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }
                });
            }
        });
    }

    private void fetchVipConfig() {
        // The task is created and executed only when MessageCenter runs this runnable, 500 ms
        // after the call.
        MessageCenter.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                MatrixQosVipConfigInfoGetTask task = new MatrixQosVipConfigInfoGetTask(context);
                task.execute();
            }
        },500);
    }

    private void updateQosMode(String mode) {
        MatrixUpdateQosModeTask task = new MatrixUpdateQosModeTask(context);
        Map<String,String> param = new HashMap<String,String>();
        // The mode key is passed to the task under the name "mode".
        param.put("mode",mode);
        task.setParams(param);
        task.execute();
    }

    private void listenQosStateChange() {
        this.qosState.setStateChangeListener(new SwitchView.OnStateChangeListener() {
            @Override
            public void onStateChangeListener(boolean value) {
                // Each user toggle sends the new value at once; afterUpdateSmartQosState sets the
                // switch again only for code 0.
                updateSmartQosState(value);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    private void updateSmartQosState(boolean value) {
        MatrixUpdateSmartQosTask task = new MatrixUpdateSmartQosTask(context);
        Map<String,Boolean> param = new HashMap<String, Boolean>();
        param.put("enable",value);
        task.setParams(param);
        task.execute();
    }

    private void initData() {
        // Both fetches wait for the time held in the activity_swip_animation_duration integer
        // resource. They then start as separate threads, so their results can come back in either
        // order.
        MessageCenter.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchSmartqosState();
                fetchQosMethod();
            }
        },this.getResources().getInteger(R.integer.activity_swip_animation_duration));
    }

    private void fetchQosMethod() {
        MatrixFetchQosMethodThread task = new MatrixFetchQosMethodThread(context);
        task.start();
    }

    private void fetchSmartqosState() {
        MatrixFetchSmartQosStateThread task = new MatrixFetchSmartQosStateThread(context);
        task.start();
    }

    private void init() {
        this.initField();
    }

    private void initField() {
        this.qosState = (SwitchView) findViewById(R.id.qos_state);
        this.qosMethodLayout = (RelativeLayout) findViewById(R.id.qos_method_layout);
        this.qosMethod = (TextView) findViewById(R.id.qos_method);
        this.qosDevices = (ListView) findViewById(R.id.qos_devices);
        this.vipLayout = (LinearLayout) findViewById(R.id.vip_layout);
        this.gameLayout = (LinearLayout) findViewById(R.id.game_layout);
        this.speedlimitLayout = (LinearLayout) findViewById(R.id.speedlimit_layout);
        this.speedlimitDevices = (ListView) findViewById(R.id.speedlimit_devices);
    }

    /**
     * Same as doBack(); the View parameter gives it the public void (View) shape that a layout
     * onClick attribute needs.
     */
    public void doBack(View view) {
        finish();
    }

    public void afterFetchSmartQosState(Boolean state) {
        // state is unboxed here, so it must not be null.
        this.qosState.setChecked(state);
    }

    /**
     * This path picks panels from the mode key and starts the list fetch for vip or speedlimit;
     * any other key hides all three panels. A null mode is stored in currentMode and then throws
     * at the first equals, which the catch absorbs, so the panels stay as they were.
     */
    public void afterFetchQosMode(String mode) {
        try {
            this.currentMode = mode;
            this.qosMethod.setText(CommonConsts.QOS_MODES.get(mode));
            if (mode.equals("vip")) {
                this.vipLayout.setVisibility(View.VISIBLE);
                this.gameLayout.setVisibility(View.GONE);
                this.speedlimitLayout.setVisibility(View.GONE);
                this.fetchVipConfig();
            } else if (mode.equals("game")) {
                this.vipLayout.setVisibility(View.GONE);
                this.gameLayout.setVisibility(View.VISIBLE);
                this.speedlimitLayout.setVisibility(View.GONE);
            } else if (mode.equals("speedlimit")) {
                this.vipLayout.setVisibility(View.GONE);
                this.gameLayout.setVisibility(View.GONE);
                this.speedlimitLayout.setVisibility(View.VISIBLE);
                this.fetchQosSpeedlimitDevices();
            } else {
                this.vipLayout.setVisibility(View.GONE);
                this.gameLayout.setVisibility(View.GONE);
                this.speedlimitLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void afterUpdateSmartQosState(Integer code,boolean value) {
        // code is unboxed, so it must not be null; for any code other than 0 nothing here is
        // changed.
        if (code == 0) {
            this.qosState.setChecked(value);
        }
    }

    /**
     * Only code 0 commits the mode and its label and loads the device list for vip or speedlimit;
     * panel visibility was already set by the dialog handler.
     */
    public void afterUpdateQosMode(Integer code, String mode) {
        if (code == 0) {
            try {
                this.currentMode = mode;
                this.qosMethod.setText(CommonConsts.QOS_MODES.get(mode));
                if (mode.equals("vip")) {
                    this.fetchVipConfig();
                } else if (mode.equals("speedlimit")) {
                    this.fetchQosSpeedlimitDevices();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void afterFetchVipConfig(List<QosVipConfigInfo> list) {
        // A null list leaves the previous adapter on qosDevices; otherwise a new adapter replaces
        // it.
        if (list != null) {
            QosVipConfigListAdapter adapter = new QosVipConfigListAdapter(this.context);
            adapter.setConfigList(list);
            this.qosDevices.setAdapter(adapter);
        }
    }

    public void afterFetchSpeedlimitConfig(List<QosSpeedlimitConfigInfo> list) {
        // With null, speedlimitList becomes an empty list and speedlimitDevices keeps whatever
        // adapter it had.
        if (list == null) {
            this.speedlimitList = new ArrayList<QosSpeedlimitConfigInfo>();
        } else {
            // The same list object backs both the adapter and the click lookup, so row positions
            // line up with speedlimitList indexes.
            this.speedlimitList = list;
            QosSpeedlimitConfigListAdapter adapter = new QosSpeedlimitConfigListAdapter(this.context);
            adapter.setConfigList(list);
            this.speedlimitDevices.setAdapter(adapter);
        }
    }

    public void fetchQosSpeedlimitDevices() {
        // This follows the same delayed pattern as fetchVipConfig: the task is built and executed
        // 500 ms after this call.
        MessageCenter.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                MatrixQosSpeedlimitConfigInfoGetTask task = new MatrixQosSpeedlimitConfigInfoGetTask(context);
                task.execute();
            }
        },500);
    }

}
