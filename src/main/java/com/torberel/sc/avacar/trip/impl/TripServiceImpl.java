/*
 * Serves trip data from two sources: the local database through MyDBUtil for listing and deleting
 * stored trips, and the remote TripApi and ServiceApi through Retrofit and RxJava for queries and
 * remote deletion. Remote calls run on the io scheduler and report on the Android main thread.
 * Query results split on isSuccess into a typed loaded callback or the inherited onResult, and
 * thrown errors go to onError. Remote deletion instead reduces every outcome to a boolean. Local
 * and remote deletion are separate calls, so removing a trip in both places needs both.
 */
package com.torberel.sc.avacar.trip.impl;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.api.TripApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.netentity.RespQueryOneTrip;
import com.torberel.sc.avacar.net.entity.resp.RespQueryTripsPages;
import com.torberel.sc.avacar.trip.TripDetailCallback;
import com.torberel.sc.avacar.trip.TripListCallback;
import com.torberel.sc.avacar.trip.TripService;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.util.SessionStore;

import java.util.List;

public class TripServiceImpl implements TripService {

    @Override
    public List<TripData> getAllTrips() {
        // Runs synchronously on the caller's thread and scopes the query to the user id currently
        // held in SessionStore, not to a parameter.
        return MyDBUtil.getInstance().queryAllTripDataByUserId(SessionStore.getUserId(), 1);
    }

    @Override
    public void queryTrips(String startTime, String startName, String destName, String userId,
                           final TripListCallback callBack) {
        // All four filters go straight to getTripCatalog. The request starts on subscribe and runs
        // on the io scheduler, and both consumers run on the main thread.
        RetrofitClient.getInstance().createService(TripApi.class)
                .getTripCatalog(startTime, startName, destName, userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RespQueryTripsPages>() {
                            @Override
                            public void accept(final RespQueryTripsPages result) {
                                // A response with isSuccess false still counts as an answer, so it
                                // goes to onResult rather than onError.
                                if (result.isSuccess()) {
                                    if (callBack != null) {
                                        callBack.onTripListLoaded(result);
                                    }

                                } else {
                                    if (callBack != null) {
                                        callBack.onResult(result);
                                    }

                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Only exceptions from the request itself land here; a null
                                // callback silently drops them.
                                if (callBack != null) {
                                    callBack.onError(throwable);
                                }
                            }
                        }
                );
    }

    @Override
    public void queryTripList(String startTime, String startName, String destName, String userId,
            final TripListCallback callBack) {
        // Issues the same getTripCatalog request, with the same success, failure and error
        // dispatch, as queryTrips.
        RetrofitClient.getInstance().createService(TripApi.class)
                .getTripCatalog(startTime, startName, destName, userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RespQueryTripsPages>() {
                            @Override
                            public void accept(final RespQueryTripsPages result) {
                                if (result.isSuccess()) {
                                    if (callBack != null) {
                                        callBack.onTripListLoaded(result);
                                    }

                                } else {
                                    if (callBack != null) {
                                        callBack.onResult(result);
                                    }

                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                if (callBack != null) {
                                    callBack.onError(throwable);
                                }
                            }
                        }
                );
    }

    @Override
    public void queryTripDetail(String tripId, final TripDetailCallback callback) {
        // Fetches one trip by tripId with the same threading. Success goes to onTripDetailLoaded
        // and failure responses go to onResult.
        RetrofitClient.getInstance().createService(TripApi.class)
                .getTripDetail(tripId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RespQueryOneTrip>() {
                            @Override
                            public void accept(final RespQueryOneTrip result) {
                                if (result.isSuccess()) {
                                    if (callback != null) {
                                        callback.onTripDetailLoaded(result);
                                    }

                                } else {
                                    if (callback != null) {
                                        callback.onResult(result);
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                if (callback != null) {
                                    callback.onError(throwable);
                                }
                            }
                        }
                );
    }

    @Override
    public void deleteLocalTrip(TripData tripData) {
        // Removes the row from the local database only; the server copy is untouched, see
        // deleteRemoteTrip.
        MyDBUtil.getInstance().deleteTrip(tripData);
    }

    @Override
    public void deleteRemoteTrip(TripData tripData, final TripResultCallback callback) {
        // tripData must be non-null, because its trip id is read while the request is built,
        // before any subscription. Placing subscribeOn after observeOn does not change the
        // threading: the request still runs on the io scheduler and the lambdas run on the main
        // thread.
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .deleteRoute(tripData.getTripId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(result -> {
                    // Success depends only on the data field being exactly the string "true". For
                    // example, "TRUE" or a null data field both yield false.
                    if (result != null && "true".equals(result.getData())) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }, throwable -> {
                    // Errors are folded into a false result, so the caller cannot tell a network
                    // failure from a refused deletion.
                    if (callback != null) {
                        callback.onResult(false);
                    }
                });
    }
}
