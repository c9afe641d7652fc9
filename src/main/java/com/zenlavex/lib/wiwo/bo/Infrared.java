/*
 * Carries one infrared record as a serializable bean: an index, the owning device's index and uid,
 * a command string, a raw byte payload with a separate length, and turn and status ints. Every
 * accessor reads or writes one field directly with no checks.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;
import java.util.Arrays;

public class Infrared implements Serializable {

    /**
     * Fixed serialization ID; changing it breaks reading previously serialized records.
     */
    private static final long serialVersionUID = 6019555858022326469L;

    private int irIndex;
    private int deviceIndex;
    private String command;
    private String uid;
    /**
     * Kept apart from ir; setIr does not update it, so it can differ from ir.length unless callers
     * keep the two in step.
     */
    private int length;
    private byte[] ir;
    private int rfid;
    private int turn;
    private int turnStatus;
    private int previousStatus;//记录0x07 0x21 上一次的状态，在收到0x07 0x1c 之后，用于更新插座状态

    public int getIrIndex() {
        return irIndex;
    }

    public void setIrIndex(int irIndex) {
        this.irIndex = irIndex;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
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

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getIr() {
        return ir;
    }

    /**
     * Stores the caller's array itself, so later writes to that array show through this object and
     * through getIr.
     */
    public void setIr(byte[] ir) {
        this.ir = ir;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getTurnStatus() {
        return turnStatus;
    }

    public void setTurnStatus(int turnStatus) {
        this.turnStatus = turnStatus;
    }

    public int getPreviousStatus() {
        return previousStatus;
    }

    public void setPreviousStatus(int previousStatus) {
        this.previousStatus = previousStatus;
    }

    @Override
    public String toString() {
        // Arrays.toString prints bytes as signed decimals, e.g. 0xFF shows as -1, and prints null
        // when ir was never set.
        return "Infrared [irIndex=" + irIndex + ", deviceIndex=" + deviceIndex
                + ", command=" + command + ", uid=" + uid
                + ", length=" + length + ", ir=" + Arrays.toString(ir)
                + ", rfid=" + rfid + ", turn=" + turn + ", turnStatus=" + turnStatus
                + ", previousStatus=" + previousStatus + "]";
    }


}
