/*
 * Maps Vehicle objects to and from rows of the GREENDAO_VEHICLE SQLite table for the greenDAO
 * AbstractDao base class, using a Long id as the key. Properties fixes the position of each of the
 * 45 fields, and every other method uses those positions. createTable and dropTable build the
 * schema in that same column order. The two bindValues methods write an entity's fields into
 * statement parameters, and the readEntity methods read a cursor row back by position. The column
 * order must therefore stay the same across Properties, createTable, bindValues and readEntity.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torberel.sc.avacar.table.greendao.model.Vehicle;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GREENDAO_VEHICLE".
*/
public class VehicleDao extends AbstractDao<Vehicle, Long> {

    /**
     * The same table name is also written out as a literal inside createTable and dropTable, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "GREENDAO_VEHICLE";

    /**
     * Properties of entity Vehicle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Property arguments are the ordinal, the Java type, the field name, the primary-key
         * flag and the column name. Each ordinal is both the zero-based cursor column used by
         * readEntity and, plus one, the one-based statement parameter used by bindValues. Only Id
         * has the primary-key flag set, and its column is named _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * createTable marks VIN as UNIQUE, so inserting a second row with a VIN that is already
         * stored breaks the constraint. A null VIN is still allowed, because SQLite does not count
         * NULLs as duplicates under UNIQUE.
         */
        public final static Property Vin = new Property(1, String.class, "vin", false, "VIN");
        public final static Property Model = new Property(2, String.class, "model", false, "MODEL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * Primitive long fields such as this one map to INTEGER NOT NULL columns. bindValues
         * always binds them, and readEntity reads them without a null check.
         */
        public final static Property LastConnectionTimestamp = new Property(4, long.class, "lastConnectionTimestamp", false, "LAST_CONNECTION_TIMESTAMP");
        public final static Property LicencePlate = new Property(5, String.class, "licencePlate", false, "LICENCE_PLATE");
        public final static Property ModelName = new Property(6, String.class, "modelName", false, "MODEL_NAME");
        /**
         * Fields declared as double.class become REAL NOT NULL columns and are always written with
         * bindDouble.
         */
        public final static Property Odometer = new Property(7, double.class, "odometer", false, "ODOMETER");
        public final static Property OdometerTimestamp = new Property(8, long.class, "odometerTimestamp", false, "ODOMETER_TIMESTAMP");
        public final static Property FuelValue = new Property(9, double.class, "fuelValue", false, "FUEL_VALUE");
        public final static Property FuelTimestamp = new Property(10, long.class, "fuelTimestamp", false, "FUEL_TIMESTAMP");
        public final static Property InitialRegistrationDate = new Property(11, long.class, "initialRegistrationDate", false, "INITIAL_REGISTRATION_DATE");
        public final static Property CheckDate = new Property(12, long.class, "checkDate", false, "CHECK_DATE");
        public final static Property OilChangeDays = new Property(13, double.class, "oilChangeDays", false, "OIL_CHANGE_DAYS");
        public final static Property MaxServiceDaysTimestamp = new Property(14, long.class, "maxServiceDaysTimestamp", false, "MAX_SERVICE_DAYS_TIMESTAMP");
        public final static Property OilChangeKilometers = new Property(15, double.class, "oilChangeKilometers", false, "OIL_CHANGE_KILOMETERS");
        public final static Property MaxServiceKilometerTimestamp = new Property(16, long.class, "maxServiceKilometerTimestamp", false, "MAX_SERVICE_KILOMETER_TIMESTAMP");
        public final static Property DaysSinceService = new Property(17, double.class, "daysSinceService", false, "DAYS_SINCE_SERVICE");
        public final static Property DaysSinceServiceTimestamp = new Property(18, long.class, "daysSinceServiceTimestamp", false, "DAYS_SINCE_SERVICE_TIMESTAMP");
        public final static Property MilageSinceService = new Property(19, double.class, "milageSinceService", false, "MILAGE_SINCE_SERVICE");
        public final static Property KilometerSinceServiceTimestamp = new Property(20, long.class, "kilometerSinceServiceTimestamp", false, "KILOMETER_SINCE_SERVICE_TIMESTAMP");
        public final static Property OilChangeDaysTimestamp = new Property(21, long.class, "oilChangeDaysTimestamp", false, "OIL_CHANGE_DAYS_TIMESTAMP");
        public final static Property OilChangeKilometerTimestamp = new Property(22, long.class, "oilChangeKilometerTimestamp", false, "OIL_CHANGE_KILOMETER_TIMESTAMP");
        public final static Property AverageFuelConsumption = new Property(23, double.class, "averageFuelConsumption", false, "AVERAGE_FUEL_CONSUMPTION");
        public final static Property AverageFuelConsumptionTimestamp = new Property(24, long.class, "averageFuelConsumptionTimestamp", false, "AVERAGE_FUEL_CONSUMPTION_TIMESTAMP");
        public final static Property FavouriteServicePartnerId = new Property(25, String.class, "favouriteServicePartnerId", false, "FAVOURITE_SERVICE_PARTNER_ID");
        /**
         * This is the only byte array field. It maps to a nullable BLOB column, and a null photo
         * leaves parameter 27 unbound, so it is stored as NULL.
         */
        public final static Property CarPhoto = new Property(26, byte[].class, "carPhoto", false, "CAR_PHOTO");
        /**
         * Boolean fields have no SQLite type of their own. They are stored as INTEGER 1 or 0 and
         * read back as true whenever the stored short is nonzero.
         */
        public final static Property ServicePartnerForOilContacted = new Property(27, boolean.class, "servicePartnerForOilContacted", false, "SERVICE_PARTNER_FOR_OIL_CONTACTED");
        public final static Property ServicePartnerForServiceContacted = new Property(28, boolean.class, "servicePartnerForServiceContacted", false, "SERVICE_PARTNER_FOR_SERVICE_CONTACTED");
        public final static Property IsTireContacted = new Property(29, boolean.class, "isTireContacted", false, "IS_TIRE_CONTACTED");
        public final static Property HideTireCard = new Property(30, boolean.class, "hideTireCard", false, "HIDE_TIRE_CARD");
        /**
         * Fields declared as int.class are widened to long by bindLong when written and narrowed
         * back with getInt when read.
         */
        public final static Property CounterForOilExpired = new Property(31, int.class, "counterForOilExpired", false, "COUNTER_FOR_OIL_EXPIRED");
        public final static Property CounterForServiceExpired = new Property(32, int.class, "counterForServiceExpired", false, "COUNTER_FOR_SERVICE_EXPIRED");
        public final static Property TimeSinceLastTimeBasedService = new Property(33, double.class, "timeSinceLastTimeBasedService", false, "TIME_SINCE_LAST_TIME_BASED_SERVICE");
        public final static Property MileageSinceLasteMileageBasedService = new Property(34, double.class, "mileageSinceLasteMileageBasedService", false, "MILEAGE_SINCE_LASTE_MILEAGE_BASED_SERVICE");
        public final static Property MaxDaysToNextService = new Property(35, double.class, "maxDaysToNextService", false, "MAX_DAYS_TO_NEXT_SERVICE");
        public final static Property MaxMilageToNextService = new Property(36, double.class, "maxMilageToNextService", false, "MAX_MILAGE_TO_NEXT_SERVICE");
        public final static Property NextServiceTime = new Property(37, double.class, "nextServiceTime", false, "NEXT_SERVICE_TIME");
        public final static Property NextServiceMileage = new Property(38, double.class, "nextServiceMileage", false, "NEXT_SERVICE_MILEAGE");
        public final static Property DistanceSinceLastFuelUpdate = new Property(39, double.class, "distanceSinceLastFuelUpdate", false, "DISTANCE_SINCE_LAST_FUEL_UPDATE");
        public final static Property MileageResolution = new Property(40, int.class, "mileageResolution", false, "MILEAGE_RESOLUTION");
        public final static Property Voltage = new Property(41, double.class, "voltage", false, "VOLTAGE");
        public final static Property AutomaticServiceLeadInspection = new Property(42, boolean.class, "automaticServiceLeadInspection", false, "AUTOMATIC_SERVICE_LEAD_INSPECTION");
        public final static Property AutomaticServiceLeadOil = new Property(43, boolean.class, "automaticServiceLeadOil", false, "AUTOMATIC_SERVICE_LEAD_OIL");
        /**
         * This is the highest ordinal, so the table has 45 columns. A new field would take ordinal
         * 45 and need matching changes in createTable, both bindValues methods and both readEntity
         * methods.
         */
        public final static Property PartnerBTDeviceMacAddress = new Property(44, String.class, "partnerBTDeviceMacAddress", false, "PARTNER_BTDEVICE_MAC_ADDRESS");
    }


