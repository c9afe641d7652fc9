/*
 * Holds table transfer details for one device uid as a serializable bean: table number, packet
 * number, operation type and table version, each read or overwritten by a plain accessor with no
 * checks; unset ints read as 0 and the uid as null.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

public class Table implements Serializable {


    /**
     * Fixed serialization ID; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = -440700252137371691L;

    private String uid;
    private int tableNo;
    private int packetNo;
    private int operateType;
    private int tableVersion;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getTableNo() {
        return tableNo;
    }

    public void setTableNo(int tableNo) {
        this.tableNo = tableNo;
    }

    public int getPacketNo() {
        return packetNo;
    }

    public void setPacketNo(int packetNo) {
        this.packetNo = packetNo;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public int getTableVersion() {
        return tableVersion;
    }

    public void setTableVersion(int tableVersion) {
        this.tableVersion = tableVersion;
    }

    @Override
    public String toString() {
        // An unset uid prints as uid=null.
        return "Table [uid=" + uid + ", tableNo=" + tableNo + ", packetNo="
                + packetNo + ", operateType=" + operateType
                + ", tableVersion=" + tableVersion + "]";
    }


}
