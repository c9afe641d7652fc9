/*
 * Holds a table number and version for one device, identified by uid and rfid, as a serializable
 * bean with plain accessors and no validation.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

public class Version implements Serializable {


    /**
     * Fixed serialization ID; changing it breaks reading older serialized instances.
     */
    private static final long serialVersionUID = 4886553408433027210L;

    /**
     * Leaves every int at 0 and uid null until the setters run.
     */
    public Version() {
    }

    private int tableNo;
    private int tableVersion;
    private String uid;
    private int rfid;

    public int getTableNo() {
        return tableNo;
    }

    public void setTableNo(int tableNo) {
        this.tableNo = tableNo;
    }

    public int getTableVersion() {
        return tableVersion;
    }

    public void setTableVersion(int tableVersion) {
        this.tableVersion = tableVersion;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    @Override
    public String toString() {
        return "Version [tableNo=" + tableNo + ", tableVersion="
                + tableVersion + ", uid=" + uid + ", rfid=" + rfid + "]";
    }

}
