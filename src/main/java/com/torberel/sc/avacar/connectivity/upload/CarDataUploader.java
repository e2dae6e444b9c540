/*
 * Keeps a snapshot of vehicle maintenance values for each trip and sends stored snapshots to the
 * server. recordTrip copies fuel, odometer, voltage and service values from the saved Vehicle into
 * a VehicleDataUpload. It saves the row once the trip's location points have given a maximum speed
 * and an end time. startUpload starts a single UploadLoop thread, guarded by the uploading flag.
 * The loop queries rows for the current user and posts each one to the main thread. There,
 * sendUpload clamps negative service values, builds JSON, encrypts it and sends it through
 * Retrofit, setting the row's upload flag to 1 when the server reports success.
 */
package com.torberel.sc.avacar.connectivity.upload;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.connectivity.helper.VehicleMaintenanceData;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.trip.UploadCarDataReq;
import com.torberel.sc.avacar.table.greendao.listener.QueryLatLngMsgListener;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.model.VehicleDataUpload;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.util.AesEncryptor;
import com.torberel.sc.avacar.util.MainThreadUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * These are the params which will be uploaded
 * (fuel, odometer, vol, service time, service mileage)
 */

public class CarDataUploader {
    private final String logTag = "UPLOAD_CARDATA";
    public static CarDataUploader instance = new CarDataUploader();

    private long lastStartTime = 0;
    /**
     * Volatile because the loop thread clears it and callers of startUpload read it; it stays true
     * from startUpload until the loop stops.
     */
    private volatile boolean uploading = false;
    /**
     * Checked after each networked pass's sleep; when true, the loop ends after that pass.
     */
    private boolean stopRequested = false;

    private UploadLoop uploadThread;

    /**
     * The loop's empty check holds the same lock, so a call either finds the flag still true
     * before the loop queries again, or finds it false and starts a new thread.
     */
    public synchronized void startUpload() {
        Logger.debug(logTag, "uploadObdData called!");

        //check if we're already running and abort if we are
        long curTime = System.currentTimeMillis();
        Logger.debug(logTag, "startTime： " + lastStartTime + " curTime: " + curTime);
        // A running loop will pick up new rows on its next query, so a second thread is not
        // started.
        if(uploading == true)
            return;

        uploading = true;
        uploadThread = new UploadLoop();
        uploadThread.start();
    }

