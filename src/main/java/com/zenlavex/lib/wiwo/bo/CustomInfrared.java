/*
 * Holds one custom infrared entry as a serializable bean whose getters and setters read and write
 * each field directly, with no checks, so any int or null string is kept as given. Unset ints read
 * as 0 and unset strings as null, and toString joins all nine fields into one bracketed line for
 * logs.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

public class CustomInfrared implements Serializable {


    /**
     * Fixed serialization ID; changing it makes Java serialization reject instances written with
     * the old value.
     */
    private static final long serialVersionUID = 7090114685976903045L;
    /**
     * 红外索引
     */
    private int customInfraredIndex;
    /**
     * 红外名称
     */
    private String name;
    /**
     * 设备索引
     */
    private int deviceIndex;
    /**
     * 设备的类型
     */
    private int deviceType;
    /**
     * 按键
     */
    private int button;
    private int rfid;
    private String uid;
    private String cmd;
    /**
     * 自定义红外标签,0:纯红外点灯命令；1:插座的第1个路；2:插座的第2个路…… 以此类推
     */
    private int tag;

    /**
     * @return 红外索引
     */
    public int getCustomInfraredIndex() {
        return customInfraredIndex;
    }

    /**
     * @param customInfraredIndex 红外索引
     */
    public void setCustomInfraredIndex(int customInfraredIndex) {
        // The index is stored as given; duplicates across objects are not detected here.
        this.customInfraredIndex = customInfraredIndex;
    }

    /**
     * @return 红外名称
     */
    public String getName() {
        return name;
    }

    /**
     * @param name 红外名称
     */
    public void setName(String name) {
        this.name = name;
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

    /**
     * @return 设备的类型
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * @param deviceType 设备的类型
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @return 按键
     */
    public int getButton() {
        return button;
    }

    /**
     * @param button 按键
     */
    public void setButton(int button) {
        this.button = button;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }


    /**
     * @return 自定义红外标签
     */
    public int getTag() {
        return tag;
    }

    /**
     * @param tag 自定义红外标签
     */
    public void setTag(int tag) {
        // No range check: a negative tag, or one past the socket's last outlet, is stored as is.
        this.tag = tag;
    }


    @Override
    public String toString() {
        // String concatenation prints unset strings as null, so a fresh object gives name=null,
        // uid=null, cmd=null and 0 for every int.
        return "CustomInfrared [customInfraredIndex=" + customInfraredIndex + ", name=" + name + ", deviceIndex=" + deviceIndex + ", deviceType=" + deviceType + ", button=" + button + ", rfid=" + rfid + ", uid=" + uid + ", cmd=" + cmd + ", tag=" + tag + "]";
    }


}
