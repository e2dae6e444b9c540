/*
 * Wraps one greenDAO session over the database named greendao_avacar and gives typed insert,
 * delete and query helpers for trips, GPS points, smooth-drive measurements, trip statistics,
 * vehicles, upload records and parking records. getInstance builds the single instance lazily, and
 * its constructor opens the writable database through MyOpenHelper, so every method shares the
 * same DaoMaster and DaoSession. The synchronous methods run on the caller's thread and return
 * their result directly. The listener variants run their query as a job in an async session
 * transaction and post the result back to the main looper, so callbacks arrive on the UI thread.
 * Sort arguments take the ASC, DESC and DEFAULT constants, and trips are ordered by StartTime.
 */
package com.torberel.sc.avacar.table.greendao.util;

import android.os.Handler;
import android.os.Looper;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.table.greendao.auto.DaoMaster;
import com.torberel.sc.avacar.table.greendao.auto.DaoSession;
import com.torberel.sc.avacar.table.greendao.auto.LastParkDao;
import com.torberel.sc.avacar.table.greendao.auto.LatLngMsgDao;
import com.torberel.sc.avacar.table.greendao.auto.SmoothDriveMeasurementDao;
import com.torberel.sc.avacar.table.greendao.auto.TripDataDao;
import com.torberel.sc.avacar.table.greendao.auto.TripStatisticDao;
import com.torberel.sc.avacar.table.greendao.auto.VehicleDao;
import com.torberel.sc.avacar.table.greendao.auto.VehicleDataUploadDao;
import com.torberel.sc.avacar.table.greendao.listener.QueryLatLngMsgListener;
import com.torberel.sc.avacar.table.greendao.listener.QueryTripDataListener;
import com.torberel.sc.avacar.table.greendao.model.HonerDetail;
import com.torberel.sc.avacar.table.greendao.model.LastPark;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.SmoothDriveMeasurement;
import com.torberel.sc.avacar.table.greendao.model.TravelMsg;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.model.TripStatistic;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.model.VehicleDataUpload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDBUtil {
    /**
     * 单例
     */
    private volatile static MyDBUtil myDBUtils;


    /**
     * DevOpenHelper
     */
    private MyOpenHelper devOpenHelper;

    /**
     * DaoMaster
     */
    private DaoMaster daoMaster;

    /**
     * DaoSession
     */
    private DaoSession daoSession;

    /**
     * Private, so getInstance is the only way to get an instance; the database is opened here, on
     * whichever thread first calls getInstance.
     */
    private MyDBUtil() {
        init();
    }

    /**
     * Returns the shared instance and creates it on the first call, which also opens the database.
     */
    public static MyDBUtil getInstance() {
        // Double-checked locking: this unsynchronized check lets later calls skip the lock, and
        // the volatile field makes the fully built instance visible to other threads.
        if (myDBUtils == null) {
            synchronized (MyDBUtil.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (myDBUtils == null) {
                    myDBUtils = new MyDBUtil();
                }
            }
        }
        return myDBUtils;
    }

    private void init() {
        // The guard means init only builds a session when none exists, so insertOrReplace can call
        // it again safely when daoSession is null.
        if (null == daoSession) {
            devOpenHelper = new MyOpenHelper(MyApplication.getAppContext(), "greendao_avacar");
            // getWritableDb opens or creates the database file and runs any create or upgrade step
            // from MyOpenHelper before DaoMaster wraps it.
            daoMaster = new DaoMaster(devOpenHelper.getWritableDb());
            daoSession = daoMaster.newSession();
        }
    }

    public void test() {
        // Queues an async transaction whose body is empty, so the job touches no tables.
        daoSession.startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 添加数据，如果有重复则覆盖
     *
     */
    public void insertOrReplace(Object entity) {
        // A null entity is ignored, and an object whose type matches none of the branches below is
        // skipped without being stored or reported.
        if (entity != null) {
            // Only this method rebuilds a missing session; the other methods use daoSession as it
            // is.
            if (daoSession == null) {
                init();
            }
            // Dispatch is by runtime type, so each entity goes to its own DAO, and insertOrReplace
            // overwrites any row with the same primary key.
            if (entity instanceof HonerDetail) {
                daoSession.getHonerDetailDao().insertOrReplace((HonerDetail) entity);
            } else if (entity instanceof LatLngMsg) {
                // Only GPS points and trip data catch write failures; the other entity types let
                // exceptions reach the caller.
                try {
                    daoSession.getLatLngMsgDao().insertOrReplace((LatLngMsg) entity);
                } catch (Exception e) {
                    // The exception message and the current formatted time go out as extras of an
                    // analytics event through EventTracker, and the failed point is not retried.
                    Map<String, String> extras = new HashMap<>();
                    extras.put("dbErrorMsg", e.getMessage());
                    extras.put("dbErrorTime", DateFormatUtil.formatNow());
                    EventTracker.getInstance().trackEventWithExtras("12", 10, "route_rcd_05", extras);
                }
            } else if (entity instanceof TravelMsg) {
                daoSession.getTravelMsgDao().insertOrReplace((TravelMsg) entity);
            } else if (entity instanceof TripData) {
                try {
                    daoSession.getTripDataDao().insertOrReplace((TripData) entity);
                } catch (Exception e) {
                    Map<String, String> extras = new HashMap<>();
                    extras.put("dbErrorMsg", e.getMessage());
                    extras.put("dbErrorTime", DateFormatUtil.formatNow());
                    EventTracker.getInstance().trackEventWithExtras("12", 10, "route_rcd_05", extras);
                }
            } else if (entity instanceof TripStatistic) {
                daoSession.getTripStatisticDao().insertOrReplace((TripStatistic) entity);
            } else if (entity instanceof SmoothDriveMeasurement) {
                daoSession.getSmoothDriveMeasurementDao().insertOrReplace((SmoothDriveMeasurement) entity);
            } else if (entity instanceof Vehicle) {
                daoSession.getVehicleDao().insertOrReplace((Vehicle) entity);
            } else if (entity instanceof VehicleDataUpload) {
                daoSession.getVehicleDataUploadDao().insertOrReplace((VehicleDataUpload) entity);
            } else if (entity instanceof LastPark) {
                daoSession.getLastParkDao().insertOrReplace((LastPark) entity);
            }
        }
    }

    /**
     * 删除数据
     *
     */
    public void delete(Object entity) {
        if (entity != null) {
            // The session picks the DAO from the entity's class and deletes by primary key; unlike
            // insertOrReplace there is no list of accepted types here.
            daoSession.delete(entity);
        }
    }

    /**
     * 删除行程
     *
     */
    public void deleteTrip(TripData tripData) {
        // Runs on the async session's worker, so the method returns before any row is gone, and it
        // deletes every row sharing the given TripId, not only the object passed in.
        daoSession.startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // tripData is checked inside the job, so a null argument still queues a
                // transaction that does nothing.
                if (tripData != null) {
                    List<TripData> list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.TripId.eq(tripData.getTripId())).build().list();
                    if (list != null) {
                        for (TripData data : list) {
                            daoSession.getTripDataDao().delete(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加数据，如果有重复则覆盖
     *
     */
    public void insertOrReplaceLats(List<LatLngMsg> latLngMsgs) {
        // Null or empty lists are skipped; otherwise all points are written in one transaction,
        // and the elapsed milliseconds and the list size are logged under the DB tag.
        if (latLngMsgs != null && latLngMsgs.size() > 0) {
            long start = System.currentTimeMillis();
            daoSession.getLatLngMsgDao().insertOrReplaceInTx(latLngMsgs);
            Logger.log("DB", "INSERT LATS SPED: " + (System.currentTimeMillis() - start) + " size: " + latLngMsgs.size());
        }
    }

    /**
     * 删除数据
     *
     */
    public void deleteLats(List<LatLngMsg> latLngMsgs) {
        // Deletes the whole list in one transaction by primary key; null or empty input does
        // nothing.
        if (latLngMsgs != null && latLngMsgs.size() > 0) {
            LatLngMsg latLngMsg = latLngMsgs.get(0);
            daoSession.getLatLngMsgDao().deleteInTx(latLngMsgs);
        }
    }

    /**
     * 更新数据
     *
     */
    private void updataEntity(Object entity) {
        // Plain update by primary key for four entity types only; any other type is ignored and no
        // row is inserted when the key is absent.
        if (entity != null) {
            if (entity instanceof HonerDetail) {
                daoSession.getHonerDetailDao().update((HonerDetail) entity);
            } else if (entity instanceof LatLngMsg) {
                daoSession.getLatLngMsgDao().update((LatLngMsg) entity);
            } else if (entity instanceof TravelMsg) {
                daoSession.getTravelMsgDao().update((TravelMsg) entity);
            } else if (entity instanceof TripData) {
                daoSession.getTripDataDao().update((TripData) entity);
            }
        }
    }

    /**
     * 查询最后一个trip
     *
     */
    public TripData queryLastTripDataByTripId(String tripId) {
        // The query has no ORDER BY, so "last" is the final row in whatever order the database
        // returns the TripId matches.
        List<TripData> list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.TripId.eq(tripId)).build().list();

        // An empty result gives null rather than an exception.
        if (list != null && list.size() > 0)
            return list.get(list.size() - 1);

        return null;
    }

    /**
     * 查询最后一条有效里程的trip data
     *
     */
    public TripData queryLastTripData(String userId) {
        // Keeps only this user's trips with TripMileage of at least 0.5 and sorts them newest
        // StartTime first, so a newer trip of 0.4 is skipped in favour of an older trip of 0.6.
        List<TripData> list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.UserId.eq(userId)
                ,TripDataDao.Properties.TripMileage.ge(0.5f)).orderDesc(TripDataDao.Properties.StartTime).build().list();

        if (list != null && list.size() > 0)
            return list.get(0);

        return null;
    }

    /**
     * 查询第一个trip
     *
     */
    public TripData queryFirstTripDataByTripId(String tripId) {
        // Same unordered query as queryLastTripDataByTripId, taking the first returned row instead
        // of the last.
        List<TripData> list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.TripId.eq(tripId)).build().list();

        if (list != null && list.size() > 0)
            return list.get(0);

        return null;
    }

    /**
     * Sort codes for the trip queries: ASC orders by StartTime ascending, DESC descending, and any
     * other value, DEFAULT included, falls to an unordered query.
     */
    public final static int ASC = 0;
    public final static int DESC = 1;
    public final static int DEFAULT = 2;

    /**
     * 查询trip
     *
     */
    public void queryAllTripDataByTripId(String tripId, int sort, final QueryTripDataListener listener) {
        // The query runs inside the async session's transaction, off the caller's thread, reading
        // the captured tripId and sort.
        daoSession.startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<TripData> list;
                switch (sort) {
                    case ASC:
                        list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.TripId.eq(tripId)).orderAsc(TripDataDao.Properties.StartTime).build().list();
                        break;
                    case DESC:
                        list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.TripId.eq(tripId)).orderDesc(TripDataDao.Properties.StartTime).build().list();
                        break;
                    // Any sort value other than ASC or DESC lands here, e.g. a sort of 5 behaves
                    // like DEFAULT.
                    default:
                        list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.TripId.eq(tripId)).build().list();
                        break;
                }

                if (listener != null) {
                    // Posting to the main looper makes listener.success run on the UI thread after
                    // the job; with a null listener the query still runs and its result is
                    // dropped.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.success(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询trip
     *
     */
    public void queryAllTripDataByUploadFlag(int flag, int sort, final QueryTripDataListener listener) {
        // Same pattern as queryAllTripDataByTripId, but filters on UploadFlag equal to flag across
        // all users.
        daoSession.startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<TripData> list;
                switch (sort) {
                    case ASC:
                        list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.UploadFlag.eq(flag)).orderAsc(TripDataDao.Properties.StartTime).build().list();
                        break;
                    case DESC:
                        list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.UploadFlag.eq(flag)).orderDesc(TripDataDao.Properties.StartTime).build().list();
                        break;
                    default:
                        list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.UploadFlag.eq(flag)).build().list();
                        break;
                }

                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.success(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询trip
     *
     */
    public void queryAllTripDataByUploadFlag(String userId, int flag, int sort, final QueryTripDataListener listener) {
        // Both conditions passed to where are joined with AND, so only this user's trips with the
        // given upload flag come back.
        daoSession.startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<TripData> list;
                switch (sort) {
                    case ASC:
                        list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.UploadFlag.eq(flag),TripDataDao.Properties.UserId.eq(userId)).orderAsc(TripDataDao.Properties.StartTime).build().list();
                        break;
                    case DESC:
                        list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.UploadFlag.eq(flag),TripDataDao.Properties.UserId.eq(userId)).orderDesc(TripDataDao.Properties.StartTime).build().list();
                        break;
                    default:
                        list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.UploadFlag.eq(flag),TripDataDao.Properties.UserId.eq(userId)).build().list();
                        break;
                }

                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.success(list);
                        }
                    });
                }
            }
        });
    }



    /**
     * 查询trip
     *
     */
    public List<TripData> queryAllTripDataByUserId(String userId, int sort) {
        // Synchronous form on the caller's thread; the list from greenDAO is returned directly, so
        // a user with no trips gets an empty list rather than null.
        List<TripData> list;
        switch (sort) {
            case ASC:
                list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.UserId.eq(userId)).orderAsc(TripDataDao.Properties.StartTime).build().list();
                break;
            case DESC:
                list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.UserId.eq(userId)).orderDesc(TripDataDao.Properties.StartTime).build().list();
                break;
            default:
                list = daoSession.getTripDataDao().queryBuilder().where(TripDataDao.Properties.UserId.eq(userId)).build().list();
                break;
        }
        return list;
    }

    /**
     * 查询LatLngMsg
     *
     */
    public void queryLastLatLngMsgByTripId(String tripId, final QueryLatLngMsgListener.SimpleQueryLatLngMsgListener listener) {
        daoSession.startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {

                // Loads every point of the trip just to pick one; the last row is chosen later, on
                // the main thread, inside the posted runnable.
                final List<LatLngMsg> list = daoSession.getLatLngMsgDao().queryBuilder().where(LatLngMsgDao.Properties.TripId.eq(tripId)).build().list();

                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // There is no ORDER BY, so the chosen point is the final row as
                            // returned; an empty result passes null to the listener.
                            LatLngMsg latLngMsg = null;
                            if (list != null && !list.isEmpty())
                                latLngMsg = list.get(list.size() - 1);
                            listener.success(latLngMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询LatLngMsg
     *
     */
    public void queryLastLatLngMsg(final QueryLatLngMsgListener.SimpleQueryLatLngMsgListener listener) {
        daoSession.startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {

                // No filter: all points of all trips are loaded and the last returned row is
                // passed on.
                final List<LatLngMsg> list = daoSession.getLatLngMsgDao().queryBuilder().build().list();

                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LatLngMsg latLngMsg = null;
                            if (list != null && !list.isEmpty())
                                latLngMsg = list.get(list.size() - 1);
                            listener.success(latLngMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询LatLngMsg
     *
     */
    public LatLngMsg queryLastLatLngMsg(String tripId) {
        // Unlike the async variants, this orders by Time descending, so the first element is the
        // latest point of the trip.
        List<LatLngMsg> list = daoSession.getLatLngMsgDao().queryBuilder().where(LatLngMsgDao.Properties.TripId.eq(tripId)).orderDesc(LatLngMsgDao.Properties.Time).build().list();
        if (list != null && !list.isEmpty())
            return list.get(0);
        return null;
    }

    /**
     * 查询LatLngMsg
     *
     */
    public void queryAllLatLngMsgByTripId(String tripId, final QueryLatLngMsgListener.SimpleQueryLatLngMsgListener listener) {
        daoSession.startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // The timing covers only the query and is logged under the DB tag before the
                // result is posted.
                long start = System.currentTimeMillis();
                final List<LatLngMsg> list = daoSession.getLatLngMsgDao().queryBuilder().where(LatLngMsgDao.Properties.TripId.eq(tripId)).build().list();
                Logger.log("DB", "queryAllLatLngMsgByTripId SPED: " + (System.currentTimeMillis() - start));
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.success(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * get list of measurements by trip id
     *
     */
    public List<SmoothDriveMeasurement> getMeasurementsForTrip(String tripId) {
        // Sorted by Timestamp ascending, so measurements come back in the order they were
        // recorded.
        List<SmoothDriveMeasurement> list = daoSession.getSmoothDriveMeasurementDao().queryBuilder().where(SmoothDriveMeasurementDao.Properties.TripId.eq(tripId)).orderAsc(SmoothDriveMeasurementDao.Properties.Timestamp).build().list();
        return list;
    }

    /**
     * get last measurement record
     *
     */
    public SmoothDriveMeasurement getLastMeasurementsForTrip(String tripId) {
        long start = System.currentTimeMillis();
        // Loads all of the trip's measurements newest first, keeps only the first, and logs how
        // long the query took.
        List<SmoothDriveMeasurement> list = daoSession.getSmoothDriveMeasurementDao().queryBuilder().where(SmoothDriveMeasurementDao.Properties.TripId.eq(tripId)).orderDesc(SmoothDriveMeasurementDao.Properties.Timestamp).build().list();
        Logger.log("DB", "getLastMeasurementsForTrip SPED: " + (System.currentTimeMillis() - start) + " ms");
        if (list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * Get smooth drive statistic for trip
     *
     */
    public TripStatistic getStatisticsForTrip(String tripId) {
        // unique() gives null when no row matches and throws when more than one does, so this
        // expects at most one statistic per TripId.
        TripStatistic tripStatistic = daoSession.getTripStatisticDao().queryBuilder().where(TripStatisticDao.Properties.TripId.eq(tripId)).build().unique();
        return tripStatistic;
    }

    public Vehicle getVehicleByVin(String vin) {
        // Same unique() rule: at most one vehicle per VIN, null when absent.
        Vehicle vehicle = daoSession.getVehicleDao().queryBuilder().where(VehicleDao.Properties.Vin.eq(vin)).build().unique();
        return vehicle;
    }

    public VehicleDataUpload getVehicleUploadListByVin(String vin, int uploadFlag) {
        // Matches the VIN and this exact upload flag; unique() again expects at most one such row.
        VehicleDataUpload vehicleDataUpload = daoSession.getVehicleDataUploadDao().queryBuilder()
                .where(VehicleDataUploadDao.Properties.Vin.eq(vin), VehicleDataUploadDao.Properties.UploadFlag.eq(uploadFlag)).build().unique();
        return vehicleDataUpload;
    }

    public List<VehicleDataUpload> getVehicleUploadListByUserId(String user_id, int uploadFlag) {
        // The flag condition is notEq, so the user's records whose upload flag differs from the
        // argument are returned, e.g. passing 1 returns rows with flag 0, 2 or any other value.
        List<VehicleDataUpload> mVehicleDataUpload = daoSession.getVehicleDataUploadDao().queryBuilder()
                .where(VehicleDataUploadDao.Properties.Userid.eq(user_id), VehicleDataUploadDao.Properties.UploadFlag.notEq(uploadFlag)).build().list();
        return mVehicleDataUpload;
    }


    public LastPark getLastParkByUserId(String userId, int flag) {
        // Matches the user with any upload flag except flag; unique() throws if more than one
        // parking record qualifies.
        LastPark lastPark = daoSession.getLastParkDao().queryBuilder()
                .where(LastParkDao.Properties.UserId.eq(userId), LastParkDao.Properties.UploadFlag.notEq(flag)).build().unique();
        return lastPark;
    }

    public LastPark getLastParkByUserId(String userId) {
        // No flag filter here, so any parking record of the user counts, and more than one makes
        // unique() throw.
        LastPark lastPark = daoSession.getLastParkDao().queryBuilder()
                .where(LastParkDao.Properties.UserId.eq(userId)).build().unique();
        return lastPark;
    }

}
