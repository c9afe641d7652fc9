/*
 * Carries one timer as a serializable bean: when it fires (the date and time fields plus week),
 * which device and kind of task it drives, and the switch command, RF id or IR code that the task
 * sends. Fields are set and read one at a time. Nothing checks them or keeps them consistent, so a
 * caller must fill in the ones that match taskType.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * A timer task kept on a device (table 3) and in the timing table; times are local time.
 * taskType: -1 socket, 0 RF switch, 1 IR forward.
 */
public class Timing implements Serializable {

    /**
     * A negative value is as valid as any long; only keeping it unchanged matters for reading
     * serialized timers.
     */
    private static final long serialVersionUID = -2761928421095133704L;

    private int timingNo;
    private String name;
    /**
     * DateUtil notes that repeating timers carry 0 for year, month and day, so these can be zero
     * while the time fields are real.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int week;
    private int deviceIndex;
    private int activeFlag;
    private int taskType;
    /** 插座："0"关 "1"开 */
    private String command;
    private int data;
    private int rfid;
    /**
     * getIr and setIr pass this array itself, not a copy, so a change made to it through either
     * call shows up in this timing.
     */
    private byte[] ir;
    /**
     * Kept apart from ir: setIr does not update it, so the caller sets both and keeps them in
     * step.
     */
    private int irLen;
    private String uid;

    public int getTimingNo() {
        return timingNo;
    }

    public void setTimingNo(int timingNo) {
        this.timingNo = timingNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public int getActiveFlag() {
        return activeFlag;
    }

    public void setActiveFlag(int activeFlag) {
        this.activeFlag = activeFlag;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public byte[] getIr() {
        return ir;
    }

    public void setIr(byte[] ir) {
        this.ir = ir;
    }

    public int getIrLen() {
        return irLen;
    }

    public void setIrLen(int irLen) {
        this.irLen = irLen;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // The first irLen printed is ir's actual length (0 when ir is null) and the second is the
        // stored irLen field, which lets a mismatch between the two show up in logs.
        return "Timing [" + "timingNo=" + timingNo + ", " + "name=" + name + ", " + "year=" + year + ", " + "month=" + month + ", " + "day=" + day + ", " + "hour=" + hour + ", " + "minute=" + minute + ", " + "second=" + second + ", " + "week=" + week + ", " + "deviceIndex=" + deviceIndex + ", " + "activeFlag=" + activeFlag + ", " + "taskType=" + taskType + ", " + "command=" + command + ", " + "data=" + data + ", " + "rfid=" + rfid + ", " + "irLen=" + (ir == null ? 0 : ir.length) + ", " + "irLen=" + irLen + ", " + "uid=" + uid + "]";
    }

}
