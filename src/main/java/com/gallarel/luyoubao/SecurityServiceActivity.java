/*
 * Screen listing the stored messages for one router service, which is passed in as the "rs" intent
 * extra. It has a bottom action menu for a matrix router that the phone is connected to. Views are
 * bound by annotation, and 300 ms later initData loads the router, fills the message list and,
 * when the menu is shown, starts the gray-device query at once. doAction maps a menu label to a
 * gray-list or black-list thread after showing the loading layout. The add*Message methods turn
 * results into JSON message records for CommonUtil.addNewMessage, and updateMessageList and
 * clearServiceMessageOperation refresh the list from ModouServiceMessageTable.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gallarel.luyoubao.adapter.MessageAdapter;
import com.gallarel.luyoubao.background.BlackDevicesThread;
import com.gallarel.luyoubao.background.MatrixGrayListInfoGetThread;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.ModouServiceMessageTable;
import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.model.ModouServiceMessage;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.BottomAreaMenu;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_security_service)
public class SecurityServiceActivity extends BasicActivity {

    private final static String TAG = "SecurityServiceActivity";
    @ViewById(R.id.message_list)
    ListView messageList;
    @ViewById(R.id.bottom_actions_area)
    BottomAreaMenu menu;
    private MessageAdapter adapter;
    private List<ModouServiceMessage> mList;
    /**
     * Router record looked up by rs.getRouter(). Both ri and rs stay null until initData finds
     * them, and methods such as isCurrentRouter and updateMessageList use them without null
     * checks.
     */
    private ModouRouter ri;
    private ModouRouterService rs;

    /**
     * Exposes the bottom menu, including the loading layout that the gray and black actions make
     * visible.
     */
    public BottomAreaMenu getMenu() {
        return menu;
    }

    @AfterViews
    void init() {
        CommonUtil.setStatusBarTintColor(this);
        // initData and addListener run 300 ms after the views are bound, posted through
        // MessageCenter.
        MessageCenter.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                SecurityServiceActivity.this.initData();
                SecurityServiceActivity.this.addListener();
            }
        }, 300);
    }

    @Click(R.id.common_back_button)
    void doBack() {
        finish();
    }

    @Click(R.id.top_right_op_btn)
    void doClear() {
        CommonUtil.showClearMessageAlert(context);
    }

    private void addListener() {
        if (!this.isCurrentRouter()) {
        }
    }

    public void doAction(String item) {
        // Matches the item's text against string resources; any other item is ignored.
        if (this.getResources().getString(R.string.action_item_to_allow).equals(item)) {
            this.doGrayDevicesAction();
        } else if (this.getResources().getString(R.string.action_item_blacks).equals(item)) {
            this.doBlackDevicesAction();
        }
    }

    private void doGrayDevicesAction() {
        // The loading layout is shown before the thread starts.
        this.menu.getLoadingLayout().setVisibility(View.VISIBLE);
        MatrixGrayListInfoGetThread task = new MatrixGrayListInfoGetThread(this.context);
        task.start();
    }

    private void doBlackDevicesAction() {
        this.menu.getLoadingLayout().setVisibility(View.VISIBLE);
        BlackDevicesThread task = new BlackDevicesThread(this.context);
        task.start();
    }

    private void initData() {
        try {
            // Without an "rs" extra or a matching router record, this returns having loaded
            // nothing. A router with state 0 gets the list but no menu. Otherwise initOperations
            // decides the menu, and only when the menu is visible does control reach the
            // gray-device query at the end.
            Intent intent = getIntent();
            if (intent.hasExtra("rs")) {
                this.rs = (ModouRouterService) intent.getSerializableExtra("rs");
                if (this.rs != null) {
                    this.ri = ModouRouterTable.findById(this.rs.getRouter());
                }
            }
            if (this.rs == null || this.ri == null) {
                return;
            }
            this.initMessageList();
            if (this.ri != null && this.ri.getState() == 0) {
                this.hideBottomArea();
                return;
            } else {
                this.initOperations();
                if (this.menu.getVisibility() != View.VISIBLE) {
                    return;
                }
            }
        } catch (Exception e) {
            // An exception anywhere above, such as RouterType.valueOf given an unknown type name,
            // is logged, and control then still continues to doGrayDevicesAction below.
            e.printStackTrace();
            LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
        }
        doGrayDevicesAction();
    }

    public void initMessageList() {
        if (this.rs != null) {
            // The adapter is built once and bound to the router of the rs present at that time;
            // later calls only replace its data.
            if (this.adapter == null) {
                this.adapter = new MessageAdapter(this.context);
                this.adapter.setRouter(this.rs.getRouter());
            }
            this.mList = ModouServiceMessageTable.findMessagesByRouterAndService(this.rs.getRouter(), this.rs.getService());
            this.adapter.setDataList(mList);
            this.messageList.setAdapter(this.adapter);
            this.moveToTheLastOne();
        }
    }

    /**
     * A null message reloads the whole list from the table, as done after clearing; a non-null
     * message is appended to mList without reading the table. initMessageList must have run first,
     * since adapter and mList are used as they are.
     */
    public void updateMessageList(ModouServiceMessage message) {
        if (message == null) {
            mList = ModouServiceMessageTable.findMessagesByRouterAndService(this.rs.getRouter(), this.rs.getService());
            this.adapter.setDataList(mList);
        } else {
            this.mList.add(message);
            this.adapter.setDataList(mList);
        }
        this.moveToTheLastOne();
    }

    private void initOperations() {
        if (this.ri != null) {
            if (!this.isCurrentRouter()) {
                this.hideBottomArea();
            } else if (!RouterType.TYPE_MATRIX.equals(RouterType.valueOf(ri.getRouterType()))) {
                this.hideBottomArea();
            } else {
                this.menu.setVisibility(View.VISIBLE);
                // 50 dp of bottom padding is reserved while the menu is shown; hideBottomArea sets
                // it back to 0.
                this.messageList.setPadding(0, 0, 0, (int) CommonUtil.dp2px(context, 50));
                this.menu.setData(CommonConsts.MATRIX_SECURITY_ACTIONS);
            }
        }
    }

    private boolean isCurrentRouter() {
        // The router counts as current when either getMac2G or getMac5G equals the BSSID returned
        // by CommonUtil.getBssid.
        return this.ri.getMac2G().equals(CommonUtil.getBssid(context)) || this.ri.getMac5G().equals(CommonUtil.getBssid(context));
    }

    private void hideBottomArea() {
        this.menu.setVisibility(View.GONE);
        this.messageList.setPadding(0, 0, 0, 0);
    }

    private void moveToTheLastOne() {
        // Selects the last row 100 ms after the call, reading mList at that moment rather than
        // when the runnable is posted.
        MessageCenter.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                messageList.setSelection(mList.size() - 1);
            }
        }, 100);
    }

    public void addBlackDevicesMessage(List<DeviceInfo> list) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("message_title", this.getResources().getString(R.string.action_item_blacks));
            JSONArray array = new JSONArray();
            JSONObject content = new JSONObject();
            // content_title is the message_blacks format string filled with the device count.
            content.put("content_title", String.format(this.getResources().getString(R.string.message_blacks), list.size()));
            StringBuilder builder = new StringBuilder();
            for (DeviceInfo entry : list) {
                // Each device adds two lines and a blank line. For devices (m1, n1) and (m2, n2)
                // this gives "Mac地址：m1\nName：n1\n\nMac地址：m2\nName：n2\n\n", and the step below cuts
                // the final "\n\n".
                builder.append("Mac地址：").append(entry.getDeviceMac()).append("\n");
                builder.append("Name：").append(entry.getNickname()).append("\n\n");
            }
            // An empty list leaves the builder empty, so content_content is an empty string.
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 2);
            }
            content.put("content_content", builder.toString());
            array.put(0, content);
            obj.put("contents", array);
            JSONArray actions = new JSONArray();
            JSONObject action = new JSONObject();
            action.put("action_name", "SHOW_CONNECTED_DEVICES");
            action.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SHOW_CONNECTED_DEVICES"));
            actions.put(0, action);
            obj.put("actions", actions);
            // The finished record is {message_title, contents:[{content_title, content_content}],
            // actions:[{action_name, action_title}]}, serialized to a string; rs ties it to this
            // router service.
            CommonUtil.addNewMessage(context, this.rs, obj.toString(), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addGrayDevicesMessage(List<DeviceInfo> list) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("message_title", this.getResources().getString(R.string.action_item_to_allow));
            JSONArray array = new JSONArray();
            JSONObject content = new JSONObject();
            content.put("content_title", String.format(this.getResources().getString(R.string.message_allows), list.size()));
            StringBuilder builder = new StringBuilder();
            for (DeviceInfo entry : list) {
                builder.append("Mac地址：").append(entry.getDeviceMac()).append("\n");
                builder.append("Name：").append(entry.getNickname()).append("\n\n");
            }
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 2);
            }
            content.put("content_content", builder.toString());
            array.put(0, content);
            obj.put("contents", array);
            JSONArray actions = new JSONArray();
            // Exactly one device gets allow, deny and ignore actions at indexes 0 to 2; zero or
            // several devices get only the SHOW_CONNECTED_DEVICES action.
            if (list.size() == 1) {
                JSONObject action_allow = new JSONObject();
                action_allow.put("action_name", "ALLOW_JOION_REQUEST");
                action_allow.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("ALLOW_JOION_REQUEST"));
                actions.put(0, action_allow);

                JSONObject action_deny = new JSONObject();
                action_deny.put("action_name", "DENY_JOIN_REQUEST");
                action_deny.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("DENY_JOIN_REQUEST"));
                actions.put(1, action_deny);

                JSONObject action_ignore = new JSONObject();
                action_ignore.put("action_name", "IGNORE_JOIN_REQUEST");
                action_ignore.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("IGNORE_JOIN_REQUEST"));
                actions.put(2, action_ignore);

                obj.put("actions", actions);
            } else {
                JSONObject action = new JSONObject();
                action.put("action_name", "SHOW_CONNECTED_DEVICES");
                action.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SHOW_CONNECTED_DEVICES"));
                actions.put(0, action);
                obj.put("actions", actions);
            }
            CommonUtil.addNewMessage(context, this.rs, obj.toString(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a record with one content entry and no actions array; mac and nickname fill the
     * content_content_security format string in that order.
     */
    public void addDeviceJoinResultMessage(String mac,String nickname) {
        try {
            JSONObject object = new JSONObject();
            object.put("message_title",this.getResources().getString(R.string.message_title_infomation_tip));
            JSONArray array = new JSONArray();
            JSONObject content = new JSONObject();
            content.put("content_title",this.getResources().getString(R.string.content_title_security_tip));
            content.put("content_content",String.format(this.getResources().getString(R.string.content_content_security),mac,nickname));
            array.put(0,content);
            object.put("contents",array);
            CommonUtil.addNewMessage(this.context,this.rs,object.toString(),0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearServiceMessageOperation() {
        try {
            // Deletes the stored messages for this router and service, shows a success toast, then
            // reloads the now-empty list through updateMessageList(null). A null rs throws here
            // and lands in the catch.
            ModouServiceMessageTable.deleteMessage(this.rs.getRouter(),this.rs.getService());
            CommonUtil.showCustomToast(this.context,true,this.getResources().getString(R.string.success_data_clear));
            this.updateMessageList(null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG,CommonUtil.wholeExceptionInfo(e));
        }
    }
}