    /**
     * Builds the DAO without a session and hands the table and property configuration to the base
     * class.
     */
    public VehicleDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the constructor above, but also passes a DaoSession to the base class, which ties
     * this DAO to that session.
     */
    public VehicleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement begins "CREATE TABLE IF NOT EXISTS", so calling it
        // against an existing table does nothing. With false, an existing table makes execSQL
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in ordinal order, and readEntity depends on that order. Long, long, int
        // and boolean fields map to INTEGER, double to REAL, String to TEXT and byte[] to BLOB.
        // Only object-typed fields (Long, String, byte[]) are nullable, and _id as INTEGER PRIMARY
        // KEY receives a rowid from SQLite when it is inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GREENDAO_VEHICLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VIN\" TEXT UNIQUE ," + // 1: vin
                "\"MODEL\" TEXT," + // 2: model
                "\"NAME\" TEXT," + // 3: name
                "\"LAST_CONNECTION_TIMESTAMP\" INTEGER NOT NULL ," + // 4: lastConnectionTimestamp
                "\"LICENCE_PLATE\" TEXT," + // 5: licencePlate
                "\"MODEL_NAME\" TEXT," + // 6: modelName
                "\"ODOMETER\" REAL NOT NULL ," + // 7: odometer
                "\"ODOMETER_TIMESTAMP\" INTEGER NOT NULL ," + // 8: odometerTimestamp
                "\"FUEL_VALUE\" REAL NOT NULL ," + // 9: fuelValue
                "\"FUEL_TIMESTAMP\" INTEGER NOT NULL ," + // 10: fuelTimestamp
                "\"INITIAL_REGISTRATION_DATE\" INTEGER NOT NULL ," + // 11: initialRegistrationDate
                "\"CHECK_DATE\" INTEGER NOT NULL ," + // 12: checkDate
                "\"OIL_CHANGE_DAYS\" REAL NOT NULL ," + // 13: oilChangeDays
                "\"MAX_SERVICE_DAYS_TIMESTAMP\" INTEGER NOT NULL ," + // 14: maxServiceDaysTimestamp
                "\"OIL_CHANGE_KILOMETERS\" REAL NOT NULL ," + // 15: oilChangeKilometers
                "\"MAX_SERVICE_KILOMETER_TIMESTAMP\" INTEGER NOT NULL ," + // 16: maxServiceKilometerTimestamp
                "\"DAYS_SINCE_SERVICE\" REAL NOT NULL ," + // 17: daysSinceService
                "\"DAYS_SINCE_SERVICE_TIMESTAMP\" INTEGER NOT NULL ," + // 18: daysSinceServiceTimestamp
                "\"MILAGE_SINCE_SERVICE\" REAL NOT NULL ," + // 19: milageSinceService
                "\"KILOMETER_SINCE_SERVICE_TIMESTAMP\" INTEGER NOT NULL ," + // 20: kilometerSinceServiceTimestamp
                "\"OIL_CHANGE_DAYS_TIMESTAMP\" INTEGER NOT NULL ," + // 21: oilChangeDaysTimestamp
                "\"OIL_CHANGE_KILOMETER_TIMESTAMP\" INTEGER NOT NULL ," + // 22: oilChangeKilometerTimestamp
                "\"AVERAGE_FUEL_CONSUMPTION\" REAL NOT NULL ," + // 23: averageFuelConsumption
                "\"AVERAGE_FUEL_CONSUMPTION_TIMESTAMP\" INTEGER NOT NULL ," + // 24: averageFuelConsumptionTimestamp
                "\"FAVOURITE_SERVICE_PARTNER_ID\" TEXT," + // 25: favouriteServicePartnerId
                "\"CAR_PHOTO\" BLOB," + // 26: carPhoto
                "\"SERVICE_PARTNER_FOR_OIL_CONTACTED\" INTEGER NOT NULL ," + // 27: servicePartnerForOilContacted
                "\"SERVICE_PARTNER_FOR_SERVICE_CONTACTED\" INTEGER NOT NULL ," + // 28: servicePartnerForServiceContacted
                "\"IS_TIRE_CONTACTED\" INTEGER NOT NULL ," + // 29: isTireContacted
                "\"HIDE_TIRE_CARD\" INTEGER NOT NULL ," + // 30: hideTireCard
                "\"COUNTER_FOR_OIL_EXPIRED\" INTEGER NOT NULL ," + // 31: counterForOilExpired
                "\"COUNTER_FOR_SERVICE_EXPIRED\" INTEGER NOT NULL ," + // 32: counterForServiceExpired
                "\"TIME_SINCE_LAST_TIME_BASED_SERVICE\" REAL NOT NULL ," + // 33: timeSinceLastTimeBasedService
                "\"MILEAGE_SINCE_LASTE_MILEAGE_BASED_SERVICE\" REAL NOT NULL ," + // 34: mileageSinceLasteMileageBasedService
                "\"MAX_DAYS_TO_NEXT_SERVICE\" REAL NOT NULL ," + // 35: maxDaysToNextService
                "\"MAX_MILAGE_TO_NEXT_SERVICE\" REAL NOT NULL ," + // 36: maxMilageToNextService
                "\"NEXT_SERVICE_TIME\" REAL NOT NULL ," + // 37: nextServiceTime
                "\"NEXT_SERVICE_MILEAGE\" REAL NOT NULL ," + // 38: nextServiceMileage
                "\"DISTANCE_SINCE_LAST_FUEL_UPDATE\" REAL NOT NULL ," + // 39: distanceSinceLastFuelUpdate
                "\"MILEAGE_RESOLUTION\" INTEGER NOT NULL ," + // 40: mileageResolution
                "\"VOLTAGE\" REAL NOT NULL ," + // 41: voltage
                "\"AUTOMATIC_SERVICE_LEAD_INSPECTION\" INTEGER NOT NULL ," + // 42: automaticServiceLeadInspection
                "\"AUTOMATIC_SERVICE_LEAD_OIL\" INTEGER NOT NULL ," + // 43: automaticServiceLeadOil
                "\"PARTNER_BTDEVICE_MAC_ADDRESS\" TEXT);"); // 44: partnerBTDeviceMacAddress
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail. With true,
        // the statement becomes "DROP TABLE IF EXISTS" and a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREENDAO_VEHICLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a statement from greenDAO's Database abstraction. Parameter n holds the field with
     * ordinal n − 1, for example parameter 8 holds odometer (ordinal 7). This must stay in step
     * with the SQLiteStatement overload below.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Vehicle entity) {
        // Nullable fields are skipped rather than bound when they are null. Clearing first makes
        // each skipped parameter NULL; if the statement is reused, a skipped parameter would
        // otherwise keep the previous entity's value.
        stmt.clearBindings();
 
        // When the id is null, parameter 1 stays NULL, and the INTEGER PRIMARY KEY column then
        // gets a new rowid from SQLite on insert. updateKeyAfterInsert later copies that rowid
        // back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String vin = entity.getVin();
        if (vin != null) {
            stmt.bindString(2, vin);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        // Primitive getters cannot return null, so these parameters are bound unconditionally,
        // which satisfies the NOT NULL columns.
        stmt.bindLong(5, entity.getLastConnectionTimestamp());
 
        String licencePlate = entity.getLicencePlate();
        if (licencePlate != null) {
            stmt.bindString(6, licencePlate);
        }
 
        String modelName = entity.getModelName();
        if (modelName != null) {
            stmt.bindString(7, modelName);
        }
        stmt.bindDouble(8, entity.getOdometer());
        stmt.bindLong(9, entity.getOdometerTimestamp());
        stmt.bindDouble(10, entity.getFuelValue());
        stmt.bindLong(11, entity.getFuelTimestamp());
        stmt.bindLong(12, entity.getInitialRegistrationDate());
        stmt.bindLong(13, entity.getCheckDate());
        stmt.bindDouble(14, entity.getOilChangeDays());
        stmt.bindLong(15, entity.getMaxServiceDaysTimestamp());
        stmt.bindDouble(16, entity.getOilChangeKilometers());
        stmt.bindLong(17, entity.getMaxServiceKilometerTimestamp());
        stmt.bindDouble(18, entity.getDaysSinceService());
        stmt.bindLong(19, entity.getDaysSinceServiceTimestamp());
        stmt.bindDouble(20, entity.getMilageSinceService());
        stmt.bindLong(21, entity.getKilometerSinceServiceTimestamp());
        stmt.bindLong(22, entity.getOilChangeDaysTimestamp());
        stmt.bindLong(23, entity.getOilChangeKilometerTimestamp());
        stmt.bindDouble(24, entity.getAverageFuelConsumption());
        stmt.bindLong(25, entity.getAverageFuelConsumptionTimestamp());
 
        String favouriteServicePartnerId = entity.getFavouriteServicePartnerId();
        if (favouriteServicePartnerId != null) {
            stmt.bindString(26, favouriteServicePartnerId);
        }
 
        // A null photo stays unbound, so it is stored as NULL in the nullable BLOB column.
        // readEntity turns that NULL back into a null array.
        byte[] carPhoto = entity.getCarPhoto();
        if (carPhoto != null) {
            stmt.bindBlob(27, carPhoto);
        }
        // Each boolean becomes 1L for true and 0L for false, because the column is INTEGER.
        stmt.bindLong(28, entity.getServicePartnerForOilContacted() ? 1L: 0L);
        stmt.bindLong(29, entity.getServicePartnerForServiceContacted() ? 1L: 0L);
        stmt.bindLong(30, entity.getIsTireContacted() ? 1L: 0L);
        stmt.bindLong(31, entity.getHideTireCard() ? 1L: 0L);
        // The int counter is widened to long for bindLong, so any int value fits without loss.
        stmt.bindLong(32, entity.getCounterForOilExpired());
        stmt.bindLong(33, entity.getCounterForServiceExpired());
        stmt.bindDouble(34, entity.getTimeSinceLastTimeBasedService());
        stmt.bindDouble(35, entity.getMileageSinceLasteMileageBasedService());
        stmt.bindDouble(36, entity.getMaxDaysToNextService());
        stmt.bindDouble(37, entity.getMaxMilageToNextService());
        stmt.bindDouble(38, entity.getNextServiceTime());
        stmt.bindDouble(39, entity.getNextServiceMileage());
        stmt.bindDouble(40, entity.getDistanceSinceLastFuelUpdate());
        stmt.bindLong(41, entity.getMileageResolution());
        stmt.bindDouble(42, entity.getVoltage());
        stmt.bindLong(43, entity.getAutomaticServiceLeadInspection() ? 1L: 0L);
        stmt.bindLong(44, entity.getAutomaticServiceLeadOil() ? 1L: 0L);
 
        // This is the last nullable field, at parameter 45. That parameter count has to match the
        // number of columns in the statement the base class prepares.
        String partnerBTDeviceMacAddress = entity.getPartnerBTDeviceMacAddress();
        if (partnerBTDeviceMacAddress != null) {
            stmt.bindString(45, partnerBTDeviceMacAddress);
        }
    }

    /**
     * Does the same binding as the Database overload above, but for a plain Android
     * SQLiteStatement. Both methods have to bind the same parameter positions, or rows written
     * through one path would differ from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Vehicle entity) {
        // Resets all 45 parameters to NULL for the same reason as in the other overload: skipped
        // null fields must not carry over an earlier entity's values.
        stmt.clearBindings();
 
        // When the id is null, the parameter stays NULL so that SQLite assigns the rowid on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String vin = entity.getVin();
        if (vin != null) {
            stmt.bindString(2, vin);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getLastConnectionTimestamp());
 
        String licencePlate = entity.getLicencePlate();
        if (licencePlate != null) {
            stmt.bindString(6, licencePlate);
        }
 
        String modelName = entity.getModelName();
        if (modelName != null) {
            stmt.bindString(7, modelName);
        }
        // Plain double and long fields are bound directly, at a parameter index one greater than
        // their ordinal.
        stmt.bindDouble(8, entity.getOdometer());
        stmt.bindLong(9, entity.getOdometerTimestamp());
        stmt.bindDouble(10, entity.getFuelValue());
        stmt.bindLong(11, entity.getFuelTimestamp());
        stmt.bindLong(12, entity.getInitialRegistrationDate());
        stmt.bindLong(13, entity.getCheckDate());
        stmt.bindDouble(14, entity.getOilChangeDays());
        stmt.bindLong(15, entity.getMaxServiceDaysTimestamp());
        stmt.bindDouble(16, entity.getOilChangeKilometers());
        stmt.bindLong(17, entity.getMaxServiceKilometerTimestamp());
        stmt.bindDouble(18, entity.getDaysSinceService());
        stmt.bindLong(19, entity.getDaysSinceServiceTimestamp());
        stmt.bindDouble(20, entity.getMilageSinceService());
        stmt.bindLong(21, entity.getKilometerSinceServiceTimestamp());
        stmt.bindLong(22, entity.getOilChangeDaysTimestamp());
        stmt.bindLong(23, entity.getOilChangeKilometerTimestamp());
        stmt.bindDouble(24, entity.getAverageFuelConsumption());
        stmt.bindLong(25, entity.getAverageFuelConsumptionTimestamp());
 
        String favouriteServicePartnerId = entity.getFavouriteServicePartnerId();
        if (favouriteServicePartnerId != null) {
            stmt.bindString(26, favouriteServicePartnerId);
        }
 
        byte[] carPhoto = entity.getCarPhoto();
        if (carPhoto != null) {
            stmt.bindBlob(27, carPhoto);
        }
        // Booleans are encoded as 1L or 0L so that they match the read side, where any nonzero
        // value counts as true.
        stmt.bindLong(28, entity.getServicePartnerForOilContacted() ? 1L: 0L);
        stmt.bindLong(29, entity.getServicePartnerForServiceContacted() ? 1L: 0L);
        stmt.bindLong(30, entity.getIsTireContacted() ? 1L: 0L);
        stmt.bindLong(31, entity.getHideTireCard() ? 1L: 0L);
        stmt.bindLong(32, entity.getCounterForOilExpired());
        stmt.bindLong(33, entity.getCounterForServiceExpired());
        stmt.bindDouble(34, entity.getTimeSinceLastTimeBasedService());
        stmt.bindDouble(35, entity.getMileageSinceLasteMileageBasedService());
        stmt.bindDouble(36, entity.getMaxDaysToNextService());
        stmt.bindDouble(37, entity.getMaxMilageToNextService());
        stmt.bindDouble(38, entity.getNextServiceTime());
        stmt.bindDouble(39, entity.getNextServiceMileage());
        stmt.bindDouble(40, entity.getDistanceSinceLastFuelUpdate());
        stmt.bindLong(41, entity.getMileageResolution());
        stmt.bindDouble(42, entity.getVoltage());
        stmt.bindLong(43, entity.getAutomaticServiceLeadInspection() ? 1L: 0L);
        stmt.bindLong(44, entity.getAutomaticServiceLeadOil() ? 1L: 0L);
 
        // A null address leaves parameter 45 NULL, which the nullable TEXT column accepts.
        String partnerBTDeviceMacAddress = entity.getPartnerBTDeviceMacAddress();
        if (partnerBTDeviceMacAddress != null) {
            stmt.bindString(45, partnerBTDeviceMacAddress);
        }
    }

    /**
     * offset is the cursor column where this entity's columns begin, which lets a Vehicle sit
     * inside a wider row. For example, with offset 3 the key is read from cursor column 3.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id returns a null key instead of 0, because Cursor.getLong would turn NULL into
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Vehicle from cursor columns offset through offset + 44, with argument i taken
     * from column offset + i. Nullable columns are checked with isNull so they come back as null,
     * while NOT NULL columns are read directly.
     */
    @Override
    public Vehicle readEntity(Cursor cursor, int offset) {
        // Booleans come back as getShort(...) != 0, so a stored 1, or even 2, gives true and 0
        // gives false. The argument order here has to match the ordinals in Properties.
        Vehicle entity = new Vehicle( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getLong(offset + 4), // lastConnectionTimestamp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // licencePlate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // modelName
            cursor.getDouble(offset + 7), // odometer
            cursor.getLong(offset + 8), // odometerTimestamp
            cursor.getDouble(offset + 9), // fuelValue
            cursor.getLong(offset + 10), // fuelTimestamp
            cursor.getLong(offset + 11), // initialRegistrationDate
            cursor.getLong(offset + 12), // checkDate
            cursor.getDouble(offset + 13), // oilChangeDays
            cursor.getLong(offset + 14), // maxServiceDaysTimestamp
            cursor.getDouble(offset + 15), // oilChangeKilometers
            cursor.getLong(offset + 16), // maxServiceKilometerTimestamp
            cursor.getDouble(offset + 17), // daysSinceService
            cursor.getLong(offset + 18), // daysSinceServiceTimestamp
            cursor.getDouble(offset + 19), // milageSinceService
            cursor.getLong(offset + 20), // kilometerSinceServiceTimestamp
            cursor.getLong(offset + 21), // oilChangeDaysTimestamp
            cursor.getLong(offset + 22), // oilChangeKilometerTimestamp
            cursor.getDouble(offset + 23), // averageFuelConsumption
            cursor.getLong(offset + 24), // averageFuelConsumptionTimestamp
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // favouriteServicePartnerId
            cursor.isNull(offset + 26) ? null : cursor.getBlob(offset + 26), // carPhoto
            cursor.getShort(offset + 27) != 0, // servicePartnerForOilContacted
            cursor.getShort(offset + 28) != 0, // servicePartnerForServiceContacted
            cursor.getShort(offset + 29) != 0, // isTireContacted
            cursor.getShort(offset + 30) != 0, // hideTireCard
            cursor.getInt(offset + 31), // counterForOilExpired
            cursor.getInt(offset + 32), // counterForServiceExpired
            cursor.getDouble(offset + 33), // timeSinceLastTimeBasedService
            cursor.getDouble(offset + 34), // mileageSinceLasteMileageBasedService
            cursor.getDouble(offset + 35), // maxDaysToNextService
            cursor.getDouble(offset + 36), // maxMilageToNextService
            cursor.getDouble(offset + 37), // nextServiceTime
            cursor.getDouble(offset + 38), // nextServiceMileage
            cursor.getDouble(offset + 39), // distanceSinceLastFuelUpdate
            cursor.getInt(offset + 40), // mileageResolution
            cursor.getDouble(offset + 41), // voltage
            cursor.getShort(offset + 42) != 0, // automaticServiceLeadInspection
            cursor.getShort(offset + 43) != 0, // automaticServiceLeadOil
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44) // partnerBTDeviceMacAddress
        );
        // The caller receives a fresh object. The overload below overwrites an existing object
        // instead.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity with the row values at the given offset,
     * including setting the id to null when the _id column is NULL. This must read the same
     * columns in the same order as the constructor-based readEntity above.
     */
    @Override
    public void readEntity(Cursor cursor, Vehicle entity, int offset) {
        // Nullable object fields use the same isNull check as the other readEntity, so a NULL
        // column clears the field rather than leaving its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // NOT NULL columns are read without a null check, because createTable forbids NULL in
        // them.
        entity.setLastConnectionTimestamp(cursor.getLong(offset + 4));
        entity.setLicencePlate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setModelName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOdometer(cursor.getDouble(offset + 7));
        entity.setOdometerTimestamp(cursor.getLong(offset + 8));
        entity.setFuelValue(cursor.getDouble(offset + 9));
        entity.setFuelTimestamp(cursor.getLong(offset + 10));
        entity.setInitialRegistrationDate(cursor.getLong(offset + 11));
        entity.setCheckDate(cursor.getLong(offset + 12));
        entity.setOilChangeDays(cursor.getDouble(offset + 13));
        entity.setMaxServiceDaysTimestamp(cursor.getLong(offset + 14));
        entity.setOilChangeKilometers(cursor.getDouble(offset + 15));
        entity.setMaxServiceKilometerTimestamp(cursor.getLong(offset + 16));
        entity.setDaysSinceService(cursor.getDouble(offset + 17));
        entity.setDaysSinceServiceTimestamp(cursor.getLong(offset + 18));
        entity.setMilageSinceService(cursor.getDouble(offset + 19));
        entity.setKilometerSinceServiceTimestamp(cursor.getLong(offset + 20));
        entity.setOilChangeDaysTimestamp(cursor.getLong(offset + 21));
        entity.setOilChangeKilometerTimestamp(cursor.getLong(offset + 22));
        entity.setAverageFuelConsumption(cursor.getDouble(offset + 23));
        entity.setAverageFuelConsumptionTimestamp(cursor.getLong(offset + 24));
        entity.setFavouriteServicePartnerId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCarPhoto(cursor.isNull(offset + 26) ? null : cursor.getBlob(offset + 26));
        // Any nonzero stored value sets the flag to true, which matches how bindValues writes 1 or
        // 0.
        entity.setServicePartnerForOilContacted(cursor.getShort(offset + 27) != 0);
        entity.setServicePartnerForServiceContacted(cursor.getShort(offset + 28) != 0);
        entity.setIsTireContacted(cursor.getShort(offset + 29) != 0);
        entity.setHideTireCard(cursor.getShort(offset + 30) != 0);
        entity.setCounterForOilExpired(cursor.getInt(offset + 31));
        entity.setCounterForServiceExpired(cursor.getInt(offset + 32));
        entity.setTimeSinceLastTimeBasedService(cursor.getDouble(offset + 33));
        entity.setMileageSinceLasteMileageBasedService(cursor.getDouble(offset + 34));
        entity.setMaxDaysToNextService(cursor.getDouble(offset + 35));
        entity.setMaxMilageToNextService(cursor.getDouble(offset + 36));
        entity.setNextServiceTime(cursor.getDouble(offset + 37));
        entity.setNextServiceMileage(cursor.getDouble(offset + 38));
        entity.setDistanceSinceLastFuelUpdate(cursor.getDouble(offset + 39));
        // getInt narrows the stored long back to int, and values written through bindValues always
        // fit.
        entity.setMileageResolution(cursor.getInt(offset + 40));
        entity.setVoltage(cursor.getDouble(offset + 41));
        entity.setAutomaticServiceLeadInspection(cursor.getShort(offset + 42) != 0);
        entity.setAutomaticServiceLeadOil(cursor.getShort(offset + 43) != 0);
        // The last setter reads column offset + 44, the final one of the 45 columns that make up
        // one Vehicle.
        entity.setPartnerBTDeviceMacAddress(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
     }
    
    /**
     * After an insert, the rowid SQLite returns is written into the entity's id and returned as
     * the key. For example, inserting a Vehicle with a null id that gets rowid 7 leaves getId()
     * returning 7.
     */
    @Override
    protected final Long updateKeyAfterInsert(Vehicle entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of throwing, and otherwise returns the entity's id,
     * which may itself be null before the first insert.
     */
    @Override
    public Long getKey(Vehicle entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null entity, because it calls getId directly. An entity whose id is still null
     * counts as having no key.
     */
    @Override
    public boolean hasKey(Vehicle entity) {
        return entity.getId() != null;
    }

    /**
     * This constant is consulted by the AbstractDao base class, and here it reports that Vehicle
     * entities are updateable.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