    /**
     * Runs on the main thread through posts from the loop; the request runs on the io scheduler
     * and the result arrives on the main thread.
     */
    private void sendUpload(final VehicleDataUpload vehicleDataUpload) {
        try {
            // Negative service values are sent as 0, e.g. a mileage of -250 becomes 0.
            if (vehicleDataUpload.getNextServiceMileage() < 0) vehicleDataUpload.setNextServiceMileage(0);
            if (vehicleDataUpload.getNextServiceTime() < 0) vehicleDataUpload.setNextServiceTime(0);

            String data = buildUploadJson(vehicleDataUpload);
            Logger.debug("UPLOAD_CAR_DATA", "data: " + data);
            AesEncryptor encryptor = new AesEncryptor();
            // If encryption throws, the catch below only logs it and the row keeps its flag.
            String enData = encryptor.encrypt(data);

            RetrofitClient
                    .getInstance()
                    .createService(ServiceApi.class)
                    .uploadMaintainData(new UploadCarDataReq(enData))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(respUploadTrip -> {
                        Logger.debug("UPLOAD_CAR_DATA", "toUploadTrip respUploadTrip: " + respUploadTrip.isSuccess() + " " + respUploadTrip.getErrorDesc());
                        if (respUploadTrip.isSuccess()) {
                            // The same object is marked and saved, so the stored row records the
                            // successful send.
                            vehicleDataUpload.setUploadFlag(1);
                            MyDBUtil.getInstance().insertOrReplace(vehicleDataUpload);
                        } else {
                            // On a server-reported error the row is not changed.
                            ResponseErrorHandler.handleErrorCode(respUploadTrip.getErrorCode());
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        Logger.debug("UPLOAD_CAR_DATA", "UPLOAD_CAR_DATA_ERROR: " + throwable);
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("UPLOAD_CAR_DATA", "encrypt UPLOAD_CAR_DATA_ERROR: " + e);
        }
    }

    /**
     * 根据行程构造待上传的车辆数据并保存
     */
    public void recordTrip(final String tripId, String vin) {
        // If no vehicle matches the VIN, nothing is saved; otherwise the row is saved only inside
        // the location query's success callback.
        final VehicleDataUpload vehicleDataUpload = new VehicleDataUpload();

        //Get original data from vehicle table
        Vehicle vehicle = MyDBUtil.getInstance().getVehicleByVin(vin);
        if (vehicle != null) {
            vehicleDataUpload.setTripId(tripId);
            vehicleDataUpload.setUserid(SessionStore.getUserId());
            vehicleDataUpload.setVin(vin);
            vehicleDataUpload.setFuelValue(vehicle.getFuelValue());
            vehicleDataUpload.setNextServiceTime(vehicle.getNextServiceTime());
            vehicleDataUpload.setNextServiceMileage(vehicle.getNextServiceMileage());
            vehicleDataUpload.setOdometer(vehicle.getOdometer());
            vehicleDataUpload.setVoltage(vehicle.getVoltage());

            //Query Location, then get MaxSpeed and set EndTime
            MyDBUtil.getInstance().queryAllLatLngMsgByTripId(tripId, new QueryLatLngMsgListener.SimpleQueryLatLngMsgListener() {
                @Override
                public void success(List<LatLngMsg> list) {
                    super.success(list);
                    // Starts at 0, so a trip with no points, or with no positive speeds, records
                    // 0; speeds 12.5, 40.0, 33.1 give 40.0.
                    double max = 0.0;
                    for (int i = 0; i < list.size(); i++) {
                        double speed = list.get(i).getSpeed();
                        if (speed > max) {
                            max = speed;
                        }
                    }
                    vehicleDataUpload.setMaxSpeed(max);
                    // End time is when the callback runs, not the time of the last point.
                    vehicleDataUpload.setEndTime(System.currentTimeMillis());
                    MyDBUtil.getInstance().insertOrReplace(vehicleDataUpload);
                }
            });
        }
    }

    /**
     * Fields equal to INVALID_VALUE are left out, except nextServiceTime, which is then sent as an
     * empty string; if a JSONException is thrown, the empty string is returned.
     */
    private String buildUploadJson(VehicleDataUpload vehicleDataUpload) {
        JSONObject sendDataTemp = new JSONObject();
        String data = "";
        try {
            if (vehicleDataUpload.getFuelValue() != VehicleMaintenanceData.INVALID_VALUE) {
                sendDataTemp.put("fuelLiters", Utils2.roundDouble(vehicleDataUpload.getFuelValue(), 1));
            }

            if (vehicleDataUpload.getOdometer() != VehicleMaintenanceData.INVALID_VALUE) {
                sendDataTemp.put("odometer", vehicleDataUpload.getOdometer());
            }

            if (vehicleDataUpload.getVoltage() != VehicleMaintenanceData.INVALID_VALUE) {
                sendDataTemp.put("batteryVoltage", Utils2.roundDouble(vehicleDataUpload.getVoltage(), 1));
            }

            if (vehicleDataUpload.getNextServiceMileage() != VehicleMaintenanceData.INVALID_VALUE) {
                sendDataTemp.put("nextServiceMilage", Utils2.roundDouble(vehicleDataUpload.getNextServiceMileage(), 1));
            }

            if (vehicleDataUpload.getNextServiceTime() != VehicleMaintenanceData.INVALID_VALUE) {
                // Narrowed to int before it is put in the JSON.
                sendDataTemp.put("nextServiceTime", (int) vehicleDataUpload.getNextServiceTime());
                com.torberel.sc.avacar.ui.log.Logger.info("上传车辆信息getNextServiceTime："+(int)vehicleDataUpload.getNextServiceTime());
            } else {
                sendDataTemp.put("nextServiceTime", "");
                com.torberel.sc.avacar.ui.log.Logger.info("上传车辆信息getNextServiceTime：空字符串");
            }
            // vin and vehicleSpeed are always included; vehicleSpeed is the trip's maximum speed
            // set by recordTrip.
            sendDataTemp.put("vin",vehicleDataUpload.getVin());
            sendDataTemp.put("vehicleSpeed", vehicleDataUpload.getMaxSpeed());

            data = sendDataTemp.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Each pass that has network reads the current user's pending rows and posts each one to
     * MainThreadUtil. It then sleeps 60 s and repeats. The loop ends when the list is empty or
     * stopRequested is set. Without network it checks again every 10 s. A row whose response has
     * not yet arrived is posted again on the next pass.
     */
    class UploadLoop extends Thread {
        @Override
        public void run() {
            // Both loops test the same flag, so they end together once the flag is cleared.
            while (true == uploading) {
                while (true == uploading) {
                    if (NetworkUtil.getInstance().isNetworkAvailable(MyApplication.instance)) {
                        final List<VehicleDataUpload> uploads;
                        // Same lock as startUpload, so clearing the flag on an empty list cannot
                        // race a start call.
                        synchronized (CarDataUploader.this) {
                            uploads = MyDBUtil.getInstance().getVehicleUploadListByUserId(SessionStore.getUserId(), 1);
                            //if nothing is left to upload, should stop upload thread
                            if (uploads.isEmpty()) {
                                uploading = false;
                                break;
                            }
                        }

                        for (int i = 0; i < uploads.size(); i++) {
                            final int index;
                            // Copied into a final local so each posted Runnable sends its own row
                            // from the captured list, even after the loop has moved on.
                            index = i;
                            MainThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendUpload(uploads.get(index));
                                }
                            });
                        }

                        try {
                            //At this time, this also provides a ability that when the upload table update, the thread can update the upload list
                            Thread.sleep(60 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        //导致结束的停止标志
                        if(stopRequested) {
                            uploading = false;
                        }
                    } else {
                        try {
                            // Without network no query is made and the flag stays true, so
                            // startUpload calls are ignored while waiting.
                            Thread.sleep(10 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
