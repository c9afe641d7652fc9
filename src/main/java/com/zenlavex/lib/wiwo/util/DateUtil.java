package com.zenlavex.lib.wiwo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Date texts of timers: "y-M-d H:m:s" in, "y:M:d:H:m:s" out. Devices keep timer times in Beijing
 * time (UTC+8); the phone side is its current offset from UTC, so timers that carry no real date
 * (repeating ones have 0-0-0) move by the same hours as today's.
 */
public class DateUtil {

    /**
     * Single-letter fields parse one or more digits and format without padding, so hour 8 prints
     * as "8", not "08".
     */
    private static final String IN = "y-M-d H:m:s";
    private static final String OUT = "y:M:d:H:m:s";
    /**
     * A fixed UTC+8 offset with no daylight saving.
     */
    private static final TimeZone BEIJING = TimeZone.getTimeZone("GMT+08:00");

    /** Whether timeZone (hours from UTC) is a zone a device takes: -12..14 in steps of 0.5. */
    public static boolean checkTimeZone(float timeZone) {
        // Whole or half hours only. 5.5 passes (11 equals 11); 5.75 fails (11.5 against round 12).
        return timeZone >= -12 && timeZone <= 14 && timeZone * 2 == Math.round(timeZone * 2);
    }

    /** A phone-time date text as milliseconds. */
    public static long dateStrToMillisecond(String date) {
        return parse(date, local());
    }

    /** A Beijing-time date text as milliseconds. */
    public static long beijingDateStrToMillisecond(String date) {
        return parse(date, BEIJING);
    }

    /** Milliseconds as a Beijing-time date text. */
    public static String secondToBeijingTime(long millisecond) {
        return format(millisecond, BEIJING);
    }

    /** Milliseconds as a phone-time date text. */
    public static String millisecondToDateStr2(long millisecond) {
        return format(millisecond, local());
    }

    private static TimeZone local() {
        // This is a fixed offset taken now, not the zone's rules. A date across a daylight-saving
        // change still gets today's offset.
        return new SimpleTimeZone(TimeZone.getDefault().getOffset(System.currentTimeMillis()), "local");
    }

    private static long parse(String date, TimeZone zone) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        SimpleDateFormat format = new SimpleDateFormat(IN);
        format.setTimeZone(zone);
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            // Unparseable text throws an unchecked exception with the text as its message.
            throw new IllegalArgumentException(date, e);
        }
    }

    private static String format(long millisecond, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(OUT);
        format.setTimeZone(zone);
        return format.format(millisecond);
    }
}
