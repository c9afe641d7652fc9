/*
 * Packs weekday numbers into a bit pattern and turns such a pattern back into weekday labels.
 * parseWeeks builds an eight-character string of a placeholder, Sunday, then Saturday down to
 * Monday. Both getWeek overloads drop the first binary character of the byte and map each
 * remaining '1' to a Sunday-first label.
 */
package com.zenlavex.lib.wiwo.util;

import android.content.Context;

import com.gallarel.luyoubao.R;

public class WeekUtil {

    private static final String TAG = "WeekUtil";
    /**
     * 解析选择的星期
     */
    public static int parseWeeks(int... weeks) {
        int value = 0;
        // A null array returns 0, while an empty one still passes 10000000, the placeholder alone,
        // to binaryToDecimal.
        if (weeks != null) {
            int len = weeks.length;
            // 星期数组，元素0是个占位元素
            String[] arr = { "1", "0", "0", "0", "0", "0", "0", "0" };
            int enLen = arr.length;
            for (int i = 0; i < len; i++) {
                int week = weeks[i];
                LibLog.d(TAG, "parseWeeks()-week:" + week);
                if (week == 1) {// 周日
                    arr[1] = "1";
                } else {
                    // Weeks 2 to 7 land at index 9 - week, so Monday (2) sets arr[7] and Saturday
                    // (7) sets arr[2]. A week of 0 or above 9 throws, and a repeated day sets the
                    // same slot again.
                    arr[enLen - week + 1] = "1";
                }
            }

            StringBuffer sb = new StringBuffer();
            enLen = arr.length;
            for (int i = 0; i < enLen; i++) {
                sb.append(arr[i]);
            }
            value = StringUtil.binaryToDecimal(sb.toString());
        }
        return value;
    }

    /**
     * 把对应的byte的二进制位转换成相应的星期
     */
    public static String getWeek(Context context, int b, String[] weeks) {
        String week = null;
        // Zero returns null, and only the low eight bits of b count.
        if (b != 0) {
            String binaryString = StringUtil.byte2BinaryString((byte) b);
            binaryString = binaryString.substring(1);
            byte[] enstr = binaryString.getBytes();
            StringBuffer strbuf = new StringBuffer();
            int enLen = enstr.length;
            // Character 0 is Sunday and characters 1 to 7 are Saturday down to Monday, as
            // parseWeeks sets them; weeks is Sunday first.
            for (int i = 0; i < enLen; i++) {
                if (enstr[i] == '1') {
                    strbuf.append(weeks[i == 0 ? 0 : enLen - i] + " ");
                }
            }
            week = strbuf.toString();
        }
        return week;
    }

    /**
     * 把对应的byte的二进制位转换成相应的星期
     */
    public static String getWeek(Context context, int b) {
        String week = null;
        if (b != 0) {
            String binaryString = StringUtil.byte2BinaryString((byte) b);
            binaryString = binaryString.substring(1);
            byte[] enstr = binaryString.getBytes();
            String[] weeks = context.getResources().getStringArray(R.array.week);
            StringBuffer strbuf = new StringBuffer();
            int enLen = enstr.length;
            for (int i = 0; i < enLen; i++) {
                if (enstr[i] == '1') {
                    strbuf.append(weeks[i == 0 ? 0 : enLen - i] + " ");
                }
            }
            week = strbuf.toString();
        }
        return week;
    }
    
}
