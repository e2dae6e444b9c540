/*
 * Stores VehicleDataUpload objects as rows of one SQLite table through greenDAO's AbstractDao,
 * keyed by a nullable Long id held in the _id column. Properties, the CREATE TABLE text, both
 * bindValues methods and both readEntity methods describe the same 19 columns in the same order.
 * Properties ordinal n is cursor offset n when reading and statement slot n + 1 when binding.
 * Adding, removing or moving a column therefore means editing all of these places together. After
 * an insert, updateKeyAfterInsert copies SQLite's row id back into the entity, so later updates
 * and deletes of that object reach the same row.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torberel.sc.avacar.table.greendao.model.VehicleDataUpload;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GREENDAO_VEHICLE_DATA_UPLOAD".
 */
public class VehicleDataUploadDao extends AbstractDao<VehicleDataUpload, Long> {

    /**
     * This constant and the quoted literals in createTable and dropTable are separate strings, so
     * renaming the table means changing all three.
     */
    public static final String TABLENAME = "GREENDAO_VEHICLE_DATA_UPLOAD";

    /**
     * Properties of entity VehicleDataUpload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument true marks this as the primary key. Its Long type lets an entity
         * that has not been saved yet carry a null id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * TRIP_ID is declared UNIQUE in createTable, so inserting a second row with the same
         * non-null trip id fails with a constraint error. SQLite still allows several rows whose
         * trip id is NULL.
         */
        public final static Property TripId = new Property(1, String.class, "tripId", false, "TRIP_ID");
        public final static Property Userid = new Property(2, String.class, "userid", false, "USERID");
        public final static Property Vin = new Property(3, String.class, "vin", false, "VIN");
        public final static Property Model = new Property(4, String.class, "model", false, "MODEL");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property ModelName = new Property(6, String.class, "modelName", false, "MODEL_NAME");
        /**
         * From here on every property has a primitive type and maps to a NOT NULL column, so these
         * values are always bound and read directly without null checks.
         */
        public final static Property Odometer = new Property(7, double.class, "odometer", false, "ODOMETER");
        public final static Property OdometerTimestamp = new Property(8, long.class, "odometerTimestamp", false, "ODOMETER_TIMESTAMP");
        public final static Property FuelValue = new Property(9, double.class, "fuelValue", false, "FUEL_VALUE");
        public final static Property FuelTimestamp = new Property(10, long.class, "fuelTimestamp", false, "FUEL_TIMESTAMP");
        public final static Property MaxDaysToNextService = new Property(11, double.class, "maxDaysToNextService", false, "MAX_DAYS_TO_NEXT_SERVICE");
        public final static Property MaxMilageToNextService = new Property(12, double.class, "maxMilageToNextService", false, "MAX_MILAGE_TO_NEXT_SERVICE");
        public final static Property NextServiceTime = new Property(13, double.class, "nextServiceTime", false, "NEXT_SERVICE_TIME");
        public final static Property NextServiceMileage = new Property(14, double.class, "nextServiceMileage", false, "NEXT_SERVICE_MILEAGE");
        public final static Property Voltage = new Property(15, double.class, "voltage", false, "VOLTAGE");
        public final static Property MaxSpeed = new Property(16, double.class, "maxSpeed", false, "MAX_SPEED");
        public final static Property EndTime = new Property(17, long.class, "endTime", false, "END_TIME");
        /**
         * The ordinal is the read offset and ordinal + 1 is the bind slot. For example Vin
         * (ordinal 3) is bound at slot 4 and read at offset + 3; uploadFlag (ordinal 18) is bound
         * at slot 19.
         */
        public final static Property UploadFlag = new Property(18, int.class, "uploadFlag", false, "UPLOAD_FLAG");
    }


    public VehicleDataUploadDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form hands the owning DaoSession to the superclass; the one-argument constructor
     * creates a DAO without a session.
     */
    public VehicleDataUploadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so running
        // it against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which makes it SQLite's rowid. An insert that leaves it NULL
        // gets a new id assigned automatically.
        db.execSQL("CREATE TABLE " + constraint + "\"GREENDAO_VEHICLE_DATA_UPLOAD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_ID\" TEXT UNIQUE ," + // 1: tripId
                "\"USERID\" TEXT," + // 2: userid
                "\"VIN\" TEXT," + // 3: vin
                "\"MODEL\" TEXT," + // 4: model
                "\"NAME\" TEXT," + // 5: name
                "\"MODEL_NAME\" TEXT," + // 6: modelName
                "\"ODOMETER\" REAL NOT NULL ," + // 7: odometer
                "\"ODOMETER_TIMESTAMP\" INTEGER NOT NULL ," + // 8: odometerTimestamp
                "\"FUEL_VALUE\" REAL NOT NULL ," + // 9: fuelValue
                "\"FUEL_TIMESTAMP\" INTEGER NOT NULL ," + // 10: fuelTimestamp
                "\"MAX_DAYS_TO_NEXT_SERVICE\" REAL NOT NULL ," + // 11: maxDaysToNextService
                "\"MAX_MILAGE_TO_NEXT_SERVICE\" REAL NOT NULL ," + // 12: maxMilageToNextService
                "\"NEXT_SERVICE_TIME\" REAL NOT NULL ," + // 13: nextServiceTime
                "\"NEXT_SERVICE_MILEAGE\" REAL NOT NULL ," + // 14: nextServiceMileage
                "\"VOLTAGE\" REAL NOT NULL ," + // 15: voltage
                "\"MAX_SPEED\" REAL NOT NULL ," + // 16: maxSpeed
                "\"END_TIME\" INTEGER NOT NULL ," + // 17: endTime
                "\"UPLOAD_FLAG\" INTEGER NOT NULL );"); // 18: uploadFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent is not an error. Dropping removes
        // every stored upload row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREENDAO_VEHICLE_DATA_UPLOAD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VehicleDataUpload entity) {
        // The statement is reused from one entity to the next, and null fields below are skipped
        // rather than bound. Without clearing first, a slot left over from the previous entity
        // would be written for this one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so SQLite assigns the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(2, tripId);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(3, userid);
        }
 
        String vin = entity.getVin();
        if (vin != null) {
            stmt.bindString(4, vin);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(5, model);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String modelName = entity.getModelName();
        if (modelName != null) {
            stmt.bindString(7, modelName);
        }
        // Primitive fields are bound unconditionally at ordinal + 1, for example odometer (ordinal
        // 7) at slot 8 and endTime (ordinal 17) at slot 18.
        stmt.bindDouble(8, entity.getOdometer());
        stmt.bindLong(9, entity.getOdometerTimestamp());
        stmt.bindDouble(10, entity.getFuelValue());
        stmt.bindLong(11, entity.getFuelTimestamp());
        stmt.bindDouble(12, entity.getMaxDaysToNextService());
        stmt.bindDouble(13, entity.getMaxMilageToNextService());
        stmt.bindDouble(14, entity.getNextServiceTime());
        stmt.bindDouble(15, entity.getNextServiceMileage());
        stmt.bindDouble(16, entity.getVoltage());
        stmt.bindDouble(17, entity.getMaxSpeed());
        stmt.bindLong(18, entity.getEndTime());
        // The int uploadFlag is widened to long because the statement binds integers only through
        // bindLong.
        stmt.bindLong(19, entity.getUploadFlag());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VehicleDataUpload entity) {
        // This mirrors the DatabaseStatement overload above for Android's SQLiteStatement. Any
        // change to binding must be made in both methods.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(2, tripId);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(3, userid);
        }
 
        String vin = entity.getVin();
        if (vin != null) {
            stmt.bindString(4, vin);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(5, model);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String modelName = entity.getModelName();
        if (modelName != null) {
            stmt.bindString(7, modelName);
        }
        stmt.bindDouble(8, entity.getOdometer());
        stmt.bindLong(9, entity.getOdometerTimestamp());
        stmt.bindDouble(10, entity.getFuelValue());
        stmt.bindLong(11, entity.getFuelTimestamp());
        stmt.bindDouble(12, entity.getMaxDaysToNextService());
        stmt.bindDouble(13, entity.getMaxMilageToNextService());
        stmt.bindDouble(14, entity.getNextServiceTime());
        stmt.bindDouble(15, entity.getNextServiceMileage());
        stmt.bindDouble(16, entity.getVoltage());
        stmt.bindDouble(17, entity.getMaxSpeed());
        stmt.bindLong(18, entity.getEndTime());
        stmt.bindLong(19, entity.getUploadFlag());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column. The offset lets a caller read this entity from a cursor row
        // whose columns start after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VehicleDataUpload readEntity(Cursor cursor, int offset) {
        // Nullable text and id columns are checked with isNull and become null. The arguments
        // follow the column ordinals 0 to 18 in order.
        VehicleDataUpload entity = new VehicleDataUpload(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tripId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // vin
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // model
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // modelName
            cursor.getDouble(offset + 7), // odometer
            cursor.getLong(offset + 8), // odometerTimestamp
            cursor.getDouble(offset + 9), // fuelValue
            cursor.getLong(offset + 10), // fuelTimestamp
            cursor.getDouble(offset + 11), // maxDaysToNextService
            cursor.getDouble(offset + 12), // maxMilageToNextService
            cursor.getDouble(offset + 13), // nextServiceTime
            cursor.getDouble(offset + 14), // nextServiceMileage
            cursor.getDouble(offset + 15), // voltage
            cursor.getDouble(offset + 16), // maxSpeed
            cursor.getLong(offset + 17), // endTime
            cursor.getInt(offset + 18) // uploadFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VehicleDataUpload entity, int offset) {
        // Refills an existing entity in place instead of creating a new one, using the same
        // offsets and null handling as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTripId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setModel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setModelName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOdometer(cursor.getDouble(offset + 7));
        entity.setOdometerTimestamp(cursor.getLong(offset + 8));
        entity.setFuelValue(cursor.getDouble(offset + 9));
        entity.setFuelTimestamp(cursor.getLong(offset + 10));
        entity.setMaxDaysToNextService(cursor.getDouble(offset + 11));
        entity.setMaxMilageToNextService(cursor.getDouble(offset + 12));
        entity.setNextServiceTime(cursor.getDouble(offset + 13));
        entity.setNextServiceMileage(cursor.getDouble(offset + 14));
        entity.setVoltage(cursor.getDouble(offset + 15));
        entity.setMaxSpeed(cursor.getDouble(offset + 16));
        entity.setEndTime(cursor.getLong(offset + 17));
        entity.setUploadFlag(cursor.getInt(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VehicleDataUpload entity, long rowId) {
        // The rowId returned by the insert becomes the entity's id, so hasKey and getKey report it
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VehicleDataUpload entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(VehicleDataUpload entity) {
        // This is true only once an id is present, either set by the caller or written by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows rows of this table to be updated by key.
        return true;
    }
    
}
