/*
 * Maps TripStatistic objects to rows of the GREENDAO_TRIP_STATISTIC table for greenDAO. It creates
 * and removes the schema, binds entity fields to statement parameters, reads cursor rows back into
 * entities and handles a Long primary key. Columns run from ordinal 0 to 18, and that order is
 * shared by Properties, the CREATE TABLE text, both bindValues methods and both readEntity
 * methods, so they must change together. Only id and tripId may be null; every other column holds
 * a primitive count, value or result and is declared NOT NULL.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torberel.sc.avacar.table.greendao.model.TripStatistic;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GREENDAO_TRIP_STATISTIC".
 */
public class TripStatisticDao extends AbstractDao<TripStatistic, Long> {

    /**
     * The name is repeated as a literal in createTable and dropTable, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "GREENDAO_TRIP_STATISTIC";

    /**
     * Properties of entity TripStatistic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which is the 0-based position used by
         * readEntity and one less than the parameter index used by bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * tripId is the only nullable field besides the key, and its column carries a UNIQUE
         * constraint in createTable.
         */
        public final static Property TripId = new Property(1, String.class, "tripId", false, "TRIP_ID");
        /**
         * The count properties are long, the result properties int and fuelConsumption double; all
         * are primitives, so they are never null.
         */
        public final static Property RpmPositiveCount = new Property(2, long.class, "rpmPositiveCount", false, "RPM_POSITIVE_COUNT");
        public final static Property RpmNegativeCount = new Property(3, long.class, "rpmNegativeCount", false, "RPM_NEGATIVE_COUNT");
        public final static Property CoolantTempPositiveCount = new Property(4, long.class, "coolantTempPositiveCount", false, "COOLANT_TEMP_POSITIVE_COUNT");
        public final static Property CoolantTempNegativeCount = new Property(5, long.class, "coolantTempNegativeCount", false, "COOLANT_TEMP_NEGATIVE_COUNT");
        public final static Property AccelerationPositiveCount = new Property(6, long.class, "accelerationPositiveCount", false, "ACCELERATION_POSITIVE_COUNT");
        public final static Property AccelerationNegativeCount = new Property(7, long.class, "accelerationNegativeCount", false, "ACCELERATION_NEGATIVE_COUNT");
        public final static Property BrakePositiveCount = new Property(8, long.class, "brakePositiveCount", false, "BRAKE_POSITIVE_COUNT");
        public final static Property BrakeNegativeCount = new Property(9, long.class, "brakeNegativeCount", false, "BRAKE_NEGATIVE_COUNT");
        public final static Property SpeedPositiveCount = new Property(10, long.class, "speedPositiveCount", false, "SPEED_POSITIVE_COUNT");
        public final static Property SpeedNegativeCount = new Property(11, long.class, "speedNegativeCount", false, "SPEED_NEGATIVE_COUNT");
        public final static Property FuelConsumption = new Property(12, double.class, "fuelConsumption", false, "FUEL_CONSUMPTION");
        public final static Property RpmResult = new Property(13, int.class, "rpmResult", false, "RPM_RESULT");
        public final static Property AccelerationResult = new Property(14, int.class, "accelerationResult", false, "ACCELERATION_RESULT");
        public final static Property CoolantResult = new Property(15, int.class, "coolantResult", false, "COOLANT_RESULT");
        public final static Property AggregatedResult = new Property(16, int.class, "aggregatedResult", false, "AGGREGATED_RESULT");
        public final static Property BrakeResult = new Property(17, int.class, "brakeResult", false, "BRAKE_RESULT");
        public final static Property SpeedResult = new Property(18, int.class, "speedResult", false, "SPEED_RESULT");
    }


    public TripStatisticDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes a DaoSession to the base class as well as the configuration; the one-argument
     * constructor above leaves it out.
     */
    public TripStatisticDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is skipped; with false,
        // SQLite fails the statement in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TRIP_ID is UNIQUE, so inserting a second row with the same non-null tripId fails with a
        // constraint error, while SQLite lets several rows have a NULL tripId. _id is INTEGER
        // PRIMARY KEY and so aliases the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"GREENDAO_TRIP_STATISTIC\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_ID\" TEXT UNIQUE ," + // 1: tripId
                "\"RPM_POSITIVE_COUNT\" INTEGER NOT NULL ," + // 2: rpmPositiveCount
                "\"RPM_NEGATIVE_COUNT\" INTEGER NOT NULL ," + // 3: rpmNegativeCount
                "\"COOLANT_TEMP_POSITIVE_COUNT\" INTEGER NOT NULL ," + // 4: coolantTempPositiveCount
                "\"COOLANT_TEMP_NEGATIVE_COUNT\" INTEGER NOT NULL ," + // 5: coolantTempNegativeCount
                "\"ACCELERATION_POSITIVE_COUNT\" INTEGER NOT NULL ," + // 6: accelerationPositiveCount
                "\"ACCELERATION_NEGATIVE_COUNT\" INTEGER NOT NULL ," + // 7: accelerationNegativeCount
                "\"BRAKE_POSITIVE_COUNT\" INTEGER NOT NULL ," + // 8: brakePositiveCount
                "\"BRAKE_NEGATIVE_COUNT\" INTEGER NOT NULL ," + // 9: brakeNegativeCount
                "\"SPEED_POSITIVE_COUNT\" INTEGER NOT NULL ," + // 10: speedPositiveCount
                "\"SPEED_NEGATIVE_COUNT\" INTEGER NOT NULL ," + // 11: speedNegativeCount
                "\"FUEL_CONSUMPTION\" REAL NOT NULL ," + // 12: fuelConsumption
                "\"RPM_RESULT\" INTEGER NOT NULL ," + // 13: rpmResult
                "\"ACCELERATION_RESULT\" INTEGER NOT NULL ," + // 14: accelerationResult
                "\"COOLANT_RESULT\" INTEGER NOT NULL ," + // 15: coolantResult
                "\"AGGREGATED_RESULT\" INTEGER NOT NULL ," + // 16: aggregatedResult
                "\"BRAKE_RESULT\" INTEGER NOT NULL ," + // 17: brakeResult
                "\"SPEED_RESULT\" INTEGER NOT NULL );"); // 18: speedResult
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; otherwise dropping a missing table is an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREENDAO_TRIP_STATISTIC\"";
        db.execSQL(sql);
    }

    /**
     * Binds fields at ordinal plus one, since SQLite parameters start at 1; for example
     * speedResult, ordinal 18, is bound at parameter 19.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TripStatistic entity) {
        // Resetting all parameters to NULL first means a null id or tripId, which is skipped
        // below, is written as NULL rather than a value left from a previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL so SQLite assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(2, tripId);
        }
        // The remaining 17 fields are primitives bound without null checks, matching their NOT
        // NULL columns.
        stmt.bindLong(3, entity.getRpmPositiveCount());
        stmt.bindLong(4, entity.getRpmNegativeCount());
        stmt.bindLong(5, entity.getCoolantTempPositiveCount());
        stmt.bindLong(6, entity.getCoolantTempNegativeCount());
        stmt.bindLong(7, entity.getAccelerationPositiveCount());
        stmt.bindLong(8, entity.getAccelerationNegativeCount());
        stmt.bindLong(9, entity.getBrakePositiveCount());
        stmt.bindLong(10, entity.getBrakeNegativeCount());
        stmt.bindLong(11, entity.getSpeedPositiveCount());
        stmt.bindLong(12, entity.getSpeedNegativeCount());
        stmt.bindDouble(13, entity.getFuelConsumption());
        // The int result fields are widened to long by bindLong and read back with getInt.
        stmt.bindLong(14, entity.getRpmResult());
        stmt.bindLong(15, entity.getAccelerationResult());
        stmt.bindLong(16, entity.getCoolantResult());
        stmt.bindLong(17, entity.getAggregatedResult());
        stmt.bindLong(18, entity.getBrakeResult());
        stmt.bindLong(19, entity.getSpeedResult());
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must bind the
     * same fields at the same indices.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TripStatistic entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(2, tripId);
        }
        stmt.bindLong(3, entity.getRpmPositiveCount());
        stmt.bindLong(4, entity.getRpmNegativeCount());
        stmt.bindLong(5, entity.getCoolantTempPositiveCount());
        stmt.bindLong(6, entity.getCoolantTempNegativeCount());
        stmt.bindLong(7, entity.getAccelerationPositiveCount());
        stmt.bindLong(8, entity.getAccelerationNegativeCount());
        stmt.bindLong(9, entity.getBrakePositiveCount());
        stmt.bindLong(10, entity.getBrakeNegativeCount());
        stmt.bindLong(11, entity.getSpeedPositiveCount());
        stmt.bindLong(12, entity.getSpeedNegativeCount());
        stmt.bindDouble(13, entity.getFuelConsumption());
        stmt.bindLong(14, entity.getRpmResult());
        stmt.bindLong(15, entity.getAccelerationResult());
        stmt.bindLong(16, entity.getCoolantResult());
        stmt.bindLong(17, entity.getAggregatedResult());
        stmt.bindLong(18, entity.getBrakeResult());
        stmt.bindLong(19, entity.getSpeedResult());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the entity's slice, offset + 0, returning null
        // when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new TripStatistic from 19 consecutive columns starting at offset, so the entity can
     * be read from a row where other columns come first. Only id and tripId are checked with
     * isNull; the other columns are read directly and rely on the NOT NULL schema.
     */
    @Override
    public TripStatistic readEntity(Cursor cursor, int offset) {
        // Argument order must match the constructor's parameters and ordinals 0 to 18; for example
        // with offset 0, fuelConsumption is read from column 12 with getDouble.
        TripStatistic entity = new TripStatistic(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tripId
            cursor.getLong(offset + 2), // rpmPositiveCount
            cursor.getLong(offset + 3), // rpmNegativeCount
            cursor.getLong(offset + 4), // coolantTempPositiveCount
            cursor.getLong(offset + 5), // coolantTempNegativeCount
            cursor.getLong(offset + 6), // accelerationPositiveCount
            cursor.getLong(offset + 7), // accelerationNegativeCount
            cursor.getLong(offset + 8), // brakePositiveCount
            cursor.getLong(offset + 9), // brakeNegativeCount
            cursor.getLong(offset + 10), // speedPositiveCount
            cursor.getLong(offset + 11), // speedNegativeCount
            cursor.getDouble(offset + 12), // fuelConsumption
            cursor.getInt(offset + 13), // rpmResult
            cursor.getInt(offset + 14), // accelerationResult
            cursor.getInt(offset + 15), // coolantResult
            cursor.getInt(offset + 16), // aggregatedResult
            cursor.getInt(offset + 17), // brakeResult
            cursor.getInt(offset + 18) // speedResult
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity, id included, using the same column mapping as
     * the readEntity above.
     */
    @Override
    public void readEntity(Cursor cursor, TripStatistic entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTripId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRpmPositiveCount(cursor.getLong(offset + 2));
        entity.setRpmNegativeCount(cursor.getLong(offset + 3));
        entity.setCoolantTempPositiveCount(cursor.getLong(offset + 4));
        entity.setCoolantTempNegativeCount(cursor.getLong(offset + 5));
        entity.setAccelerationPositiveCount(cursor.getLong(offset + 6));
        entity.setAccelerationNegativeCount(cursor.getLong(offset + 7));
        entity.setBrakePositiveCount(cursor.getLong(offset + 8));
        entity.setBrakeNegativeCount(cursor.getLong(offset + 9));
        entity.setSpeedPositiveCount(cursor.getLong(offset + 10));
        entity.setSpeedNegativeCount(cursor.getLong(offset + 11));
        entity.setFuelConsumption(cursor.getDouble(offset + 12));
        entity.setRpmResult(cursor.getInt(offset + 13));
        entity.setAccelerationResult(cursor.getInt(offset + 14));
        entity.setCoolantResult(cursor.getInt(offset + 15));
        entity.setAggregatedResult(cursor.getInt(offset + 16));
        entity.setBrakeResult(cursor.getInt(offset + 17));
        entity.setSpeedResult(cursor.getInt(offset + 18));
     }
    
    /**
     * Stores the rowid returned by the insert as the entity's id; because _id aliases the rowid, a
     * returned rowid of 3 gives the entity id 3, which is also the return value.
     */
    @Override
    protected final Long updateKeyAfterInsert(TripStatistic entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Handles a null entity by returning null, the same result as for an entity without an id.
     */
    @Override
    public Long getKey(TripStatistic entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Calls getId directly, so the entity must not be null; false means it has not been given a
     * key yet.
     */
    @Override
    public boolean hasKey(TripStatistic entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class TripStatistic instances can be modified, which
     * updateKeyAfterInsert and the in-place readEntity do through setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
