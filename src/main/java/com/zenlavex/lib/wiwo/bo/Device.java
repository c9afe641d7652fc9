/*
 * Holds one entry of the device list as a plain serializable bean: its index, name, uid and model,
 * its switch state, and the RF and IR details used to drive it. Every field has a getter and a
 * setter except lock, which can only be written here and shows only in toString. Nothing is
 * checked or derived; callers fill in and read the fields directly.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * A device shown in the device list: a socket or IR hub itself (deviceIndex 0, deviceType -1 for a socket,
 * 0xff for an IR hub) or an IR/RF sub-device stored in the device table.
 */
public class Device implements Serializable {

    /**
     * A fixed id keeps serialized Device objects readable after compatible field changes; changing
     * it makes earlier serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3482713516240186721L;

    private int deviceIndex;
    private String name;
    private String uid;
    /** 开关状态：0关 1开 */
    private int value;
    private int rfid;
    private String model;
    /**
     * The class comment gives -1 for a socket and 0xff for an IR hub; sub-devices keep other
     * values.
     */
    private int deviceType;
    /**
     * rfKey and rfid are the 2- and 4-byte little-endian numbers that CmdManage.getRfCtrlCmd
     * writes after the action byte.
     */
    private int rfKey;
    private String filename;
    private int standardIRFlag;
    /** 网关的discoverMode */
    private int lock;

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getRfKey() {
        return rfKey;
    }

    public void setRfKey(int rfKey) {
        this.rfKey = rfKey;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStandardIRFlag() {
        return standardIRFlag;
    }

    public void setStandardIRFlag(int standardIRFlag) {
        this.standardIRFlag = standardIRFlag;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    @Override
    public String toString() {
        // Lists every field, lock included, so toString is the only place where lock can be read
        // back.
        return "Device [" + "deviceIndex=" + deviceIndex + ", " + "name=" + name + ", " + "uid=" + uid + ", " + "value=" + value + ", " + "rfid=" + rfid + ", " + "model=" + model + ", " + "deviceType=" + deviceType + ", " + "rfKey=" + rfKey + ", " + "filename=" + filename + ", " + "standardIRFlag=" + standardIRFlag + ", " + "lock=" + lock + "]";
    }

}
