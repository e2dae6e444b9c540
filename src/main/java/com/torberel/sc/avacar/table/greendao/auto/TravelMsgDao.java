/*
 * Persists TravelMsg trip summaries through greenDAO's AbstractDao. bindValues writes an entity
 * into a statement, readEntity and readKey rebuild it from a cursor row, and updateKeyAfterInsert
 * stores the row id SQLite assigned. The float fields sit in REAL columns: they are widened to
 * double when bound and narrowed back to float when read. Property ordinals, createTable's
 * columns, the 1-based bind indexes and the cursor offsets share one order, so they must change
 * together.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torberel.sc.avacar.table.greendao.model.TravelMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps TravelMsg to GREENDAO_TRAVEL_MSG, keyed by the Long _id column.
 */
public class TravelMsgDao extends AbstractDao<TravelMsg, Long> {

    public static final String TABLENAME = "GREENDAO_TRAVEL_MSG";

    /**
     * Properties of entity TravelMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is INTEGER PRIMARY KEY, SQLite's row id, so a null id gets a fresh one on insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TripMileage = new Property(1, float.class, "tripMileage", false, "TRIP_MILEAGE");
        public final static Property TripDuration = new Property(2, int.class, "tripDuration", false, "TRIP_DURATION");
        public final static Property TripEconomicModel = new Property(3, float.class, "tripEconomicModel", false, "TRIP_ECONOMIC_MODEL");
        public final static Property TripTotalOil = new Property(4, float.class, "tripTotalOil", false, "TRIP_TOTAL_OIL");
        /**
         * The three time and date fields are plain strings in nullable TEXT columns, and the DAO
         * does not parse them.
         */
        public final static Property StartTime = new Property(5, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(6, String.class, "endTime", false, "END_TIME");
        public final static Property TripDate = new Property(7, String.class, "tripDate", false, "TRIP_DATE");
    }


    public TravelMsgDao(DaoConfig config) {
        super(config);
    }
    
    public TravelMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The four numeric columns are NOT NULL to match their primitive fields; only _id and the
        // three TEXT columns can be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GREENDAO_TRAVEL_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_MILEAGE\" REAL NOT NULL ," + // 1: tripMileage
                "\"TRIP_DURATION\" INTEGER NOT NULL ," + // 2: tripDuration
                "\"TRIP_ECONOMIC_MODEL\" REAL NOT NULL ," + // 3: tripEconomicModel
                "\"TRIP_TOTAL_OIL\" REAL NOT NULL ," + // 4: tripTotalOil
                "\"START_TIME\" TEXT," + // 5: startTime
                "\"END_TIME\" TEXT," + // 6: endTime
                "\"TRIP_DATE\" TEXT);"); // 7: tripDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREENDAO_TRAVEL_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TravelMsg entity) {
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL after clearBindings, so SQLite picks the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The float widens to double exactly: 12.3f becomes 12.300000190734863, and getFloat later
        // narrows it back to 12.3f.
        stmt.bindDouble(2, entity.getTripMileage());
        // tripDuration is an int, bound as a long and read back with getInt.
        stmt.bindLong(3, entity.getTripDuration());
        stmt.bindDouble(4, entity.getTripEconomicModel());
        stmt.bindDouble(5, entity.getTripTotalOil());
 
        // Each null string is left unbound, so its column stores NULL.
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(6, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(7, endTime);
        }
 
        String tripDate = entity.getTripDate();
        if (tripDate != null) {
            stmt.bindString(8, tripDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TravelMsg entity) {
        // Same bindings as the DatabaseStatement overload, for the raw SQLiteStatement path, so
        // keep the two in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getTripMileage());
        stmt.bindLong(3, entity.getTripDuration());
        stmt.bindDouble(4, entity.getTripEconomicModel());
        stmt.bindDouble(5, entity.getTripTotalOil());
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(6, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(7, endTime);
        }
 
        String tripDate = entity.getTripDate();
        if (tripDate != null) {
            stmt.bindString(8, tripDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this table's columns begin in the row, and the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TravelMsg readEntity(Cursor cursor, int offset) {
        // isNull checks turn NULL values in the nullable columns into null fields, while the NOT
        // NULL numeric columns are read directly.
        TravelMsg entity = new TravelMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getFloat(offset + 1), // tripMileage
            cursor.getInt(offset + 2), // tripDuration
            cursor.getFloat(offset + 3), // tripEconomicModel
            cursor.getFloat(offset + 4), // tripTotalOil
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // startTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // endTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // tripDate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TravelMsg entity, int offset) {
        // Same offsets and conversions as the constructor path, written into an existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTripMileage(cursor.getFloat(offset + 1));
        entity.setTripDuration(cursor.getInt(offset + 2));
        entity.setTripEconomicModel(cursor.getFloat(offset + 3));
        entity.setTripTotalOil(cursor.getFloat(offset + 4));
        entity.setStartTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEndTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTripDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TravelMsg entity, long rowId) {
        // Stores the row id in the entity: a trip inserted with a null id and given row 3 then has
        // getId() == 3.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TravelMsg entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * A null id counts as no key; unlike getKey, this reads the entity directly, so the entity
     * must be non-null.
     */
    @Override
    public boolean hasKey(TravelMsg entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true: updateKeyAfterInsert and the in-place readEntity change the entity through its
     * setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
