package com.zenlavex.lib.wiwo.util;

import com.zenlavex.lib.wiwo.constant.Table;

/**
 * Table numbers of the device (constant/Table) and the names TableManager takes.
 */
public class TableUtil {

    /**
     * Position i holds the name of table number i. Keep this order in step with constant/Table.
     */
    private static final String[] NAMES = {null, "version", "power", "timing", "gateway",
            "countdown", "device", "irLearn"};

    /** The name of a table number, null for an unknown one. */
    public static String getTableNameByTableNo(int tableNo) {
        return tableNo >= Table.VERSION && tableNo <= Table.IRLEARN ? NAMES[tableNo] : null;
    }

    /** The number of a table name, -1 for an unknown one. */
    public static int getTableNoByTableName(String tableName) {
        for (int i = Table.VERSION; i <= Table.IRLEARN; i++) {
            // The match is exact and case-sensitive.
            if (NAMES[i].equals(tableName)) {
                return i;
            }
        }
        return -1;
    }
}
