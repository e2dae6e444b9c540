/*
 * Stand-in for GreenDaoUpgradeHelper's MigrationHelper (not served by the registries): the app's
 * MyOpenHelper calls it on a schema upgrade. It keeps the rows of every listed table across the
 * drop and re-create: each table is copied aside, the schema is rebuilt through the listener, and
 * the columns that still exist are copied back (a new NOT NULL column gets 0 or an empty text).
 */
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MigrationHelper {

    public static boolean DEBUG = false;
    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            configs.add(new DaoConfig(db, daoClass));
        }
        List<String> saved = new ArrayList<>();
        for (DaoConfig config : configs) {
            String table = config.tablename;
            if (tableExists(db, table)) {
                db.execSQL("DROP TABLE IF EXISTS \"" + table + TEMP_SUFFIX + "\"");
                db.execSQL("CREATE TABLE \"" + table + TEMP_SUFFIX + "\" AS SELECT * FROM \"" + table + "\"");
                saved.add(table);
                log("saved " + table);
            }
        }
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (DaoConfig config : configs) {
            String table = config.tablename;
            if (!saved.contains(table)) {
                continue;
            }
            List<String> oldColumns = columns(db, table + TEMP_SUFFIX);
            Map<String, String> notNullTypes = notNullColumns(db, table);
            List<String> targets = new ArrayList<>();
            List<String> sources = new ArrayList<>();
            for (String column : config.allColumns) {
                if (oldColumns.contains(column)) {
                    targets.add("\"" + column + "\"");
                    sources.add("\"" + column + "\"");
                } else if (notNullTypes.containsKey(column)) {
                    // a new NOT NULL column gets the empty value of its type
                    targets.add("\"" + column + "\"");
                    sources.add(notNullTypes.get(column).toUpperCase().contains("TEXT") ? "''" : "0");
                }
            }
            if (!targets.isEmpty()) {
                db.execSQL("INSERT INTO \"" + table + "\" (" + String.join(",", targets) + ") SELECT "
                        + String.join(",", sources) + " FROM \"" + table + TEMP_SUFFIX + "\"");
            }
            db.execSQL("DROP TABLE \"" + table + TEMP_SUFFIX + "\"");
            log("restored " + table + " columns " + targets);
        }
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    private static List<String> columns(Database db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null)) {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        }
    }

    /** Column name to declared type, for the table's NOT NULL columns. */
    private static Map<String, String> notNullColumns(Database db, String table) {
        Map<String, String> result = new HashMap<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("notnull")) != 0) {
                    result.put(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("type")));
                }
            }
        }
        return result;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
