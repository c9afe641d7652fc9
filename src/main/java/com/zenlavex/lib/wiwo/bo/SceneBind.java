/*
 * Holds one binding of a device to a scene as a serializable bean: sceneIndex points at the scene,
 * deviceIndex, deviceName, uid and rfid describe the device, and delay says when it acts.
 * Accessors read or overwrite one field each with no validation, so any int or null string is
 * kept.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

public class SceneBind implements Serializable {


    /**
     * Fixed serialization ID; changing it breaks deserializing previously stored bindings.
     */
    private static final long serialVersionUID = 8557456052249156923L;
    /**
     * 情景绑定索引
     */
    private int scenebindIndex;
    /**
     * 情景索引
     */
    private int sceneIndex;
    /**
     * 设备索引
     */
    private int deviceIndex;
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 延时 以1min为单位
     */
    private int delay;
    private int rfid;
    private String command;
    private String uid;

    /**
     * @return 情景绑定索引
     */
    public int getScenebindIndex() {
        return scenebindIndex;
    }

    /**
     * @param scenebindIndex 情景绑定索引
     */
    public void setScenebindIndex(int scenebindIndex) {
        this.scenebindIndex = scenebindIndex;
    }

    /**
     * @return 情景索引
     */
    public int getSceneIndex() {
        return sceneIndex;
    }

    /**
     * @param sceneIndex 情景索引
     */
    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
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
     * @return 设备名称
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @param deviceName 设备名称
     */
    public void setDeviceName(String deviceName) {
        // The name is stored independently of deviceIndex; nothing here keeps the two matching.
        this.deviceName = deviceName;
    }

    /**
     * @return 延时
     */
    public int getDelay() {
        return delay;
    }

    /**
     * @param delay 延时
     */
    public void setDelay(int delay) {
        // No range check; a delay of 0 or below is stored as given, and since the unit is whole
        // minutes, 90 means an hour and a half.
        this.delay = delay;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Lists all eight fields; unset strings print as null, e.g. command=null.
        return "SceneBind [scenebindIndex=" + scenebindIndex
                + ", sceneIndex=" + sceneIndex + ", deviceIndex=" + deviceIndex
                + ", deviceName=" + deviceName + ", delay=" + delay + ", rfid="
                + rfid + ", command=" + command + ", uid=" + uid + "]";
    }


}
