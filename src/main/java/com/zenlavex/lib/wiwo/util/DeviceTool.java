package com.zenlavex.lib.wiwo.util;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.DeviceType;

/**
 * Turns gateways into list devices, as DeviceDao.queryAllDevices does for its gateway rows.
 */
public class DeviceTool {

    /**
     * A gateway becomes a list device at index 0 with RF key 0. Its status goes into value and its
     * discover mode into the lock flag.
     */
    public static Device gateway2Device(Gateway gateway) {
        Device device = new Device();
        device.setDeviceIndex(0);
        device.setName(gateway.getName());
        device.setUid(gateway.getUid());
        device.setValue(gateway.getStatus());
        device.setRfid(gateway.getRfid());
        device.setModel(gateway.getModel());
        device.setLock(gateway.getDiscoverMode());
        // Product 0 from AppTool.obtainProduct means a Wi-Fi socket. Every other product is typed
        // as ALLONE.
        device.setDeviceType(AppTool.obtainProduct(gateway.getModel()) == 0 ? DeviceType.WIFI_SOCKET
                : DeviceType.ALLONE);
        device.setRfKey(0);
        return device;
    }

    /** The IR type the cloud code library is asked for: the device type number itself. */
    public static int deviceType2IrType(int deviceType) {
        return deviceType;
    }
}
