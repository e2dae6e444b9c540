/*
 * Persists LatLngMsg points through greenDAO's AbstractDao, which drives the hooks below.
 * bindValues writes an entity's fields into an insert or update statement, and readEntity and
 * readKey rebuild it from a cursor row. updateKeyAfterInsert copies the new row id back into the
 * entity. Properties, createTable, the bind indexes and the cursor offsets all follow one column
 * order, so they change together.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps LatLngMsg to GREENDAO_LATLNG_MSG, keyed by the Long _id column.
 */
public class LatLngMsgDao extends AbstractDao<LatLngMsg, Long> {

    public static final String TABLENAME = "GREENDAO_LATLNG_MSG";

    /**
     * Properties of entity LatLngMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The _id column is INTEGER PRIMARY KEY, which SQLite treats as the row id, so a null id
         * lets SQLite pick the next one on insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * TRIP_ID is the only nullable column besides _id; the doubles and the long are stored NOT
         * NULL.
         */
        public final static Property TripId = new Property(1, String.class, "tripId", false, "TRIP_ID");
        public final static Property Lat = new Property(2, double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(3, double.class, "lng", false, "LNG");
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
        public final static Property Speed = new Property(5, double.class, "speed", false, "SPEED");
    }


    public LatLngMsgDao(DaoConfig config) {
        super(config);
    }
    
    public LatLngMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GREENDAO_LATLNG_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_ID\" TEXT," + // 1: tripId
                "\"LAT\" REAL NOT NULL ," + // 2: lat
                "\"LNG\" REAL NOT NULL ," + // 3: lng
                "\"TIME\" INTEGER NOT NULL ," + // 4: time
                "\"SPEED\" REAL NOT NULL);"); // 5: speed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREENDAO_LATLNG_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LatLngMsg entity) {
        stmt.clearBindings();
 
        // After clearBindings, a null id leaves parameter 1 unbound, that is NULL, so SQLite
        // assigns the row id; a set id writes that exact row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null trip id is likewise left as NULL, which TRIP_ID allows.
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(2, tripId);
        }
        stmt.bindDouble(3, entity.getLat());
        stmt.bindDouble(4, entity.getLng());
        stmt.bindLong(5, entity.getTime());
        stmt.bindDouble(6, entity.getSpeed());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LatLngMsg entity) {
        // Mirrors the DatabaseStatement overload for the raw SQLiteStatement path, so its indexes
        // must match it.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(2, tripId);
        }
        stmt.bindDouble(3, entity.getLat());
        stmt.bindDouble(4, entity.getLng());
        stmt.bindLong(5, entity.getTime());
        stmt.bindDouble(6, entity.getSpeed());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LatLngMsg readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, so a NULL _id reads back as a null id
        // rather than a number, and a NULL TRIP_ID becomes a null tripId.
        LatLngMsg entity = new LatLngMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tripId
            cursor.getDouble(offset + 2), // lat
            cursor.getDouble(offset + 3), // lng
            cursor.getLong(offset + 4), // time
            cursor.getDouble(offset + 5) // speed
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LatLngMsg entity, int offset) {
        // Uses the same offsets as the constructor path, writing into a caller-supplied instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTripId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLat(cursor.getDouble(offset + 2));
        entity.setLng(cursor.getDouble(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setSpeed(cursor.getDouble(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LatLngMsg entity, long rowId) {
        // Writes SQLite's new row id into the entity: a point inserted with a null id and given
        // row 42 then reports getId() == 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LatLngMsg entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LatLngMsg entity) {
        // A null id counts as no key; unlike getKey, this reads the entity directly, so the entity
        // must be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true: updateKeyAfterInsert and the in-place readEntity both change the entity
        // through its setters.
        return true;
    }
    
}
