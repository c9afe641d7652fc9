/*
 * Binds the views of a two-band (2g and 5g) Wi-Fi settings screen onto the fields inherited from
 * WifiSettingActivity, and supplies a builder for starting that screen. It uses the
 * AndroidAnnotations view-change notifier. onCreate installs this instance's notifier, registers
 * the activity as its listener, runs the superclass onCreate and then sets the
 * activity_wifi_setting layout. Every setContentView overload fires the notifier, so onViewChanged
 * looks up each view, wires the back button to doBack and calls init. The nested IntentBuilder_
 * targets this class and, when built from a support Fragment, starts it for a result through that
 * fragment.
 */
package com.gallarel.luyoubao;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.widget.CustomPasswordWidget;
import com.gallarel.luyoubao.widget.SwitchView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WifiSettingActivity_
    extends WifiSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier whose only listener is this activity; it fires after each layout is
     * set, so fields are bound only once views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so listeners registered during init_ and
        // super.onCreate land on it; the previous notifier is restored straight after, before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate returns, so onViewChanged, and through it init,
        // runs only after the superclass onCreate has finished.
        setContentView(R.layout.activity_wifi_setting);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is in place means a repeated setContentView call re-binds
        // every field and runs init again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id absent from the current layout, leaving that field
        // null. Each cast assumes the id is the stated widget type; any other type throws
        // ClassCastException here.
        wifiPasswordLayout2G = ((LinearLayout) hasViews.findViewById(R.id.wifi_password_layout_2g));
        securityMethod2g = ((TextView) hasViews.findViewById(R.id.security_method_2g));
        none2gOpenTip = ((TextView) hasViews.findViewById(R.id.none_2g_open_tip));
        securityAgritourism2g = ((TextView) hasViews.findViewById(R.id.security_agritourism_2g));
        sameAs2GLayout = ((LinearLayout) hasViews.findViewById(R.id.same_as_2g_layout));
        advanceSettingPart = ((LinearLayout) hasViews.findViewById(R.id.advance_setting_part));
        basicSettingPart = ((LinearLayout) hasViews.findViewById(R.id.basic_setting_part));
        networkMethod5g = ((TextView) hasViews.findViewById(R.id.network_method_5g));
        advanceBody5g = ((LinearLayout) hasViews.findViewById(R.id.advance_body_5g));
        advanceBody2g = ((LinearLayout) hasViews.findViewById(R.id.advance_body_2g));
        wifiPassword5G = ((CustomPasswordWidget) hasViews.findViewById(R.id.wifi_password_5g));
        networkMethod2g = ((TextView) hasViews.findViewById(R.id.network_method_2g));
        channelBandwidth5g = ((TextView) hasViews.findViewById(R.id.chanel_bandwith_5g));
        realBody2G = ((LinearLayout) hasViews.findViewById(R.id.real_body_2g));
        securityAgritourism5g = ((TextView) hasViews.findViewById(R.id.security_agritourism_5g));
        transmissionPower5g = ((TextView) hasViews.findViewById(R.id.transmission_power_5g));
        networkChannel2g = ((TextView) hasViews.findViewById(R.id.network_chanel_2g));
        transmissionPower2g = ((TextView) hasViews.findViewById(R.id.transmission_power_2g));
        basicSettingSegment = ((TextView) hasViews.findViewById(R.id.segment_basic_setting));
        securityMethod2gLayout = ((RelativeLayout) hasViews.findViewById(R.id.security_method_2g_layout));
        wifiPasswordLayout5G = ((LinearLayout) hasViews.findViewById(R.id.wifi_password_layout_5g));
        securityMethod5gLayout = ((RelativeLayout) hasViews.findViewById(R.id.security_method_5g_layout));
        passwordEnable2G = ((SwitchView) hasViews.findViewById(R.id.password_enable_2g));
        wifiSsid5G = ((EditText) hasViews.findViewById(R.id.wifi_ssid_5g));
        wifiPassword2G = ((CustomPasswordWidget) hasViews.findViewById(R.id.wifi_password_2g));
        securityMethod5g = ((TextView) hasViews.findViewById(R.id.security_method_5g));
        advanceBody5GBasic = ((LinearLayout) hasViews.findViewById(R.id.advance_body_5g_basic));
        none5gOpenTip = ((TextView) hasViews.findViewById(R.id.none_5g_open_tip));
        advanceSettingSegment = ((TextView) hasViews.findViewById(R.id.segment_advance_setting));
        realBody5G = ((LinearLayout) hasViews.findViewById(R.id.real_body_5g));
        securityAgritourism2gLayout = ((RelativeLayout) hasViews.findViewById(R.id.security_agritourism_2g_layout));
        sameAs2G = ((SwitchView) hasViews.findViewById(R.id.same_as_2g));
        wifiSsid2G = ((EditText) hasViews.findViewById(R.id.wifi_ssid_2g));
        wifiStatus5G = ((SwitchView) hasViews.findViewById(R.id.wifi_status_5g));
        ssidBroadcast2G = ((SwitchView) hasViews.findViewById(R.id.is_broadcast_2g));
        passwordEnable5G = ((SwitchView) hasViews.findViewById(R.id.password_enable_5g));
        securityAgritourism5gLayout = ((RelativeLayout) hasViews.findViewById(R.id.security_agritourism_5g_layout));
        wifiStatus2G = ((SwitchView) hasViews.findViewById(R.id.wifi_status_2g));
        networkChannel5g = ((TextView) hasViews.findViewById(R.id.network_chanel_5g));
        ssidBroadcast5G = ((SwitchView) hasViews.findViewById(R.id.is_broadcast_5g));
        channelBandwidth2g = ((TextView) hasViews.findViewById(R.id.chanel_bandwith_2g));
        {
            View view = hasViews.findViewById(R.id.btn_back);
            // Only the back button is checked for a missing view; the field lookups above keep
            // null silently.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WifiSettingActivity_.this.doBack();
                    }

                }
                );
            }
        }
        // init runs last, so it can rely on every field above already being looked up.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WifiSettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context. getActivity() returns null for a
            // fragment that is not attached, so the fragment should be attached when this builder
            // is made.
            super(fragment.getActivity(), WifiSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Starting through the fragment delivers the result to the fragment's onActivityResult
            // rather than the host activity's. Builders made from a Context have no fragment and
            // take the superclass path.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
