/*
 * Maps TripData objects to rows of the GREENDAO_TRIPGATA SQLite table for the greenDAO library,
 * which calls these overrides when it saves, loads or refreshes entities. createTable and
 * dropTable manage the schema. bindValues turns an entity into statement parameters, and readKey
 * and the readEntity methods turn a cursor row back into an entity. updateKeyAfterInsert, getKey
 * and hasKey handle the Long primary key. All of them depend on one shared column order, ordinal 0
 * to 22, so a column must be added or moved in the Properties list, the CREATE TABLE text, both
 * bindValues methods and both readEntity methods together.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torberel.sc.avacar.table.greendao.model.TripData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GREENDAO_TRIPGATA".
 */
public class TripDataDao extends AbstractDao<TripData, Long> {

    /**
     * The same name is spelled out again as a literal in createTable and dropTable, so a rename
     * has to change all three.
     */
    public static final String TABLENAME = "GREENDAO_TRIPGATA";

    /**
     * Properties of entity TripData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the column ordinal, the Java type, the entity field name, whether it
         * is the primary key and the column name. The ordinal equals the column's position in
         * createTable and the 0-based index read by readEntity. Only Id is marked as key, and it
         * maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property TripId = new Property(2, String.class, "tripId", false, "TRIP_ID");
        /**
         * Fields with primitive types such as double and int cannot hold null, and their columns
         * are declared NOT NULL, while the String fields and Id are nullable.
         */
        public final static Property TripMileage = new Property(3, double.class, "tripMileage", false, "TRIP_MILEAGE");
        public final static Property TripDuration = new Property(4, int.class, "tripDuration", false, "TRIP_DURATION");
        public final static Property FuelConsumption = new Property(5, double.class, "fuelConsumption", false, "FUEL_CONSUMPTION");
        public final static Property TripTotalOil = new Property(6, double.class, "tripTotalOil", false, "TRIP_TOTAL_OIL");
        public final static Property StartLat = new Property(7, String.class, "startLat", false, "START_LAT");
        public final static Property StartLon = new Property(8, String.class, "startLon", false, "START_LON");
        public final static Property VehicleId = new Property(9, String.class, "vehicleId", false, "VEHICLE_ID");
        public final static Property EndLat = new Property(10, String.class, "endLat", false, "END_LAT");
        public final static Property EndLon = new Property(11, String.class, "endLon", false, "END_LON");
        /**
         * startTime and endTime are long fields stored in INTEGER NOT NULL columns; nothing in
         * this class converts or checks their units.
         */
        public final static Property StartTime = new Property(12, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(13, long.class, "endTime", false, "END_TIME");
        public final static Property TripDate = new Property(14, String.class, "tripDate", false, "TRIP_DATE");
        public final static Property UploadFlag = new Property(15, int.class, "uploadFlag", false, "UPLOAD_FLAG");
        public final static Property NextServiceTime = new Property(16, double.class, "nextServiceTime", false, "NEXT_SERVICE_TIME");
        public final static Property NextServiceMileage = new Property(17, double.class, "nextServiceMileage", false, "NEXT_SERVICE_MILEAGE");
        public final static Property StartFuelValue = new Property(18, double.class, "startFuelValue", false, "START_FUEL_VALUE");
        public final static Property EndFuelValue = new Property(19, double.class, "endFuelValue", false, "END_FUEL_VALUE");
        public final static Property MaxSpeed = new Property(20, double.class, "maxSpeed", false, "MAX_SPEED");
        public final static Property UrgentSpeedUp = new Property(21, String.class, "urgentSpeedUp", false, "URGENT_SPEED_UP");
        public final static Property UrgentBrake = new Property(22, String.class, "urgentBrake", false, "URGENT_BRAKE");
    }


    /**
     * Builds the DAO without a session; the second constructor also hands a DaoSession to the base
     * class.
     */
    public TripDataDao(DaoConfig config) {
        super(config);
    }

