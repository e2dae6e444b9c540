/*
 * Owns the schema at version 10 for ten entity tables. Static helpers create or drop every table
 * through each DAO's own DDL, and the open helpers hook those helpers into Android's SQLite open
 * and upgrade cycle. A DaoMaster instance registers each DAO class into the inherited config map,
 * which every DaoSession copies. The usual order is open helper, then writable Database, then
 * DaoMaster, then newSession().
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper compares this to the version stored in the database file. A missing database
     * triggers onCreate, and a stored lower version triggers onUpgrade. Raising this number is
     * what makes DevOpenHelper wipe and rebuild the tables.
     */
    public static final int SCHEMA_VERSION = 10;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each call runs one CREATE TABLE. With ifNotExists false, a table that already exists
        // makes execSQL throw, and the tables after it in this list are not created.
        FaultCodeDao.createTable(db, ifNotExists);
        HonerDetailDao.createTable(db, ifNotExists);
        LastParkDao.createTable(db, ifNotExists);
        LatLngMsgDao.createTable(db, ifNotExists);
        SmoothDriveMeasurementDao.createTable(db, ifNotExists);
        TravelMsgDao.createTable(db, ifNotExists);
        TripDataDao.createTable(db, ifNotExists);
        TripStatisticDao.createTable(db, ifNotExists);
        VehicleDao.createTable(db, ifNotExists);
        VehicleDataUploadDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a missing table is skipped. With false, the first missing table
        // throws, and the tables after it stay in place.
        FaultCodeDao.dropTable(db, ifExists);
        HonerDetailDao.dropTable(db, ifExists);
        LastParkDao.dropTable(db, ifExists);
        LatLngMsgDao.dropTable(db, ifExists);
        SmoothDriveMeasurementDao.dropTable(db, ifExists);
        TravelMsgDao.dropTable(db, ifExists);
        TripDataDao.dropTable(db, ifExists);
        TripStatisticDao.dropTable(db, ifExists);
        VehicleDao.dropTable(db, ifExists);
        VehicleDataUploadDao.dropTable(db, ifExists);
    }

    /** Opens the database with a DevOpenHelper and returns a new session on it. */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and runs onCreate or onUpgrade before returning,
        // so the tables exist by the time the session is built.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    /**
     * Leaves onUpgrade to subclasses. onCreate builds every table without IF NOT EXISTS because
     * the helper calls it only when the database has no tables yet.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in all ten tables is lost here. IF EXISTS lets the drop succeed even for a
            // table the older schema never had.
            dropAllTables(db, true);
            // Rebuilds the tables for the new version inside the same transaction the helper
            // opened for the upgrade.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database adapter, so both constructors
        // share one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration reads that DAO's table name and Properties into a DaoConfig stored in
        // daoConfigMap. DaoSession looks up each config by class, so leaving a DAO out here makes
        // the session constructor fail.
        registerDaoClass(FaultCodeDao.class);
        registerDaoClass(HonerDetailDao.class);
        registerDaoClass(LastParkDao.class);
        registerDaoClass(LatLngMsgDao.class);
        registerDaoClass(SmoothDriveMeasurementDao.class);
        registerDaoClass(TravelMsgDao.class);
        registerDaoClass(TripDataDao.class);
        registerDaoClass(TripStatisticDao.class);
        registerDaoClass(VehicleDao.class);
        registerDaoClass(VehicleDataUploadDao.class);
    }
    
    public DaoSession newSession() {
        // Session identity scope: loading the same row twice in this session yields the same
        // cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * IdentityScopeType.None gives a session that caches nothing, so each load builds a new
     * entity.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
