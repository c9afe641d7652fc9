/*
 * Stand-in for LitePal's org.litepal.crud.DataSupport (LitePal 1.x, not served by any registry here).
 * Base class of the mapped models: an object is a row of the table named after its class (see
 * Connector), "id" its key. Conditions are LitePal's: the where clause with ? first, then its values.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    /** Fields that update(id) writes although they hold their type's default value. */
    private final List<String> fieldsToSetToDefault = new ArrayList<>();

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> rows = query(modelClass, new String[]{"id = ?", String.valueOf(id)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(Connector.getDatabase(), modelClass.getSimpleName());
    }

    /**
     * Only this one row is removed here, while LitePal's delete(Class, id) also removes the rows
     * of other tables that reference it.
     */
    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, "id = ?", String.valueOf(id));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Connector.getDatabase().delete(modelClass.getSimpleName(), clause(conditions), values(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return Connector.getDatabase().update(modelClass.getSimpleName(), values, clause(conditions), values(conditions));
    }

    /** Inserts this object as a new row and takes the row's id; an object read from its table is updated. */
    public boolean save() {
        // A reflection failure here throws IllegalStateException, while LitePal's save() catches
        // failures and returns false; only this object's own columns are written, and no
        // associated models are saved.
        try {
            Field idField = getClass().getDeclaredField("id");
            idField.setAccessible(true);
            long id = idField.getLong(this);
            // The choice between update and insert rests on the id field being above 0, while
            // LitePal decides by its internal baseObjId; so an object with a hand-set id is
            // inserted there, but here it updates that row and returns false when no such row
            // exists.
            if (id > 0) {
                return update(id) > 0;
            }
            id = Connector.getDatabase().insert(getClass().getSimpleName(), null, toValues(false));
            if (id > 0) {
                idField.set(this, idField.getType() == long.class ? (Object) id : (Object) (int) id);
            }
            return id > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the fields of this object into the row with this id; returns the rows changed. As in
     * LitePal, a field holding its default value (0, false, null) is left as stored unless it was
     * named in setToDefault.
     */
    public int update(long id) {
        int count = Connector.getDatabase().update(getClass().getSimpleName(), toValues(true), "id = ?",
                new String[]{String.valueOf(id)});
        fieldsToSetToDefault.clear();
        return count;
    }

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName.toLowerCase());
    }

    private ContentValues toValues(boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : Connector.columns(getClass())) {
                String column = Connector.column(field);
                Object value = field.get(this);
                if ("id".equals(column) || skipDefaults && isDefault(value)
                        && !fieldsToSetToDefault.contains(field.getName().toLowerCase())) {
                    continue;
                } else if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else {
                    values.put(column, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static boolean isDefault(Object value) {
        return value == null || Boolean.FALSE.equals(value) || value instanceof Number && ((Number) value).longValue() == 0;
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy) {
        List<T> rows = new ArrayList<>();
        List<Field> fields = Connector.columns(modelClass);
        try (Cursor cursor = Connector.getDatabase().query(modelClass.getSimpleName(), null, clause(conditions),
                values(conditions), null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(Connector.column(field));
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == int.class) {
                        field.setInt(row, cursor.getInt(index));
                    } else if (type == long.class) {
                        field.setLong(row, cursor.getLong(index));
                    } else if (type == boolean.class) {
                        field.setBoolean(row, cursor.getInt(index) != 0);
                    } else {
                        field.set(row, cursor.getString(index));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] values(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