    public TripDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing; with false, SQLite rejects the
        // statement in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid, so
        // an insert with a NULL id gets a new key from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"GREENDAO_TRIPGATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"TRIP_ID\" TEXT," + // 2: tripId
                "\"TRIP_MILEAGE\" REAL NOT NULL ," + // 3: tripMileage
                "\"TRIP_DURATION\" INTEGER NOT NULL ," + // 4: tripDuration
                "\"FUEL_CONSUMPTION\" REAL NOT NULL ," + // 5: fuelConsumption
                "\"TRIP_TOTAL_OIL\" REAL NOT NULL ," + // 6: tripTotalOil
                "\"START_LAT\" TEXT," + // 7: startLat
                "\"START_LON\" TEXT," + // 8: startLon
                "\"VEHICLE_ID\" TEXT," + // 9: vehicleId
                "\"END_LAT\" TEXT," + // 10: endLat
                "\"END_LON\" TEXT," + // 11: endLon
                "\"START_TIME\" INTEGER NOT NULL ," + // 12: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 13: endTime
                "\"TRIP_DATE\" TEXT," + // 14: tripDate
                "\"UPLOAD_FLAG\" INTEGER NOT NULL ," + // 15: uploadFlag
                "\"NEXT_SERVICE_TIME\" REAL NOT NULL ," + // 16: nextServiceTime
                "\"NEXT_SERVICE_MILEAGE\" REAL NOT NULL ," + // 17: nextServiceMileage
                "\"START_FUEL_VALUE\" REAL NOT NULL ," + // 18: startFuelValue
                "\"END_FUEL_VALUE\" REAL NOT NULL ," + // 19: endFuelValue
                "\"MAX_SPEED\" REAL NOT NULL ," + // 20: maxSpeed
                "\"URGENT_SPEED_UP\" TEXT," + // 21: urgentSpeedUp
                "\"URGENT_BRAKE\" TEXT);"); // 22: urgentBrake
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table is not an error; without it SQLite
        // fails the statement when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREENDAO_TRIPGATA\"";
        db.execSQL(sql);
    }

    /**
     * SQLite parameters are numbered from 1, so each field is bound at its Property ordinal plus
     * one; for example tripDuration, ordinal 4, goes to parameter 5.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TripData entity) {
        // Clearing first resets every parameter to NULL, so a null field that is skipped below is
        // stored as NULL and not a value left from an earlier bind of the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, letting SQLite assign the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(3, tripId);
        }
        // Primitive getters are bound with no null check, which matches the NOT NULL columns they
        // fill.
        stmt.bindDouble(4, entity.getTripMileage());
        // The int duration is widened to long for bindLong and read back with getInt in
        // readEntity.
        stmt.bindLong(5, entity.getTripDuration());
        stmt.bindDouble(6, entity.getFuelConsumption());
        stmt.bindDouble(7, entity.getTripTotalOil());
 
        String startLat = entity.getStartLat();
        if (startLat != null) {
            stmt.bindString(8, startLat);
        }
 
        String startLon = entity.getStartLon();
        if (startLon != null) {
            stmt.bindString(9, startLon);
        }
 
        String vehicleId = entity.getVehicleId();
        if (vehicleId != null) {
            stmt.bindString(10, vehicleId);
        }
 
        String endLat = entity.getEndLat();
        if (endLat != null) {
            stmt.bindString(11, endLat);
        }
 
        String endLon = entity.getEndLon();
        if (endLon != null) {
            stmt.bindString(12, endLon);
        }
        stmt.bindLong(13, entity.getStartTime());
        stmt.bindLong(14, entity.getEndTime());
 
        String tripDate = entity.getTripDate();
        if (tripDate != null) {
            stmt.bindString(15, tripDate);
        }
        // uploadFlag is an int stored through bindLong into an INTEGER NOT NULL column.
        stmt.bindLong(16, entity.getUploadFlag());
        stmt.bindDouble(17, entity.getNextServiceTime());
        stmt.bindDouble(18, entity.getNextServiceMileage());
        stmt.bindDouble(19, entity.getStartFuelValue());
        stmt.bindDouble(20, entity.getEndFuelValue());
        stmt.bindDouble(21, entity.getMaxSpeed());
 
        String urgentSpeedUp = entity.getUrgentSpeedUp();
        if (urgentSpeedUp != null) {
            stmt.bindString(22, urgentSpeedUp);
        }
 
        String urgentBrake = entity.getUrgentBrake();
        if (urgentBrake != null) {
            stmt.bindString(23, urgentBrake);
        }
    }

    /**
     * Same binding as the DatabaseStatement version but for Android's SQLiteStatement; the two
     * must stay identical in field order and parameter indices.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TripData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(3, tripId);
        }
        stmt.bindDouble(4, entity.getTripMileage());
        stmt.bindLong(5, entity.getTripDuration());
        stmt.bindDouble(6, entity.getFuelConsumption());
        stmt.bindDouble(7, entity.getTripTotalOil());
 
        String startLat = entity.getStartLat();
        if (startLat != null) {
            stmt.bindString(8, startLat);
        }
 
        String startLon = entity.getStartLon();
        if (startLon != null) {
            stmt.bindString(9, startLon);
        }
 
        String vehicleId = entity.getVehicleId();
        if (vehicleId != null) {
            stmt.bindString(10, vehicleId);
        }
 
        String endLat = entity.getEndLat();
        if (endLat != null) {
            stmt.bindString(11, endLat);
        }
 
        String endLon = entity.getEndLon();
        if (endLon != null) {
            stmt.bindString(12, endLon);
        }
        stmt.bindLong(13, entity.getStartTime());
        stmt.bindLong(14, entity.getEndTime());
 
        String tripDate = entity.getTripDate();
        if (tripDate != null) {
            stmt.bindString(15, tripDate);
        }
        stmt.bindLong(16, entity.getUploadFlag());
        stmt.bindDouble(17, entity.getNextServiceTime());
        stmt.bindDouble(18, entity.getNextServiceMileage());
        stmt.bindDouble(19, entity.getStartFuelValue());
        stmt.bindDouble(20, entity.getEndFuelValue());
        stmt.bindDouble(21, entity.getMaxSpeed());
 
        String urgentSpeedUp = entity.getUrgentSpeedUp();
        if (urgentSpeedUp != null) {
            stmt.bindString(22, urgentSpeedUp);
        }
 
        String urgentBrake = entity.getUrgentBrake();
        if (urgentBrake != null) {
            stmt.bindString(23, urgentBrake);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's slice of the row, so it is read at
        // offset + 0 and returned as null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new TripData from 23 consecutive cursor columns starting at offset; a nonzero
     * offset lets the entity's columns follow other columns in a joined query. Nullable columns
     * are checked with isNull so they yield null, while primitive columns are read directly,
     * relying on the NOT NULL schema.
     */
    @Override
    public TripData readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match ordinals 0 to 22;
        // for example with offset 5, tripId (ordinal 2) comes from cursor column 7.
        TripData entity = new TripData(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tripId
            cursor.getDouble(offset + 3), // tripMileage
            cursor.getInt(offset + 4), // tripDuration
            cursor.getDouble(offset + 5), // fuelConsumption
            cursor.getDouble(offset + 6), // tripTotalOil
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // startLat
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // startLon
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // vehicleId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // endLat
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // endLon
            cursor.getLong(offset + 12), // startTime
            cursor.getLong(offset + 13), // endTime
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tripDate
            cursor.getInt(offset + 15), // uploadFlag
            cursor.getDouble(offset + 16), // nextServiceTime
            cursor.getDouble(offset + 17), // nextServiceMileage
            cursor.getDouble(offset + 18), // startFuelValue
            cursor.getDouble(offset + 19), // endFuelValue
            cursor.getDouble(offset + 20), // maxSpeed
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // urgentSpeedUp
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // urgentBrake
        );
        return entity;
    }
     
    /**
     * Refreshes an existing entity in place with the same column mapping as the two-argument
     * readEntity, overwriting every field including the id.
     */
    @Override
    public void readEntity(Cursor cursor, TripData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTripId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTripMileage(cursor.getDouble(offset + 3));
        entity.setTripDuration(cursor.getInt(offset + 4));
        entity.setFuelConsumption(cursor.getDouble(offset + 5));
        entity.setTripTotalOil(cursor.getDouble(offset + 6));
        entity.setStartLat(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStartLon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVehicleId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEndLat(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEndLon(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStartTime(cursor.getLong(offset + 12));
        entity.setEndTime(cursor.getLong(offset + 13));
        entity.setTripDate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUploadFlag(cursor.getInt(offset + 15));
        entity.setNextServiceTime(cursor.getDouble(offset + 16));
        entity.setNextServiceMileage(cursor.getDouble(offset + 17));
        entity.setStartFuelValue(cursor.getDouble(offset + 18));
        entity.setEndFuelValue(cursor.getDouble(offset + 19));
        entity.setMaxSpeed(cursor.getDouble(offset + 20));
        entity.setUrgentSpeedUp(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUrgentBrake(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    /**
     * Called after an insert with the new SQLite rowid; since _id aliases the rowid, storing it
     * makes the object carry its database key, so rowid 12 becomes id 12 and 12 is returned.
     */
    @Override
    protected final Long updateKeyAfterInsert(TripData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity as well as for an entity that has no id yet.
     */
    @Override
    public Long getKey(TripData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey this calls getId directly, so the entity must not be null; a false result
     * means the entity has no id yet.
     */
    @Override
    public boolean hasKey(TripData entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class that TripData instances can be changed after creation,
     * which the setters used by updateKeyAfterInsert and the in-place readEntity rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
