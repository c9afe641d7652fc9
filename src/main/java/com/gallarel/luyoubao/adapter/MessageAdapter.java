/*
 * Renders a router's service messages as cards whose title, relative time, content blocks and
 * action buttons come from the JSON held in each message's content. Buttons appear only when the
 * router chosen by setRouter has state 1 and the message has operation state 0. Under state 1 with
 * any other operation state, the message's recorded operation text is shown instead. A button's
 * action_name is routed through dispatchActions either to an activity launch carrying the router
 * id, or to a handler that stores a result text with ModouServiceMessageTable, swaps the buttons
 * for that text, asks the host activity to reload its list, and for some actions starts delayed
 * work or a background task. The context is cast to Activity for the screen width and checked
 * against specific activity classes, so it is expected to be the hosting activity.
 */
package com.gallarel.luyoubao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.ConnectedDevicesActivity_;
import com.gallarel.luyoubao.LanSettingActivity_;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.RouterStatusActivity;
import com.gallarel.luyoubao.SecurityServiceActivity;
import com.gallarel.luyoubao.StateServiceActivity;
import com.gallarel.luyoubao.WanSettingActivity_;
import com.gallarel.luyoubao.WifiBasicSettingActivity_;
import com.gallarel.luyoubao.background.MatrixAddToBlackTask;
import com.gallarel.luyoubao.background.MatrixAddToWhiteTask;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.ModouServiceMessageTable;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouServiceMessage;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

    public final static String TAG = "MessageAdapter";

    private Context context;
    private List<? extends ModouServiceMessage> dataList;

    /**
     * Database id of the router these messages belong to. It is looked up on every bind to decide
     * whether actions show, and it is passed as the "router" extra on every navigation.
     */
    private int router;

    /**
     * Set this before rows are bound, since getView calls ModouRouterTable.findById with it and
     * reads the result's state.
     */
    public void setRouter(int router) {
        this.router = router;
    }

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list by reference. A null list skips notifyDataSetChanged.
     */
    public void setDataList(List<? extends ModouServiceMessage> dataList) {
        this.dataList = dataList;
        if (this.dataList != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.message_item, null);
            holder.messageTitle = (TextView) view.findViewById(R.id.message_title);
            holder.messageOperationTime = (TextView) view.findViewById(R.id.msg_operation_time);
            holder.contentContainer = (LinearLayout) view.findViewById(R.id.contents_container);
            holder.actionsContainer = (LinearLayout) view.findViewById(R.id.actions_container);
            holder.actionAreaLayout = (View) view.findViewById(R.id.action_area_layout);
            holder.hLine = (LinearLayout) view.findViewById(R.id.h_line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ModouServiceMessage sm = dataList.get(position);
        // Only messages with non-empty content are bound. The JSON needs message_title and
        // contents, otherwise getString or getJSONArray throws and the catch below returns the row
        // partly filled.
        if (sm != null && !TextUtils.isEmpty(sm.getContent())) {
            try {
                JSONObject data = new JSONObject(sm.getContent());
                // The relative time runs from the stored modify time to now. It is written into
                // the parsed copy only and read back for display, so the message's stored content
                // is unchanged.
                data.put("message_operation_time", CommonUtil.timeDistance(sm.getModifyTime(), System.currentTimeMillis()));
                holder.messageTitle.setText(data.getString("message_title"));
                holder.messageOperationTime.setText(data.getString("message_operation_time"));

                // A recycled row still holds the previous message's content blocks, so they are
                // removed before the new ones are added.
                if (holder.contentContainer.getChildCount() > 0) {
                    holder.contentContainer.removeAllViews();
                }

                JSONArray contents = data.getJSONArray("contents");
                if (contents != null && contents.length() > 0) {
                    for (int i = 0; i < contents.length(); i++) {
                        JSONObject item = contents.getJSONObject(i);
                        if (item == null) {
                            continue;
                        }

                        View contentItem = LayoutInflater.from(context).inflate(R.layout.message_item_content_item, null);

                        // A missing or empty key hides that text view. A block can therefore show
                        // a title only, a body only, both or neither.
                        if (item.has("content_title")) {
                            if (TextUtils.isEmpty(item.getString("content_title"))) {
                                contentItem.findViewById(R.id.content_item_title).setVisibility(View.GONE);
                            } else {
                                contentItem.findViewById(R.id.content_item_title).setVisibility(View.VISIBLE);
                                ((TextView) contentItem.findViewById(R.id.content_item_title)).setText(item.getString("content_title"));
                            }
                        } else {
                            contentItem.findViewById(R.id.content_item_title).setVisibility(View.GONE);
                        }

                        if (item.has("content_content")) {
                            if (TextUtils.isEmpty(item.getString("content_content"))) {
                                contentItem.findViewById(R.id.content_item_content).setVisibility(View.GONE);
                            } else {
                                contentItem.findViewById(R.id.content_item_content).setVisibility(View.VISIBLE);
                                ((TextView) contentItem.findViewById(R.id.content_item_content)).setText(item.getString("content_content"));
                            }
                        } else {
                            contentItem.findViewById(R.id.content_item_content).setVisibility(View.GONE);
                        }
                        holder.contentContainer.addView(contentItem);
                    }
                }

                if (holder.actionsContainer.getChildCount() > 0) {
                    holder.actionsContainer.removeAllViews();
                }
                // The action area is hidden at the start of each bind and is shown only by one of
                // the branches below.
                holder.actionsContainer.setVisibility(View.GONE);

                // With any router state other than 1, the action area stays hidden, so neither
                // buttons nor recorded results appear.
                ModouRouter mr = ModouRouterTable.findById(router);
                if (mr.getState() == 1) {
                    // With operation state 0, the JSON actions become buttons. With any other
                    // operation state, the stored operated message is shown if it is non-empty.
                    if (sm.getOperationState() == 0) {
                        if (data.has("actions")) {
                            JSONArray actions = data.getJSONArray("actions");
                            if (actions != null && actions.length() > 0) {
                                holder.actionsContainer.setVisibility(View.VISIBLE);
                                holder.hLine.setVisibility(View.VISIBLE);

                                // The screen width minus 30dp is split evenly among the buttons.
                                // For example, on a 1080px screen where dp2px gives 90 for 30dp,
                                // three actions get (1080 - 90) / 3 = 330px each.
                                int width = (int) (CommonUtil.getScreenWidth((Activity) context) - CommonUtil.dp2px(context, 30)) / actions.length();
                                for (int i = 0; i < actions.length(); i++) {
                                    JSONObject item = actions.getJSONObject(i);
                                    if (item != null) {
                                        View actionItem = LayoutInflater.from(context).inflate(R.layout.message_item_action_item, null);
                                        TextView tv = (TextView) actionItem.findViewById(R.id.action_button);
                                        View vLine = (View) actionItem.findViewById(R.id.v_line);

                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.width = width;
                                        // The divider is hidden on the last button, so dividers
                                        // appear only between neighbouring buttons. A single
                                        // button has none.
                                        if (actions.length() == 1 || i == actions.length() - 1) {
                                            vLine.setVisibility(View.GONE);
                                        } else {
                                            vLine.setVisibility(View.VISIBLE);
                                        }
                                        // Each button is 48dp high and centered within the
                                        // container.
                                        params.height = (int) CommonUtil.dp2px(context, 48);
                                        params.gravity = Gravity.CENTER;
                                        actionItem.setLayoutParams(params);
                                        tv.setText(item.getString("action_title"));
                                        // action_name is passed as a raw Object and compared with
                                        // string constants, so a non-string or unknown value
                                        // yields a button whose click does nothing.
                                        dispatchActions(holder, sm, actionItem, item.get("action_name"));
                                        holder.actionsContainer.addView(actionItem);
                                    }
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(sm.getOperatedMsg())) {
                        holder.actionsContainer.setVisibility(View.VISIBLE);
                        holder.hLine.setVisibility(View.VISIBLE);
                        setOperationMsg(holder, sm);
                    }
                }

            } catch (JSONException e) {
                // Malformed or incomplete JSON only prints the stack trace. The row is returned
                // with whatever was bound before the exception.
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Both overloads inflate the same operation-message layout into the action area. This one uses
     * the text stored on the message when rebinding a handled row, and the String one shows a
     * fresh result right after a click.
     */
    private void setOperationMsg(ViewHolder holder, ModouServiceMessage sm) {
        View operationMsg = LayoutInflater.from(context).inflate(R.layout.message_item_content_operation_msg, null);
        ((TextView) operationMsg.findViewById(R.id.operation_msg)).setText(sm.getOperatedMsg());
        holder.actionsContainer.addView(operationMsg);
    }

    private void setOperationMsg(ViewHolder holder, String msg) {
        View operationMsg = LayoutInflater.from(context).inflate(R.layout.message_item_content_operation_msg, null);
        ((TextView) operationMsg.findViewById(R.id.operation_msg)).setText(msg);
        holder.actionsContainer.addView(operationMsg);
    }

    /**
     * The listener captures the holder and message of the row being bound. Buttons are inflated
     * anew on each bind, so the captured values match the row the button sits in.
     */
    private void dispatchActions(final ViewHolder holder, final ModouServiceMessage sm, View btn, final Object action) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("SHOW_CONNECTED_DEVICES".equals(action)) {
                    jumpToConnectDevices(sm);
                } else if ("SETTING_WAN_INFO".equals(action)) {
                    jumpToWanSettingPage();
                } else if ("SETTING_LAN_INFO".equals(action)) {
                    jumpToLanSettingPage();
                } else if ("SETTING_WIFI_INFO".equals(action)) {
                    jumpToWifiSettingPage();
                } else if ("OPEN_SYSTEM_WIFI_SETTING".equals(action)) {
                    CommonUtil.showWifiSettig(context);
                } else if ("CONFIRM_REBOOT".equals(action)) {
                    doRebootConfirmAction(holder, sm);
                } else if ("CANCEL_REBOOT".equals(action)) {
                    doRebootCancelAction(holder, sm);
                } else if ("CONFIRM_LOG_REPORT".equals(action)) {
                    doLogReportConfirmAction(holder, sm);
                } else if ("CANCEL_LOG_REPORT".equals(action)) {
                    doLogReportCancelAction(holder, sm);
                } else if ("CONFIRM_START_WPS".equals(action)) {
                    doStartWpsConfirmAction(holder, sm);
                } else if ("CANCEL_START_WPS".equals(action)) {
                    doStartWpsCancelAction(holder, sm);
                } else if ("ALLOW_JOION_REQUEST".equals(action)) {
                    allowDeviceJoin(holder, sm);
                } else if ("DENY_JOIN_REQUEST".equals(action)) {
                    denyDeviceJoin(holder, sm);
                } else if ("IGNORE_JOIN_REQUEST".equals(action)) {
                    ignoreDeviceJoin(holder, sm);
                }
            }
        });
    }

    /**
     * The three settings jumps differ only in their target activity. Each passes the router id as
     * "router" and leaves the message's stored state untouched.
     */
    private void jumpToWifiSettingPage() {
        Intent intent = new Intent(context, WifiBasicSettingActivity_.class);
        intent.putExtra("router", router);
        context.startActivity(intent);
    }

    private void jumpToLanSettingPage() {
        Intent intent = new Intent(context, LanSettingActivity_.class);
        intent.putExtra("router", router);
        context.startActivity(intent);
    }

    private void jumpToWanSettingPage() {
        Intent intent = new Intent(context, WanSettingActivity_.class);
        intent.putExtra("router", router);
        context.startActivity(intent);
    }

    /**
     * The "tag" extra is "black" when the content contains the 黑名单 text. Otherwise it is "normal",
     * including for a null message or empty content.
     */
    private void jumpToConnectDevices(ModouServiceMessage sm) {
        Intent intent = new Intent(context, ConnectedDevicesActivity_.class);
        intent.putExtra("router", router);
        if (sm != null && !TextUtils.isEmpty(sm.getContent()) && sm.getContent().indexOf("黑名单") >= 0) {
            intent.putExtra("tag", "black");
        } else {
            intent.putExtra("tag", "normal");
        }
        context.startActivity(intent);
    }

    /**
     * Each confirm and cancel handler follows the same order: store the result text for the
     * message, replace the row's buttons with that text, then let a RouterStatusActivity host
     * reload its list.
     */
    private void doStartWpsConfirmAction(ViewHolder holder, ModouServiceMessage sm) {
        LogUtil.debug(TAG, "confirm start wps");

        String tmp = context.getResources().getString(R.string.wps_start_button_after_click);
        ModouServiceMessageTable.updateOperatteMsg(tmp, sm);
        if (holder.actionsContainer.getChildCount() > 0) {
            holder.actionsContainer.removeAllViews();
        }
        setOperationMsg(holder, tmp);
        if (context instanceof RouterStatusActivity) {
            ((RouterStatusActivity) context).updateMessageList(null);
        }

        // The WPS task runs 1s later, after the list refresh, and only when hosted by
        // RouterStatusActivity or StateServiceActivity.
        MessageCenter.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context instanceof RouterStatusActivity) {
                    ((RouterStatusActivity) context).doStartWpsTask();
                } else if (context instanceof StateServiceActivity) {
                    ((StateServiceActivity) context).doStartWps();
                }
            }
        }, 1000);
    }

    /**
     * Cancelling WPS only records and shows the result. No task is scheduled.
     */
    private void doStartWpsCancelAction(ViewHolder holder, ModouServiceMessage sm) {
        LogUtil.debug(TAG, "cancel start wps");

        String tmp = context.getResources().getString(R.string.wps_cancel_button_after_click);
        ModouServiceMessageTable.updateOperatteMsg(tmp, sm);
        if (holder.actionsContainer.getChildCount() > 0) {
            holder.actionsContainer.removeAllViews();
        }
        setOperationMsg(holder, tmp);
        if (context instanceof RouterStatusActivity) {
            ((RouterStatusActivity) context).updateMessageList(null);
        }
    }

    /**
     * Join-request handlers refresh a SecurityServiceActivity host rather than
     * RouterStatusActivity, and allow and deny also parse a MAC from the preview text.
     */
    private void allowDeviceJoin(ViewHolder holder, ModouServiceMessage sm) {
        // the 17-character MAC address follows the label in the preview text
        int start = sm.getPreview().indexOf("Mac地址：") + "Mac地址：".length();
        // substring throws if fewer than 17 characters follow the label. If the label is absent,
        // indexOf returns -1 and start becomes 5, so the 17 characters are taken from offset 5.
        String mac = sm.getPreview().substring(start, start + 17);

        String tmp = context.getResources().getString(R.string.allow_join_button_after_click);
        ModouServiceMessageTable.updateOperatteMsg(tmp, sm);
        if (holder.actionsContainer.getChildCount() > 0) {
            holder.actionsContainer.removeAllViews();
        }
        setOperationMsg(holder, tmp);
        if (context instanceof SecurityServiceActivity) {
            ((SecurityServiceActivity) context).updateMessageList(null);
        }

        LogUtil.debug("allow device mac:%s", mac);

        // The MAC is posted under "mac" by a background whitelist task. The row has already
        // switched to the result text before the task runs.
        MatrixAddToWhiteTask task = new MatrixAddToWhiteTask(context);
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("mac", mac);
        task.setPost(post);
        task.execute();
    }

    private void denyDeviceJoin(ViewHolder holder, ModouServiceMessage sm) {
        int start = sm.getPreview().indexOf("Mac地址：") + "Mac地址：".length();
        String mac = sm.getPreview().substring(start, start + 17);

        String tmp = context.getResources().getString(R.string.refuse_join_button_after_click);
        ModouServiceMessageTable.updateOperatteMsg(tmp, sm);
        if (holder.actionsContainer.getChildCount() > 0) {
            holder.actionsContainer.removeAllViews();
        }
        setOperationMsg(holder, tmp);
        if (context instanceof SecurityServiceActivity) {
            ((SecurityServiceActivity) context).updateMessageList(null);
        }

        LogUtil.debug("deny device mac:%s", mac);

        // Same flow as allowing, but the parsed MAC goes to the blacklist task.
        MatrixAddToBlackTask task = new MatrixAddToBlackTask(context);
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("mac", mac);
        task.setPost(post);
        task.execute();
    }

    /**
     * Ignoring only records and shows the result. No MAC is parsed and no task runs.
     */
    private void ignoreDeviceJoin(ViewHolder holder, ModouServiceMessage sm) {
        String tmp = context.getResources().getString(R.string.ignore_join_button_after_click);
        ModouServiceMessageTable.updateOperatteMsg(tmp, sm);
        if (holder.actionsContainer.getChildCount() > 0) {
            holder.actionsContainer.removeAllViews();
        }
        setOperationMsg(holder, tmp);
        if (context instanceof SecurityServiceActivity) {
            ((SecurityServiceActivity) context).updateMessageList(null);
        }
    }

    /**
     * Cancelling a reboot records and shows the result without dispatching anything.
     */
    private void doRebootCancelAction(ViewHolder holder, ModouServiceMessage sm) {
        String tmp = context.getResources().getString(R.string.cancel_reboot_button_after_click);
        ModouServiceMessageTable.updateOperatteMsg(tmp, sm);
        if (holder.actionsContainer.getChildCount() > 0) {
            holder.actionsContainer.removeAllViews();
        }
        setOperationMsg(holder, tmp);
        if (context instanceof RouterStatusActivity) {
            ((RouterStatusActivity) context).updateMessageList(null);
        }
    }

    private void doRebootConfirmAction(ViewHolder holder, ModouServiceMessage sm) {
        String tmp = context.getResources().getString(R.string.confirm_reboot_button_after_click);
        ModouServiceMessageTable.updateOperatteMsg(tmp, sm);
        if (holder.actionsContainer.getChildCount() > 0) {
            holder.actionsContainer.removeAllViews();
        }
        setOperationMsg(holder, tmp);
        // A RouterStatusActivity host reloads its list now and dispatches the reboot 1s later. A
        // StateServiceActivity host gets only the delayed reboot, with no list reload. Any other
        // host records the text but reboots nothing.
        if (context instanceof RouterStatusActivity) {
            ((RouterStatusActivity) context).updateMessageList(null);
            MessageCenter.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((RouterStatusActivity) context).dispathReboot();
                }
            }, 1000);
        } else if (context instanceof StateServiceActivity) {
            MessageCenter.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((StateServiceActivity) context).dispathReboot();
                }
            }, 1000);
        }
    }

    /**
     * Cancelling the log report records and shows the result only.
     */
    private void doLogReportCancelAction(ViewHolder holder, ModouServiceMessage sm) {
        String tmp = context.getResources().getString(R.string.cancel_log_report_button_after_click);
        ModouServiceMessageTable.updateOperatteMsg(tmp, sm);
        if (holder.actionsContainer.getChildCount() > 0) {
            holder.actionsContainer.removeAllViews();
        }
        setOperationMsg(holder, tmp);
        if (context instanceof RouterStatusActivity) {
            ((RouterStatusActivity) context).updateMessageList(null);
        }
    }

    private void doLogReportConfirmAction(ViewHolder holder, ModouServiceMessage sm) {
        String tmp = context.getResources().getString(R.string.confirm_log_report_button_after_click);
        ModouServiceMessageTable.updateOperatteMsg(tmp, sm);
        if (holder.actionsContainer.getChildCount() > 0) {
            holder.actionsContainer.removeAllViews();
        }
        setOperationMsg(holder, tmp);
        if (context instanceof RouterStatusActivity) {
            ((RouterStatusActivity) context).updateMessageList(null);
        }
        // The log report is dispatched 1s later and only when hosted by RouterStatusActivity or
        // StateServiceActivity.
        MessageCenter.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context instanceof RouterStatusActivity) {
                    ((RouterStatusActivity) context).dispathLogReport();
                } else if (context instanceof StateServiceActivity) {
                    ((StateServiceActivity) context).dispathLogReport();
                }
            }
        }, 1000);
    }

    /**
     * Child views are looked up once per inflated row. hLine is made visible whenever the action
     * area is filled, and nothing in this adapter hides it again.
     */
    static class ViewHolder {
        TextView messageTitle;
        TextView messageOperationTime;
        LinearLayout contentContainer;
        LinearLayout actionsContainer;

        View actionAreaLayout;

        LinearLayout hLine;
    }
}
