/*
 * Binds the WAN settings screen's widgets to the fields it inherits, then hands control to the
 * superclass's init(). On creation it installs its own view-change notifier, registers itself with
 * it, restores the previous notifier and then inflates the layout. Each setContentView variant
 * fires that notifier, so onViewChanged runs after every layout change. onViewChanged looks up
 * each widget by id, wires the back button and calls init(). The nested builder makes intents
 * aimed at this class, started from a Context or from a support Fragment.
 */
package com.gallarel.luyoubao;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.widget.CustomPasswordWidget;
import com.gallarel.luyoubao.widget.SwitchView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WanSettingActivity_
    extends WanSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that holds the listener added in init_ and is fired after each content
     * view change, so binding reruns whenever the layout is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. init_ registers with whichever notifier is current, so this one is
        // installed first. The previous one is restored after super.onCreate so later
        // registrations do not land on this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here goes through the overridden setContentView, which notifies and so binds
        // the views and calls init() before onCreate returns.
        setContentView(R.layout.activity_wan_setting);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity with the notifier installed in onCreate, not with the one
        // restored afterwards.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the superclass call guarantees the new layout is in place when
        // onViewChanged looks up ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for launching this screen; the returned builder's intent targets this class.
     */
    public static WanSettingActivity_.IntentBuilder_ intent(Context context) {
        return new WanSettingActivity_.IntentBuilder_(context);
    }

    public static WanSettingActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new WanSettingActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the current layout lacks that id, leaving the field null; a
        // cast fails only if the id belongs to a view of another type.
        pppoeCustomDns2 = ((EditText) hasViews.findViewById(R.id.pppoe_custom_dns2));
        dhcpLayout = ((LinearLayout) hasViews.findViewById(R.id.dhcp_layout));
        pppoeUsername = ((EditText) hasViews.findViewById(R.id.pppoe_username));
        pppoeCustomDnsLayout = ((LinearLayout) hasViews.findViewById(R.id.pppoe_custom_dns_layout));
        dhcpSwitchCustomDns = ((SwitchView) hasViews.findViewById(R.id.dhcp_swith_custom_dns));
        wanConnectTypeLayout = ((RelativeLayout) hasViews.findViewById(R.id.layout_wan_connect_type));
        pppoeLayout = ((LinearLayout) hasViews.findViewById(R.id.pppoe_layout));
        dhcpMain = ((LinearLayout) hasViews.findViewById(R.id.dhcp_main));
        staticIp = ((EditText) hasViews.findViewById(R.id.static_ip_address));
        staticGateway = ((EditText) hasViews.findViewById(R.id.static_gateway));
        pppoeSwitchCustomDns = ((SwitchView) hasViews.findViewById(R.id.pppoe_swith_custom_dns));
        apList = ((ListView) hasViews.findViewById(R.id.list_ap_client));
        wanMask = ((TextView) hasViews.findViewById(R.id.wan_mask));
        staticMask = ((EditText) hasViews.findViewById(R.id.static_mask));
        staticLayout = ((LinearLayout) hasViews.findViewById(R.id.static_layout));
        pppoeCustomDns1 = ((EditText) hasViews.findViewById(R.id.pppoe_custom_dns1));
        dhcpCustomDns2 = ((EditText) hasViews.findViewById(R.id.dhcp_custom_dns2));
        dhcpCustomDns1 = ((EditText) hasViews.findViewById(R.id.dhcp_custom_dns1));
        wanDns2 = ((TextView) hasViews.findViewById(R.id.wan_dns2));
        wanGateway = ((TextView) hasViews.findViewById(R.id.wan_gateway));
        wanDns1 = ((TextView) hasViews.findViewById(R.id.wan_dns1));
        wanConnectType = ((TextView) hasViews.findViewById(R.id.wan_connnect_type));
        btnDoSave = ((TextView) hasViews.findViewById(R.id.btn_do_save));
        apClientLayout = ((LinearLayout) hasViews.findViewById(R.id.apclient_layout));
        apClientListLayout = ((LinearLayout) hasViews.findViewById(R.id.ap_client_list_layout));
        staticDns1 = ((EditText) hasViews.findViewById(R.id.static_dns1));
        dhcpCustomDnsLayout = ((LinearLayout) hasViews.findViewById(R.id.dhcp_custom_dns_layout));
        pppoePassword = ((CustomPasswordWidget) hasViews.findViewById(R.id.pppoe_password));
        staticDns2 = ((EditText) hasViews.findViewById(R.id.static_dns2));
        apStatus = ((SwitchView) hasViews.findViewById(R.id.status_app_client));
        wanIp = ((TextView) hasViews.findViewById(R.id.wan_ip_address));
        View view = hasViews.findViewById(R.id.btn_back);
        // The back handler is attached only when the layout contains btn_back; a click delegates
        // to the superclass's doBack.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WanSettingActivity_.this.doBack();
                }
            }
            );
        }
        // Runs last so init() sees every field already assigned.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WanSettingActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; null means the builder was made from a Context.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WanSettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, so the fragment must be attached
            // when this runs, since getActivity() returns null otherwise.
            super(fragment.getActivity(), WanSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Starting through the fragment routes the result to the fragment's onActivityResult
            // instead of the host activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
