/*
 * Pairs a stored gateway's uid with its name, rfid and model as a serializable bean with plain
 * accessors; nothing is validated or derived.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * Uid, name, rfid and model of one stored gateway.
 */
public class UidName implements Serializable {

    /**
     * Serialized copies stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = 1164025743192618475L;

    private String uid;
    private String name;
    private int rfid;
    private String model;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    @Override
    public String toString() {
        // Prints null for any string field that was never set, and 0 for rfid.
        return "UidName [" + "uid=" + uid + ", " + "name=" + name + ", " + "rfid=" + rfid + ", " + "model=" + model + "]";
    }

}
