/*
 * Checks that app resources fit what the code expects of them, run under Robolectric. The first
 * test inflates the LAN settings layout with the app theme and checks the view types at the ids
 * the screen binds; it then checks the DHCP SwitchView's image drawable changes when the switch is
 * checked. The second compares each picker array with a CommonConsts reverse map by size and keys,
 * pins the QoS labels' order by mapping each back, and parses every transmission power entry as an
 * integer.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.widget.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void lanSettingLayoutHoldsTheViewsLanSettingActivityBinds() {
        // Inflating with AppTheme applied lets theme attributes the layout refers to resolve as
        // they would inside the activity.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View page = LayoutInflater.from(context).inflate(R.layout.activity_lan_setting, null);

        for (int id : new int[] {R.id.lan_ip_address, R.id.lan_mask, R.id.lan_ip_start, R.id.lan_ip_stop}) {
            assertTrue(page.findViewById(id) instanceof EditText);
        }
        assertTrue(page.findViewById(R.id.ip_start_prefix) instanceof TextView);
        assertTrue(page.findViewById(R.id.ip_stop_prefix) instanceof TextView);
        assertTrue(page.findViewById(R.id.lan_dhcp_part) instanceof LinearLayout);
        assertNotNull(page.findViewById(R.id.title_back));

        // The DHCP switch shows its state through the level of switch_img: 0 off, 1 on.
        SwitchView dhcp = (SwitchView) page.findViewById(R.id.lan_dhcp_service);
        ImageView image = (ImageView) dhcp.findViewById(R.id.switch_img);
        // The drawable's current state is captured before checking, so the assertion below can
        // compare it with the state after setChecked.
        Object off = image.getDrawable().getCurrent();
        dhcp.setChecked(true);
        // assertNotSame compares identity, so this passes only when a different drawable object is
        // current after checking.
        assertNotSame(off, image.getDrawable().getCurrent());
    }

    @Test
    public void pickerArraysOfferExactlyTheLabelsCommonConstsMapBack() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertLabels(res, R.array.security_method_arr, CommonConsts.SECURITY_METHOD_REVERSE);
        assertLabels(res, R.array.security_agritourism_arr, CommonConsts.SECURITY_AGRITOURISM_REVERSE);
        assertLabels(res, R.array.network_method_arr, CommonConsts.NETWORK_METHOD_RESVERSE);
        assertLabels(res, R.array.network_method_5g_arr, CommonConsts.NETWORK_METHOD_5G_RESVERSE);
        assertLabels(res, R.array.network_channel_arr, CommonConsts.NETWORK_CHANNEL_RESVERSE);
        assertLabels(res, R.array.network_channel_5g_arr, CommonConsts.NETWORK_CHANNEL_5G_RESVERSE);
        assertLabels(res, R.array.channel_bandwidth_arr, CommonConsts.CHANNEL_BANDWIDTH_RESVERSE);
        assertLabels(res, R.array.channel_bandwidth_5g_arr, CommonConsts.CHANNEL_BANDWIDTH_5G_RESVERSE);

        // QosActivity picks the panel by position: none, vip, speedlimit, game.
        String[] qos = res.getStringArray(R.array.qos_page_methods);
        // Unlike assertLabels, order matters here: each position's label is mapped back, so the
        // joined result fixes both the labels and their positions.
        String[] modes = new String[qos.length];
        for (int i = 0; i < qos.length; i++) {
            modes[i] = CommonConsts.QOS_MODES_REVERSE.get(qos[i]);
        }
        assertEquals("[none, vip, speedlimit, game]", Arrays.toString(modes));

        // The Wi-Fi screens save Integer.valueOf(item) as the transmission power.
        for (String power : res.getStringArray(R.array.transmission_power_arr)) {
            // The parsed value is discarded; an entry that is not a decimal integer throws
            // NumberFormatException and fails the test.
            Integer.valueOf(power);
        }
    }

    /**
     * Passes when the counts are equal and every item is a key of the map; order is not checked.
     * For example, a map with three keys and an array of three labels, each one of those keys,
     * passes.
     */
    private static void assertLabels(Resources res, int array, Map<String, ?> reverse) {
        String[] items = res.getStringArray(array);
        assertEquals(reverse.size(), items.length);
        assertTrue(reverse.keySet().containsAll(Arrays.asList(items)));
    }
}
