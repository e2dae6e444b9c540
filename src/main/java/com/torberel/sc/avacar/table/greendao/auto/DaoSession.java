/*
 * Provides one unit of work over the database. It takes the DaoConfig map filled by DaoMaster and
 * copies each of the ten configs, so this session gets its own entity cache of the chosen identity
 * scope type. It then builds one DAO per config bound to this session and registers each DAO under
 * its entity class for the base class's generic calls. The configs and DAOs are fixed at
 * construction, and clear() empties the caches without touching the database.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import com.torberel.sc.avacar.table.greendao.model.FaultCode;
import com.torberel.sc.avacar.table.greendao.model.HonerDetail;
import com.torberel.sc.avacar.table.greendao.model.LastPark;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.SmoothDriveMeasurement;
import com.torberel.sc.avacar.table.greendao.model.TravelMsg;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.model.TripStatistic;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.model.VehicleDataUpload;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are session-private copies of the master's configs. Each holds this session's identity
     * scope, which clear() empties.
     */
    private final DaoConfig faultCodeDaoConfig;
    private final DaoConfig honerDetailDaoConfig;
    private final DaoConfig lastParkDaoConfig;
    private final DaoConfig latLngMsgDaoConfig;
    private final DaoConfig smoothDriveMeasurementDaoConfig;
    private final DaoConfig travelMsgDaoConfig;
    private final DaoConfig tripDataDaoConfig;
    private final DaoConfig tripStatisticDaoConfig;
    private final DaoConfig vehicleDaoConfig;
    private final DaoConfig vehicleDataUploadDaoConfig;

    /**
     * One DAO per entity, created once in the constructor and returned to every caller of the
     * matching getter.
     */
    private final FaultCodeDao faultCodeDao;
    private final HonerDetailDao honerDetailDao;
    private final LastParkDao lastParkDao;
    private final LatLngMsgDao latLngMsgDao;
    private final SmoothDriveMeasurementDao smoothDriveMeasurementDao;
    private final TravelMsgDao travelMsgDao;
    private final TripDataDao tripDataDao;
    private final TripStatisticDao tripStatisticDao;
    private final VehicleDao vehicleDao;
    private final VehicleDataUploadDao vehicleDataUploadDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Keeps the database handle in the base session, which its transaction helpers and generic
        // entity calls use.
        super(db);

        // clone() leaves the master's map untouched, so two sessions never share a cache. If a
        // class is missing from the map, get returns null and this line throws
        // NullPointerException.
        faultCodeDaoConfig = daoConfigMap.get(FaultCodeDao.class).clone();
        // For IdentityScopeType.Session this installs a key-to-entity cache on the copy. For None
        // it leaves the config without one.
        faultCodeDaoConfig.initIdentityScope(type);

        honerDetailDaoConfig = daoConfigMap.get(HonerDetailDao.class).clone();
        honerDetailDaoConfig.initIdentityScope(type);

        lastParkDaoConfig = daoConfigMap.get(LastParkDao.class).clone();
        lastParkDaoConfig.initIdentityScope(type);

        latLngMsgDaoConfig = daoConfigMap.get(LatLngMsgDao.class).clone();
        latLngMsgDaoConfig.initIdentityScope(type);

        smoothDriveMeasurementDaoConfig = daoConfigMap.get(SmoothDriveMeasurementDao.class).clone();
        smoothDriveMeasurementDaoConfig.initIdentityScope(type);

        travelMsgDaoConfig = daoConfigMap.get(TravelMsgDao.class).clone();
        travelMsgDaoConfig.initIdentityScope(type);

        tripDataDaoConfig = daoConfigMap.get(TripDataDao.class).clone();
        tripDataDaoConfig.initIdentityScope(type);

        tripStatisticDaoConfig = daoConfigMap.get(TripStatisticDao.class).clone();
        tripStatisticDaoConfig.initIdentityScope(type);

        vehicleDaoConfig = daoConfigMap.get(VehicleDao.class).clone();
        vehicleDaoConfig.initIdentityScope(type);

        vehicleDataUploadDaoConfig = daoConfigMap.get(VehicleDataUploadDao.class).clone();
        vehicleDataUploadDaoConfig.initIdentityScope(type);

        // Each DAO reads and writes through its own config's table info and identity scope and
        // keeps this session as its owner. The configs must therefore be cloned and scoped before
        // this point.
        faultCodeDao = new FaultCodeDao(faultCodeDaoConfig, this);
        honerDetailDao = new HonerDetailDao(honerDetailDaoConfig, this);
        lastParkDao = new LastParkDao(lastParkDaoConfig, this);
        latLngMsgDao = new LatLngMsgDao(latLngMsgDaoConfig, this);
        smoothDriveMeasurementDao = new SmoothDriveMeasurementDao(smoothDriveMeasurementDaoConfig, this);
        travelMsgDao = new TravelMsgDao(travelMsgDaoConfig, this);
        tripDataDao = new TripDataDao(tripDataDaoConfig, this);
        tripStatisticDao = new TripStatisticDao(tripStatisticDaoConfig, this);
        vehicleDao = new VehicleDao(vehicleDaoConfig, this);
        vehicleDataUploadDao = new VehicleDataUploadDao(vehicleDataUploadDaoConfig, this);

        // Maps each entity class to its DAO, so the base class's insert, update, delete and load
        // calls that take an entity or a class find the right DAO. A class not registered here has
        // no DAO for those calls and they fail.
        registerDao(FaultCode.class, faultCodeDao);
        registerDao(HonerDetail.class, honerDetailDao);
        registerDao(LastPark.class, lastParkDao);
        registerDao(LatLngMsg.class, latLngMsgDao);
        registerDao(SmoothDriveMeasurement.class, smoothDriveMeasurementDao);
        registerDao(TravelMsg.class, travelMsgDao);
        registerDao(TripData.class, tripDataDao);
        registerDao(TripStatistic.class, tripStatisticDao);
        registerDao(Vehicle.class, vehicleDao);
        registerDao(VehicleDataUpload.class, vehicleDataUploadDao);
    }
    
    /**
     * Drops cached entities only; no rows change. For example, two loads of FaultCode id 5 in a
     * Session-scoped session return one object. After clear(), the next load returns a new object
     * read from the row, while the earlier object stays with whoever holds it.
     */
    public void clear() {
        faultCodeDaoConfig.clearIdentityScope();
        honerDetailDaoConfig.clearIdentityScope();
        lastParkDaoConfig.clearIdentityScope();
        latLngMsgDaoConfig.clearIdentityScope();
        smoothDriveMeasurementDaoConfig.clearIdentityScope();
        travelMsgDaoConfig.clearIdentityScope();
        tripDataDaoConfig.clearIdentityScope();
        tripStatisticDaoConfig.clearIdentityScope();
        vehicleDaoConfig.clearIdentityScope();
        vehicleDataUploadDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance on every call for the life of the session.
     */
    public FaultCodeDao getFaultCodeDao() {
        return faultCodeDao;
    }

    public HonerDetailDao getHonerDetailDao() {
        return honerDetailDao;
    }

    public LastParkDao getLastParkDao() {
        return lastParkDao;
    }

    public LatLngMsgDao getLatLngMsgDao() {
        return latLngMsgDao;
    }

    public SmoothDriveMeasurementDao getSmoothDriveMeasurementDao() {
        return smoothDriveMeasurementDao;
    }

    public TravelMsgDao getTravelMsgDao() {
        return travelMsgDao;
    }

    public TripDataDao getTripDataDao() {
        return tripDataDao;
    }

    public TripStatisticDao getTripStatisticDao() {
        return tripStatisticDao;
    }

    public VehicleDao getVehicleDao() {
        return vehicleDao;
    }

    public VehicleDataUploadDao getVehicleDataUploadDao() {
        return vehicleDataUploadDao;
    }

}
