/*
 * Persists SmoothDriveMeasurement samples through greenDAO's AbstractDao. bindValues writes the
 * twelve fields into a statement, readEntity and readKey turn a cursor row back into an entity,
 * and updateKeyAfterInsert stores the row id SQLite assigned. The two boolean fields have no
 * SQLite type of their own and live in INTEGER columns as 1 or 0. Property ordinals, createTable's
 * column list, the 1-based bind indexes and the cursor offsets follow one order, so changing one
 * means the same change in the others.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torberel.sc.avacar.table.greendao.model.SmoothDriveMeasurement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps SmoothDriveMeasurement to GREENDAO_SMOOTH_DRIVE_MEASUREMENT, keyed by the Long _id column.
 */
public class SmoothDriveMeasurementDao extends AbstractDao<SmoothDriveMeasurement, Long> {

    public static final String TABLENAME = "GREENDAO_SMOOTH_DRIVE_MEASUREMENT";

    /**
     * Properties of entity SmoothDriveMeasurement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is _id, an INTEGER PRIMARY KEY and therefore SQLite's row id, so leaving the
         * id null on insert lets SQLite choose it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TripId = new Property(1, String.class, "tripId", false, "TRIP_ID");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, double.class, "longitude", false, "LONGITUDE");
        public final static Property Rpm = new Property(5, double.class, "rpm", false, "RPM");
        public final static Property Acceleration = new Property(6, double.class, "acceleration", false, "ACCELERATION");
        public final static Property Coolant = new Property(7, double.class, "coolant", false, "COOLANT");
        /**
         * Declared boolean but kept in an INTEGER column; see the 1L/0L binds and the getShort
         * reads below.
         */
        public final static Property IsSmooth = new Property(8, boolean.class, "isSmooth", false, "IS_SMOOTH");
        public final static Property Speed = new Property(9, double.class, "speed", false, "SPEED");
        public final static Property Altitude = new Property(10, double.class, "altitude", false, "ALTITUDE");
        public final static Property Snapped = new Property(11, boolean.class, "snapped", false, "SNAPPED");
    }


    public SmoothDriveMeasurementDao(DaoConfig config) {
        super(config);
    }
    
    public SmoothDriveMeasurementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id and TRIP_ID is NOT NULL, matching the primitive fields, which
        // always hold a value.
        db.execSQL("CREATE TABLE " + constraint + "\"GREENDAO_SMOOTH_DRIVE_MEASUREMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_ID\" TEXT," + // 1: tripId
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 2: timestamp
                "\"LATITUDE\" REAL NOT NULL ," + // 3: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 4: longitude
                "\"RPM\" REAL NOT NULL ," + // 5: rpm
                "\"ACCELERATION\" REAL NOT NULL ," + // 6: acceleration
                "\"COOLANT\" REAL NOT NULL ," + // 7: coolant
                "\"IS_SMOOTH\" INTEGER NOT NULL ," + // 8: isSmooth
                "\"SPEED\" REAL NOT NULL ," + // 9: speed
                "\"ALTITUDE\" REAL NOT NULL ," + // 10: altitude
                "\"SNAPPED\" INTEGER NOT NULL);"); // 11: snapped
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREENDAO_SMOOTH_DRIVE_MEASUREMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SmoothDriveMeasurement entity) {
        stmt.clearBindings();
 
        // With a null id, parameter 1 stays NULL after clearBindings, so the insert gets a fresh
        // row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null trip id is written as NULL, which TRIP_ID allows.
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(2, tripId);
        }
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getRpm());
        stmt.bindDouble(7, entity.getAcceleration());
        stmt.bindDouble(8, entity.getCoolant());
        // Stores true as 1 and false as 0, so isSmooth = true binds 1L at index 9.
        stmt.bindLong(9, entity.getIsSmooth() ? 1L: 0L);
        stmt.bindDouble(10, entity.getSpeed());
        stmt.bindDouble(11, entity.getAltitude());
        // snapped is ordinal 11 and binds at index 12, because bind indexes run one above the
        // ordinals.
        stmt.bindLong(12, entity.getSnapped() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SmoothDriveMeasurement entity) {
        // Same bindings as the DatabaseStatement overload, for the raw SQLiteStatement path, so
        // both must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(2, tripId);
        }
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getRpm());
        stmt.bindDouble(7, entity.getAcceleration());
        stmt.bindDouble(8, entity.getCoolant());
        stmt.bindLong(9, entity.getIsSmooth() ? 1L: 0L);
        stmt.bindDouble(10, entity.getSpeed());
        stmt.bindDouble(11, entity.getAltitude());
        stmt.bindLong(12, entity.getSnapped() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this table in the cursor row, so _id is at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SmoothDriveMeasurement readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which is the column order. The isNull guards
        // keep a NULL _id or TRIP_ID as null instead of a number. A boolean reads as true for any
        // nonzero value, so a stored 1 gives true and 0 gives false.
        SmoothDriveMeasurement entity = new SmoothDriveMeasurement( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tripId
            cursor.getLong(offset + 2), // timestamp
            cursor.getDouble(offset + 3), // latitude
            cursor.getDouble(offset + 4), // longitude
            cursor.getDouble(offset + 5), // rpm
            cursor.getDouble(offset + 6), // acceleration
            cursor.getDouble(offset + 7), // coolant
            cursor.getShort(offset + 8) != 0, // isSmooth
            cursor.getDouble(offset + 9), // speed
            cursor.getDouble(offset + 10), // altitude
            cursor.getShort(offset + 11) != 0 // snapped
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SmoothDriveMeasurement entity, int offset) {
        // Refills an existing instance with the same offsets and conversions as the constructor
        // path, including the != 0 test for both booleans.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTripId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.getDouble(offset + 4));
        entity.setRpm(cursor.getDouble(offset + 5));
        entity.setAcceleration(cursor.getDouble(offset + 6));
        entity.setCoolant(cursor.getDouble(offset + 7));
        entity.setIsSmooth(cursor.getShort(offset + 8) != 0);
        entity.setSpeed(cursor.getDouble(offset + 9));
        entity.setAltitude(cursor.getDouble(offset + 10));
        entity.setSnapped(cursor.getShort(offset + 11) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SmoothDriveMeasurement entity, long rowId) {
        // Copies the row id into the entity: a sample inserted with a null id and given row 7 then
        // has getId() == 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SmoothDriveMeasurement entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SmoothDriveMeasurement entity) {
        // A null id counts as no key; this reads the entity directly, so the entity must be
        // non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true: updateKeyAfterInsert and the in-place readEntity use the entity's setters.
        return true;
    }
    
}
