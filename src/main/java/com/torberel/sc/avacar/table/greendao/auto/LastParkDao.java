/*
 * Stores and loads LastPark rows through greenDAO's AbstractDao, which calls the hooks here. The
 * two bindValues overloads turn an entity into statement parameters, and readKey and readEntity
 * turn a cursor row back into one. The key methods tell AbstractDao which value identifies a row.
 * Properties, createTable, the bind indexes and the cursor offsets share one column order, so
 * adding or moving a column means changing all four.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torberel.sc.avacar.table.greendao.model.LastPark;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps LastPark to GREENDAO_LAST_PARK, keyed by the user id: one row per user.
 */
public class LastParkDao extends AbstractDao<LastPark, String> {

    /**
     * Same name as the literal used in createTable and dropTable, so renaming one means renaming
     * all three.
     */
    public static final String TABLENAME = "GREENDAO_LAST_PARK";

    /**
     * Properties of entity LastPark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 matches cursor column offset + 0 and bind index 1, and the true flag marks
         * USER_ID as the primary key, so the key is a caller-chosen String rather than a row id.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property Lat = new Property(1, double.class, "lat", false, "LAT");
        public final static Property Lon = new Property(2, double.class, "lon", false, "LON");
        public final static Property StopTime = new Property(3, long.class, "stopTime", false, "STOP_TIME");
        public final static Property UploadFlag = new Property(4, int.class, "uploadFlag", false, "UPLOAD_FLAG");
    }


    public LastParkDao(DaoConfig config) {
        super(config);
    }
    
    public LastParkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GREENDAO_LAST_PARK\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"LAT\" REAL NOT NULL ," + // 1: lat
                "\"LON\" REAL NOT NULL ," + // 2: lon
                "\"STOP_TIME\" INTEGER NOT NULL ," + // 3: stopTime
                "\"UPLOAD_FLAG\" INTEGER NOT NULL);"); // 4: uploadFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREENDAO_LAST_PARK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LastPark entity) {
        // Clears parameters left from an earlier entity so a reused statement cannot carry an old
        // user id into this one; a parameter left unbound is NULL.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        // USER_ID is NOT NULL, so the entity needs a user id before it is written.
        if (userId != null) {
            stmt.bindString(1, userId);
        }
        // Bind indexes are 1-based, one above the Property ordinal: lat is ordinal 1 and binds at
        // 2.
        stmt.bindDouble(2, entity.getLat());
        stmt.bindDouble(3, entity.getLon());
        stmt.bindLong(4, entity.getStopTime());
        stmt.bindLong(5, entity.getUploadFlag());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LastPark entity) {
        // Same bindings as the DatabaseStatement overload, for the raw SQLiteStatement path, so
        // the two must stay in step.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
        stmt.bindDouble(2, entity.getLat());
        stmt.bindDouble(3, entity.getLon());
        stmt.bindLong(4, entity.getStopTime());
        stmt.bindLong(5, entity.getUploadFlag());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor row, and the key is that
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public LastPark readEntity(Cursor cursor, int offset) {
        // Reads the columns in createTable order: with offset 0, getDouble(1) is LAT and getInt(4)
        // is UPLOAD_FLAG.
        LastPark entity = new LastPark( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.getDouble(offset + 1), // lat
            cursor.getDouble(offset + 2), // lon
            cursor.getLong(offset + 3), // stopTime
            cursor.getInt(offset + 4) // uploadFlag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LastPark entity, int offset) {
        // Fills an existing instance in place instead of allocating one, using the same offsets as
        // the constructor path.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLat(cursor.getDouble(offset + 1));
        entity.setLon(cursor.getDouble(offset + 2));
        entity.setStopTime(cursor.getLong(offset + 3));
        entity.setUploadFlag(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(LastPark entity, long rowId) {
        // The key is the user id, not SQLite's row id, so rowId is ignored and the entity is left
        // unchanged.
        return entity.getUserId();
    }
    
    @Override
    public String getKey(LastPark entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LastPark entity) {
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
