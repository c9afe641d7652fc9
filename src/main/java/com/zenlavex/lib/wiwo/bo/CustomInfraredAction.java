/*
 * Holds one action bound to a custom infrared entry as a serializable bean: each getter returns
 * and each setter overwrites one field, with no validation or side effects. It links to its entry
 * through customInfraedIndex and to a device through deviceIndex and uid, all kept as plain values
 * that nothing here resolves or checks.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

public class CustomInfraredAction implements Serializable {
    /**
     * Fixed serialization ID; changing it makes previously serialized actions fail to deserialize.
     */
    private static final long serialVersionUID = 30479329772599292L;
    /**
     * 自定义红外动作索引
     */
    private int customInfraredActionIndex;
    /**
     * 自定义红外索引
     */
    private int customInfraedIndex;
    /**
     * 设备索引
     */
    private int deviceIndex;
    private String uid;
    /**
     * 按键，1～8
     */
    private int button;
    /**
     * command and cmd are stored separately, and writing one never changes the other.
     */
    private String command;
    private String cmd;
    /**
     * 继电器
     */
    private int relay;

    /**
     * @return 自定义红外动作索引
     */
    public int getCustomInfraredActionIndex() {
        return customInfraredActionIndex;
    }

    /**
     * @param customInfraredActionIndex 自定义红外动作索引
     */
    public void setCustomInfraredActionIndex(int customInfraredActionIndex) {
        this.customInfraredActionIndex = customInfraredActionIndex;
    }

    /**
     * @return 自定义红外索引
     */
    public int getCustomInfraedIndex() {
        return customInfraedIndex;
    }

    /**
     * @param customInfraedIndex 自定义红外索引
     */
    public void setCustomInfraedIndex(int customInfraedIndex) {
        this.customInfraedIndex = customInfraedIndex;
    }

    /**
     * @return 设备索引
     */
    public int getDeviceIndex() {
        return deviceIndex;
    }

    /**
     * @param deviceIndex 设备索引
     */
    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return 按键，1～8
     */
    public int getButton() {
        return button;
    }

    /**
     * @param button 按键
     */
    public void setButton(int button) {
        // The documented 1 to 8 range is not enforced, so 0, 9 or a negative value is kept as
        // given.
        this.button = button;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    /**
     * @return 继电器
     */
    public int getRelay() {
        return relay;
    }

    /**
     * @param relay 继电器
     */
    public void setRelay(int relay) {
        // Any int is accepted for relay; an unset action reads 0.
        this.relay = relay;
    }


    @Override
    public String toString() {
        // Unset strings print as null, e.g. uid=null on a fresh action.
        return "CustomInfraredAction [customInfraredActionIndex=" + customInfraredActionIndex + ", customInfraedIndex=" + customInfraedIndex + ", deviceIndex=" + deviceIndex + ", uid=" + uid + ", button=" + button + ", command=" + command + ", relay=" + relay + "]";
    }
}
