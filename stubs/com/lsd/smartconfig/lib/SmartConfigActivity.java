/*
 * Stand-in for the smart-config SDK's SmartConfigActivity (com.lsd.smartconfig.lib), the Wi-Fi pairing of smart
 * sockets, which no registry here serves. A plain stand-in for the device protocol: doConnect() starts a round
 * that, for SMART_CONFIG_TIMEOUT ms, sends "SMARTCONFIG\n<ssid>\n<password>" (UTF-8) every 500 ms by UDP to the
 * broadcast address of the Wi-Fi's subnet (from its DHCP info), port 49999. A device answers the sender with
 * "SMARTCONFIG-OK\n<mac>"; each new mac is reported through onShowDeviceConfigSuccessMsg and onSuccess. A round
 * that ends unstopped calls onSingleConfigTimeout; without Wi-Fi, onShowWifiNotConnectedMsg is called instead.
 * Subclasses set up their views in renderView (called from onCreate) and assign the fields below.
 */
package com.lsd.smartconfig.lib;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class SmartConfigActivity extends Activity {

    private static final int CONFIG_PORT = 49999;
    private static final int SEND_INTERVAL = 500;
    private static final String REQUEST = "SMARTCONFIG\n";
    private static final String REPLY = "SMARTCONFIG-OK\n";

    protected Button connectBtn;
    protected TextView ssidEt;
    protected EditText pwdEt;
    protected CheckBox showPwd;
    protected RadioGroup deviceCountGroup;
    /** 1: configure one device; -1: several (the group's first choice is one device). */
    protected int deviceCountMode = 1;
    /** Length of one round, in ms. */
    protected int SMART_CONFIG_TIMEOUT = 10000;

    private ConfigRound round;

    public abstract void renderView(Bundle savedInstanceState);

    protected abstract void onSingleConfigTimeout();

    protected abstract void onSuccess(ConfigStatus status);

    public abstract void onShowConfigDialog();

    public abstract void onDismissConfigDialog();

    public abstract void onShowDeviceConfigSuccessMsg(String msg);

    protected abstract void onShowWifiNotConnectedMsg();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renderView(savedInstanceState);
        if (showPwd != null && pwdEt != null) {
            showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showPassword(isChecked);
                }
            });
            showPassword(showPwd.isChecked());
        }
        if (deviceCountGroup != null) {
            deviceCountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    readDeviceCountMode();
                }
            });
            readDeviceCountMode();
        }
    }

    private void showPassword(boolean show) {
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        pwdEt.setSelection(pwdEt.getText().length());
    }

    private void readDeviceCountMode() {
        int checkedId = deviceCountGroup.getCheckedRadioButtonId();
        if (checkedId != -1) {
            deviceCountMode = deviceCountGroup.indexOfChild(deviceCountGroup.findViewById(checkedId)) == 0 ? 1 : -1;
        }
    }

    /** Starts a round (ending any running one) with the SSID and password in the fields. */
    public void doConnect() {
        if (round != null) {
            round.halt();
            round = null;
        }
        InetAddress target = subnetBroadcast();
        if (target == null) {
            onShowWifiNotConnectedMsg();
            return;
        }
        String message = REQUEST + ssidEt.getText() + "\n" + pwdEt.getText();
        round = new ConfigRound(target, message.getBytes(StandardCharsets.UTF_8), SMART_CONFIG_TIMEOUT);
        onShowConfigDialog();
        round.start();
    }

    /** Ends the running round; nothing more is reported from it. */
    public void stopCallback() {
        if (round != null) {
            round.halt();
            round = null;
        }
        onDismissConfigDialog();
    }

    /** The broadcast address of the Wi-Fi's subnet, or null without a Wi-Fi address. */
    private InetAddress subnetBroadcast() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            return null;
        }
        // DhcpInfo holds addresses with their first byte lowest; an unknown netmask is taken as /24.
        int netmask = dhcp.netmask != 0 ? dhcp.netmask : 0x00ffffff;
        int broadcast = (dhcp.ipAddress & netmask) | ~netmask;
        byte[] address = new byte[4];
        for (int i = 0; i < 4; i++) {
            address[i] = (byte) (broadcast >> (8 * i));
        }
        try {
            return InetAddress.getByAddress(address);
        } catch (IOException e) {
            return null;
        }
    }

    private class ConfigRound extends Thread {

        private final InetAddress target;
        private final byte[] message;
        private final long timeoutNanos;
        private final Set<String> configured = new HashSet<String>();
        private volatile boolean halted;
        private volatile DatagramSocket socket;

        ConfigRound(InetAddress target, byte[] message, int timeoutMillis) {
            super("smart-config");
            setDaemon(true);
            this.target = target;
            this.message = message;
            this.timeoutNanos = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        }

        void halt() {
            halted = true;
            DatagramSocket s = socket;
            if (s != null) {
                s.close();
            }
        }

        @Override
        public void run() {
            long start = System.nanoTime();
            long nextSend = start;
            byte[] buffer = new byte[256];
            try (DatagramSocket s = new DatagramSocket()) {
                socket = s;
                s.setBroadcast(true);
                s.setSoTimeout(SEND_INTERVAL);
                while (!halted && System.nanoTime() - start < timeoutNanos) {
                    if (System.nanoTime() - nextSend >= 0) {
                        s.send(new DatagramPacket(message, message.length, target, CONFIG_PORT));
                        nextSend += TimeUnit.MILLISECONDS.toNanos(SEND_INTERVAL);
                    }
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    try {
                        s.receive(reply);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    String text = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
                    String mac = text.startsWith(REPLY) ? text.substring(REPLY.length()).trim() : null;
                    if (mac != null && configured.add(mac)) {
                        final ConfigStatus status = new ConfigStatus(mac, configured.size());
                        report(new Runnable() {
                            @Override
                            public void run() {
                                onShowDeviceConfigSuccessMsg(status.mac);
                                onSuccess(status);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                if (!halted) {
                    report(new Runnable() {
                        @Override
                        public void run() {
                            round = null;
                            onShowWifiNotConnectedMsg();
                        }
                    });
                }
                return;
            }
            report(new Runnable() {
                @Override
                public void run() {
                    round = null;
                    onSingleConfigTimeout();
                }
            });
        }

        /** Runs on the main thread, unless this round was ended or replaced by then. */
        private void report(final Runnable action) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!halted && round == ConfigRound.this) {
                        action.run();
                    }
                }
            });
        }
    }
}
