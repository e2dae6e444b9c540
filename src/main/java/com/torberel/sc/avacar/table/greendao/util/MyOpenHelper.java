/*
 * Opens the greenDAO database and handles schema version changes with MigrationHelper instead of
 * the plain drop of all tables. On upgrade the library copies the rows of the listed DAOs aside,
 * drops and recreates every table through the DaoMaster callbacks, and then restores those rows
 * into the new schema.
 */
package com.torberel.sc.avacar.table.greendao.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.torberel.sc.avacar.table.greendao.auto.DaoMaster;
import com.torberel.sc.avacar.table.greendao.auto.FaultCodeDao;
import com.torberel.sc.avacar.table.greendao.auto.HonerDetailDao;
import com.torberel.sc.avacar.table.greendao.auto.LastParkDao;
import com.torberel.sc.avacar.table.greendao.auto.LatLngMsgDao;
import com.torberel.sc.avacar.table.greendao.auto.SmoothDriveMeasurementDao;
import com.torberel.sc.avacar.table.greendao.auto.TravelMsgDao;
import com.torberel.sc.avacar.table.greendao.auto.TripDataDao;
import com.torberel.sc.avacar.table.greendao.auto.TripStatisticDao;
import com.torberel.sc.avacar.table.greendao.auto.VehicleDao;
import com.torberel.sc.avacar.table.greendao.auto.VehicleDataUploadDao;

import org.greenrobot.greendao.database.Database;

public class MyOpenHelper extends DaoMaster.OpenHelper {
    public MyOpenHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * Forwards a cursor factory to the base helper along with the name.
     */
    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Enables the library's own migration logging on every upgrade.
        MigrationHelper.DEBUG = true;
        Log.i("greenDAO", "MigrationHelper->Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // The listener hands dropping and creating tables back to DaoMaster, so every table is
        // rebuilt from the current schema; only the DAO classes listed at the end keep their rows,
        // and a table missing from that list comes back empty after an upgrade.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, TripDataDao.class,LatLngMsgDao.class,TripStatisticDao.class,VehicleDao.class
                ,SmoothDriveMeasurementDao.class,VehicleDataUploadDao.class,FaultCodeDao.class
                ,HonerDetailDao.class,TravelMsgDao.class, LastParkDao.class);
    }
}
