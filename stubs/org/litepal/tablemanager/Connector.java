/*
 * Stand-in for LitePal's org.litepal.tablemanager.Connector (LitePal 1.x, not served by any registry here).
 * Reads assets/litepal.xml (dbname, version, mapping classes) and opens that SQLite database, making a
 * table for each mapped class (a column per int, long, boolean or String field, "id" the primary key)
 * and adding the columns a newer version of a class brings.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Connector {

    private static SQLiteOpenHelper helper;
    private static Context openedFor;

    /** The database of the running application (opened again when a new application has started). */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null || openedFor != LitePalApplication.getContext()) {
            openedFor = LitePalApplication.getContext();
            helper = openHelper(openedFor);
        }
        return helper.getWritableDatabase();
    }

    private static SQLiteOpenHelper openHelper(Context context) {
        String name = null;
        int version = 1;
        final List<Class<?>> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(parser.getName())) {
                    name = parser.getAttributeValue(null, "value");
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if ("mapping".equals(parser.getName())) {
                    classes.add(Class.forName(parser.getAttributeValue(null, "class")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml cannot be read", e);
        }
        // A dbname already ending in .db gets a second suffix; LitePal adds it only when missing.
        return new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                makeTables(db, classes);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                makeTables(db, classes);
            }
        };
    }

    private static void makeTables(SQLiteDatabase db, List<Class<?>> classes) {
        for (Class<?> type : classes) {
            String table = type.getSimpleName();
            db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
            Set<String> present = new HashSet<>();
            try (Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null)) {
                while (cursor.moveToNext()) {
                    present.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.US));
                }
            }
            // Only adds columns; LitePal's upgrade also drops removed columns and tables.
            for (Field field : columns(type)) {
                if (!present.contains(column(field))) {
                    String sqlType = field.getType() == String.class ? "text" : "integer";
                    db.execSQL("alter table " + table + " add column " + column(field) + " " + sqlType);
                }
            }
        }
    }

    /** The persisted fields of a model class, "id" included (internal, for DataSupport). */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> t = field.getType();
                int modifiers = field.getModifiers();
                // Other field types, boxed ones too, go unstored; LitePal also maps float, double,
                // Date and more.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && (t == int.class || t == long.class || t == boolean.class || t == String.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** The column a field is stored in (internal, for DataSupport). */
    public static String column(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }
}
