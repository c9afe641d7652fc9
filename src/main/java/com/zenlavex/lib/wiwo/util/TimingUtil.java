/*
 * Converts the date and time fields of a Timing to and from Beijing time through DateUtil, and
 * also has a dip-to-pixel helper. Each adjust method only reads its input and fills a new Timing.
 * It writes the date fields out as text, sends that text through two DateUtil conversions, and
 * parses the six colon-separated numbers that come back into the new date fields.
 */
package com.zenlavex.lib.wiwo.util;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Timing;

public class TimingUtil {

    private static final String TAG = "InputUtil";

    /**
     * Multiplies by the display density and adds 0.5 so the int cast rounds to nearest for
     * positive values: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = 0.0f;
        scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static Timing adjustTimeToBeijing(Timing timing) {
        Timing tempTiming = new Timing();
        int timingNo = timing.getTimingNo();
        int deviceIndex = timing.getDeviceIndex();
        String uid = timing.getUid();
        String command = timing.getCommand();
        String name = timing.getName();
        int year = timing.getYear();
        int month = timing.getMonth();
        int day = timing.getDay();
        int hour = timing.getHour();
        int minute = timing.getMinute();
        int second = timing.getSecond();
        // Week is copied as given and is not recomputed when the conversion shifts the date.
        int week = timing.getWeek();
        tempTiming.setTimingNo(timingNo);
        tempTiming.setDeviceIndex(deviceIndex);
        tempTiming.setUid(uid);
        tempTiming.setTimingNo(timingNo);
        tempTiming.setName(name);
        tempTiming.setYear(year);
        tempTiming.setMonth(month);
        tempTiming.setDay(day);
        tempTiming.setHour(hour);
        tempTiming.setMinute(minute);
        tempTiming.setSecond(second);
        tempTiming.setWeek(week);
        tempTiming.setCommand(command);
        tempTiming.setIrLen(timing.getIrLen());
        tempTiming.setIr(timing.getIr());
        tempTiming.setRfid(timing.getRfid());
        tempTiming.setActiveFlag(timing.getActiveFlag());
        tempTiming.setTaskType(timing.getTaskType());
        tempTiming.setData(timing.getData());
        long currentMillisecond = 0;
        // The fields are joined without zero padding, so a minute of 5 appears as 5 and not 05,
        // and DateUtil.dateStrToMillisecond receives that form.
        String currentTimeString = year + "-" + month + "-" + day + " "
                + hour + ":" + minute + ":" + second;
        currentMillisecond = DateUtil.dateStrToMillisecond(currentTimeString);
        String newString = DateUtil.secondToBeijingTime(currentMillisecond);
        // The converted string needs at least six colon-separated integers in year, month, day,
        // hour, minute, second order; fewer throws ArrayIndexOutOfBoundsException and a non-number
        // throws NumberFormatException.
        String[] newStrings = newString.split(":");
        year = Integer.parseInt(newStrings[0]);
        month = Integer.parseInt(newStrings[1]);
        day = Integer.parseInt(newStrings[2]);
        hour = Integer.parseInt(newStrings[3]);
        minute = Integer.parseInt(newStrings[4]);
        second = Integer.parseInt(newStrings[5]);
        tempTiming.setYear(year);
        tempTiming.setMonth(month);
        tempTiming.setDay(day);
        tempTiming.setHour(hour);
        tempTiming.setMinute(minute);
        tempTiming.setSecond(second);
        LibLog.d(TAG, "adjustTimeToBeijing() - tempTiming = " + tempTiming.toString());
        return tempTiming;
    }

    public static Timing adjustTimeToLocal(Timing timing) {
        Timing tempTiming = new Timing();
        int timingNo = timing.getTimingNo();
        int deviceIndex = timing.getDeviceIndex();
        String uid = timing.getUid();
        String command = timing.getCommand();
        String name = timing.getName();
        int year = timing.getYear();
        int month = timing.getMonth();
        int day = timing.getDay();
        int hour = timing.getHour();
        int minute = timing.getMinute();
        int second = timing.getSecond();
        int week = timing.getWeek();
        tempTiming.setTimingNo(timingNo);
        tempTiming.setDeviceIndex(deviceIndex);
        tempTiming.setUid(uid);
        tempTiming.setTimingNo(timingNo);
        tempTiming.setName(name);
        tempTiming.setWeek(week);
        tempTiming.setCommand(command);
        // Unlike adjustTimeToBeijing, these fields are reset rather than copied: IR length 0, IR
        // null, RFID 0, active flag 1, task type -1, data 0.
        tempTiming.setIrLen(0);
        tempTiming.setIr(null);
        tempTiming.setRfid(0);
        tempTiming.setActiveFlag(1);
        tempTiming.setTaskType(-1);
        tempTiming.setData(0);
        long currentMillisecond = 0;
        String currentTimeString = year + "-" + month + "-" + day + " "
                + hour + ":" + minute + ":" + second;
        // This is the reverse pair of conversions: the fields are read as Beijing time and
        // formatted by millisecondToDateStr2, then split into six fields as above.
        currentMillisecond = DateUtil.beijingDateStrToMillisecond(currentTimeString);
        String newString = DateUtil.millisecondToDateStr2(currentMillisecond);
        String[] newStrings = newString.split(":");
        year = Integer.parseInt(newStrings[0]);
        month = Integer.parseInt(newStrings[1]);
        day = Integer.parseInt(newStrings[2]);
        hour = Integer.parseInt(newStrings[3]);
        minute = Integer.parseInt(newStrings[4]);
        second = Integer.parseInt(newStrings[5]);
        tempTiming.setYear(year);
        tempTiming.setMonth(month);
        tempTiming.setDay(day);
        tempTiming.setHour(hour);
        tempTiming.setMinute(minute);
        tempTiming.setSecond(second);
        return tempTiming;
    }

}
