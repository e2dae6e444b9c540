/*
 * Maps a vehicle VIN to a display model name, a car image and a platform label. resolveCarModel
 * answers from the SessionStore cache when it has an entry. Otherwise it asks the server over
 * RxJava when on Wi-Fi, and uses a local table keyed on the two VIN characters at index 6 and 7
 * when offline, when the request fails or when the reply has no name. getCarImage and getPlatform
 * read the same two-character key, and isNotMqbOrMlb builds on getPlatform.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.text.TextUtils;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.bean.Vins;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.req.ReqCarMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CarModelHelper {

    /**
     * A cached entry is answered synchronously on the caller's thread, while the network path
     * answers later on the main thread, so callers must not assume the callback has run when this
     * returns.
     */
    public static void resolveCarModel(String vin, ModelCallback callback) {
        Vins.VinModelName vinModelName = SessionStore.getVinModelName(vin);
        if (vinModelName == null) {
            // Only Wi-Fi triggers the request. On other networks the local table is used and
            // nothing is cached, so a later call on Wi-Fi still queries the server.
            if (NetworkUtil.getInstance().isWifi(MyApplication.getAppContext())) {
                fetchCarModel(vin, callback);
            } else {
                applyFallbackModel(vin, callback);
            }
        } else {
            if (callback != null) {
                callback.onModelResolved(vinModelName.modelName, vinModelName.modelCode);
            }
        }
    }

    /**
     * Starts from the unknown-model string and an empty code, and looks up only a VIN longer than
     * 8 characters, so an 8-character VIN keeps both defaults. The code handed to the callback is
     * the raw key: a VIN with "5N" at index 6 and 7 yields the tuguan string and code "5N", and an
     * unlisted key keeps the unknown name but still passes the key.
     */
    private static void applyFallbackModel(String vin, ModelCallback callback) {
        String model = MyApplication.instance.getString(R.string.unknow_carmode);
        String vinsub = "";
        Context context = MyApplication.instance;
        if (vin.length() > 8) {
            vinsub = vin.substring(6, 8);
            switch (vinsub) {
                case "BM":
                    model = context.getString(R.string.lingdu);
                    break;
                case "0R":
                    model = context.getString(R.string.new_tuan_L);
                    break;
                case "5N":
                    model = context.getString(R.string.tuguan);
                    break;
                case "0T":
                    model = context.getString(R.string.new_tuguan_l);
                    break;
                case "18":
                case "0C":
                    model = context.getString(R.string.langyi);
                    break;
                case "3E":
                    model = context.getString(R.string.huiang);
                    break;
                case "NG":
                    model = context.getString(R.string.sikeda);
                    break;
                case "9F":
                    model = context.getString(R.string.pasate);
                    break;
                case "A4":
                    model = context.getString(R.string.new_pasate);
                    break;
                case "5L":
                    model = context.getString(R.string.sikeda);
                    break;
                case "CA":
                    model = context.getString(R.string.tuang);
                    break;
                case "1Z":
                    model = context.getString(R.string.sikeda);
                    break;
                case "5E":
                    model = context.getString(R.string.sikeda);
                    break;
                case "NP":
                    model = context.getString(R.string.sikeda);
                    break;
                case "5X":
                    model = context.getString(R.string.gol);
                    break;
                case "0F":
                case "0G":
                    model = context.getString(R.string.sikeda);
                    break;
                case "33":
                    model = context.getString(R.string.sangtana);
                    break;
                case "BR":
                    model = context.getString(R.string.new_sangtana);
                    break;
                case "6R":
                case "9J":
                    model = context.getString(R.string.polo);
                    break;
                case "1T":
                    model = context.getString(R.string.tuan);
                    break;
                case "3T":
                case "55":
                    model = context.getString(R.string.sikeda);
                    break;
            }
        }
        if (null != callback) {
            callback.onModelResolved(model, vinsub);
        }
    }

    /**
     * The request runs on the IO scheduler and both consumers run on the main thread. A reply
     * counts only if it reports success, carries data and has a non-empty vehicleName; any other
     * reply, and any error, goes to the local table.
     */
    private static void fetchCarModel(String vin, ModelCallback callback) {
        RetrofitClient.getInstance().createService(ServiceApi.class).getCarModel(vin).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ReqCarMode>() {
            @Override
            public void accept(ReqCarMode carModelGot) {
                if (carModelGot.isSuccess() && carModelGot.data != null && !TextUtils.isEmpty(carModelGot.data.vehicleName)) {
                    if (null != callback) {
                        // The callback fires before the cache write, and the write sits inside the
                        // null check, so with no callback SessionStore is left untouched and the
                        // next resolve asks the server again.
                        callback.onModelResolved(carModelGot.data.vehicleName, carModelGot.data.vehicleModel);
                        SessionStore.saveVinModel(vin, carModelGot.data.vehicleName, carModelGot.data.vehicleModel);
                    }
                } else {
                    applyFallbackModel(vin, callback);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                applyFallbackModel(vin, callback);
            }
        });

    }

    public interface ModelCallback {
        void onModelResolved(String modelName, String modelCode);
    }

    /**
     * Uses the fallback's key but accepts a VIN of exactly 8 characters. Keys without an image,
     * such as "0C" or "9F", and shorter VINs get the default car image.
     */
    public static int getCarImage(String vin) {
        int carImg_id = R.mipmap.avacar_car_default;
        if (vin.length() >= 8)
            switch (vin.substring(6, 8)) {
                case "BM":
                    carImg_id = R.mipmap.avacar_car_lamando;
                    break;
                case "0R":
                    carImg_id = R.mipmap.avacar_car_newtouranl;
                    break;
                case "5N":
                    carImg_id = R.mipmap.avacar_car_tiguan;
                    break;
                case "0T":
                    carImg_id = R.mipmap.avacar_car_tiguanl;
                    break;
                case "18":
                    carImg_id = R.mipmap.avacar_car_lavida;
                    break;
                case "3E":
                    carImg_id = R.mipmap.avacar_car_phideon;
                    break;
                case "A4":
                    carImg_id = R.mipmap.avacar_car_newpassat;
                    break;
                case "CA":
                    carImg_id = R.mipmap.avacar_car_teramont;
                    break;
                case "BR":
                    carImg_id = R.mipmap.avacar_car_newsantana;
                    break;
                case "6R":
                    carImg_id = R.mipmap.avacar_car_polo;
                    break;
            }
        return carImg_id;
    }

    /**
     * A VIN shorter than 8 characters returns an empty string, and any unlisted key returns "MQB"
     * through the default branch; for example, "18" gives "PQ25" and "XY" gives "MQB".
     */
    public static String getPlatform(String vin) {
        String platform = "";
        if (vin.length() >= 8)
            switch (vin.substring(6, 8)) {
                case "BM":
                    platform = "MQB";
                    break;
                case "0R":
                    platform = "MQB";
                    break;
                case "5N":
                    platform = "MQB";
                    break;
                case "0T":
                    platform = "MQB";
                    break;
                case "18":
                    platform = "PQ25";
                    break;
                case "0C":
                    platform = "MQB";
                    break;
                case "3E":
                    platform = "MLB";
                    break;
                case "A4":
                    platform = "PQ35";
                    break;
                case "CA":
                    platform = "MQB";
                    break;
                case "BR":
                    platform = "PQ25";
                    break;
                case "6R":
                    platform = "PQ25";
                    break;
                default:
                    platform = "MQB";
                    break;

            }
        return platform;
    }

    /**
     * True for the PQ25 and PQ35 keys, and also for a VIN shorter than 8 characters, whose empty
     * platform matches neither; "A4" gives true, "3E" gives false.
     */
    public static boolean isNotMqbOrMlb(String vin) {
        String platform = getPlatform(vin);
        return !"MQB".equalsIgnoreCase(platform) && !"MLB".equalsIgnoreCase(platform);
    }

}
