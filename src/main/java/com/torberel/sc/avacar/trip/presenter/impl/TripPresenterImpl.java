/*
 * Serves a trip list view by combining trips stored on the device with trips queried from the
 * server through a trip service that the constructor creates. The month loaders read local trips
 * first: they use them alone when there is no network, and as a fallback when the request fails.
 * When the request succeeds, the server result is shown alongside a filtered local list. Most
 * outcomes that reach the view are posted to a Handler, but error and result callbacks often call
 * the view directly. uploadTrip removes the local copy of a trip, and for a trip that has a
 * non-zero upload flag it first does the remote deletion.
 */
package com.torberel.sc.avacar.trip.presenter.impl;

import android.os.Handler;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.trip.TripDetailCallback;
import com.torberel.sc.avacar.trip.TripListCallback;
import com.torberel.sc.avacar.trip.TripService;
import com.torberel.sc.avacar.trip.impl.TripResultCallback;
import com.torberel.sc.avacar.trip.impl.TripServiceImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.netentity.RespQueryOneTrip;
import com.torberel.sc.avacar.net.entity.resp.RespQueryTripsPages;
import com.torberel.sc.avacar.trip.presenter.TripPresenter;
import com.torberel.sc.avacar.table.greendao.listener.QueryTripDataListener;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.ui.mainhome.TripListView;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SessionStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TripPresenterImpl implements TripPresenter {
    /**
     * Used as the log tag for the trip filtering output.
     */
    private final String tag = TripPresenterImpl.class.getSimpleName();

    private TripService model;
    private TripListView view;

    public TripPresenterImpl(TripListView view) {
        this.model = new TripServiceImpl();
        this.view = view;
    }

    @Override
    public void loadTrips(String year, String month) {
        // Read before the network check, so the offline branch and the error callback both use
        // this same snapshot.
        List<TripData> tempTripList = model.getAllTrips();

        if (!NetworkUtil.getInstance().isNetworkAvailable(MyApplication.instance)) {
            new Handler().post(() -> {
                // A null or empty snapshot becomes a new empty list, so the offline view never
                // gets a null list, and the server result is always null here.
                if (tempTripList != null && !tempTripList.isEmpty()) {
                    view.showTripDataPage(tempTripList, null);
                } else {
                    view.showTripDataPage(new ArrayList<>(), null);
                }
            });
        } else {
            // Always asks for the first page of 20, whatever the view has already shown.
            model.queryTrips(year, month, "1", String.valueOf(20), new TripListCallback() {

                @Override
                public void onTripListLoaded(RespQueryTripsPages queryTripResp) {
                    // On success the local list is read again from the database, filtered by the
                    // current user id and the two flag arguments, so the earlier snapshot is not
                    // used here.
                    MyDBUtil.getInstance().queryAllTripDataByUploadFlag(SessionStore.getUserId(), 0, 1, new QueryTripDataListener.SimpleQueryTripDataListener() {
                        @Override
                        public void success(List<TripData> localTripList) {

                            List<TripData> validLocalTripList = new ArrayList<>();
                            if (localTripList != null && localTripList.size() > 0) {
                                for (int i = 0; i < localTripList.size(); i++) {
                                    TripData trip = localTripList.get(i);
                                    long endTime = trip.getEndTime();
                                    long startTime = trip.getStartTime();
                                    Logger.debug(tag, "checkRespData: localTripList: " + (endTime - startTime));
                                    // Drops a trip when either value is too small: a trip with
                                    // duration 5 but mileage 0.4 is skipped, and one with duration
                                    // 0 is skipped whatever its mileage.
                                    if (trip.getTripDuration() < 1 || trip.getTripMileage() < 0.5) {
                                        continue;
                                    }
                                    validLocalTripList.add(trip);
                                }
                            }
                            // The filtered local trips and the server page go to the view
                            // together, and the local list can be empty but never null.
                            new Handler().post(() -> view.showTripDataPage(validLocalTripList, queryTripResp));
                         }
                    });
                }

                @Override
                public void onError(Throwable err) {
                    // The error path hands over the unfiltered snapshot from before the request,
                    // which may be null.
                    new Handler().post(() -> view.showTripError(tempTripList, err));
                }

                @Override
                public void onResult(BaseResp errorInfo) {
                    view.onSuccess(errorInfo);
                }
            });
        }

    }

    @Override
    public void loadMonthlyTrips(String year, String month, String start, String end) {
        // One Calendar is reused for every trip, and setTime replaces its value on each pass.
        Calendar car = Calendar.getInstance();
        List<TripData> tempTripList = model.getAllTrips();
        List<TripData> monthlyList = new ArrayList<>();
        if (tempTripList != null && tempTripList.size() > 0) {
            for (int i = 0; i < tempTripList.size(); i++) {
                // A trip counts toward a month by its end time, not its start time.
                long timestamp = tempTripList.get(i).getEndTime();
                car.setTime(new Date(timestamp));
                String tempYear = String.valueOf(car.get(Calendar.YEAR));
                // Calendar.MONTH counts from zero, so a March end time gives 2 and becomes "3".
                // The caller must pass months without padding, because "03" never matches.
                String tempMonth = String.valueOf(car.get(Calendar.MONTH) + 1);
                if (tempYear.equals(year) && tempMonth.equals(month)) {
                    monthlyList.add(tempTripList.get(i));
                }
            }
        }

        if (!NetworkUtil.getInstance().isNetworkAvailable(MyApplication.instance)) {
            new Handler().post(() -> {
                if (monthlyList != null && !monthlyList.isEmpty()) {
                    // With no network, only the local trips for that month are shown, and no
                    // server call is made.
                    view.showTripData(monthlyList);
                } else {
                    view.showTripData(new ArrayList<>());
                }
            });
        } else {
            // start and end are passed through unchanged in the positions where loadTrips passes
            // "1" and "20".
            model.queryTrips(year, month, start, end, new TripListCallback() {
                @Override
                public void onTripListLoaded(RespQueryTripsPages queryTripResp) {
                    // The server page is appended with a null local list, so local trips are used
                    // only when the request fails.
                    new Handler().post(() -> view.appendTripData(null, queryTripResp));
                }

                @Override
                public void onError(Throwable err) {
                    //本地数据选中要展示的本月数据
                    new Handler().post(() -> view.showTripData(monthlyList));
                }

                @Override
                public void onResult(BaseResp errorInfo) {
                    view.onSuccess(errorInfo);
                }
            });
        }

    }

    @Override
    public void fetchTripPage(String date, String start, String pageSize, String pageIndex) {
        // Every argument is passed through unchanged, and no local data is read or merged on this
        // path.
        model.queryTripList(date, start, pageSize, pageIndex, new TripListCallback() {
            @Override
            public void onTripListLoaded(RespQueryTripsPages queryTripResp) {
                new Handler().post(() -> view.showTripList(queryTripResp));
            }

            @Override
            public void onError(Throwable err) {
                // Called directly, without a Handler post, unlike the loaded result.
                view.onFailure(err);
            }

            @Override
            public void onResult(BaseResp errorInfo) {
                view.onSuccess(errorInfo);
            }
        });
    }

    @Override
    public void loadTripDetail(String uuid) {
        // The uuid goes to the service as given, with no check for null or empty.
        model.queryTripDetail(uuid, new TripDetailCallback() {
            @Override
            public void onTripDetailLoaded(RespQueryOneTrip tripDetailResp) {
                new Handler().post(() -> view.showTripDetail(tripDetailResp));
            }

            @Override
            public void onError(Throwable err) {
                view.onFailure(err);
            }

            @Override
            public void onResult(BaseResp errorInfo) {
                view.onSuccess(errorInfo);
            }
        });
    }

    @Override
    public void uploadTrip(TripData trip, TripResultCallback callback) {
        // Trips with upload flag 0 only exist locally; others are removed remotely first
        if (trip.getUploadFlag() == 0) {
            // The local trip is deleted at once and success is reported without any network call.
            model.deleteLocalTrip(trip);
            // The callback may be null, and each place that reports a result checks for it.
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            model.deleteRemoteTrip(trip, new TripResultCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        // The local copy is deleted only after the remote deletion reports
                        // success, so a failure keeps the trip on the device and returns false.
                        model.deleteLocalTrip(trip);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            });
        }
    }
}
