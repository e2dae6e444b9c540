/*
 * Loads the monthly ranking data from the network on an IO thread and delivers it on the main
 * thread through a DataCallback. A good response is completed by fillDefaults, passed to
 * onSuccess, then saved as JSON in CacheStore under the month key. A null response or a request
 * error falls back to that cache instead. Each emission or error ends in one callback call, either
 * onSuccess or onError.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.ui.li.windcloudlist.CacheStore;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindCloudTypes;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SessionStore;

public class WindCloudLoader implements WindCloudModel {

    private io.reactivex.Observable<WindAndCloudData> request;
    private WindAndCloudData cachedData;
    /**
     * Start time of the latest request, used only to log elapsed milliseconds.
     */
    private long requestTime;

    @Override
    public void loadData(WindCloudTypes.DataCallback callback) {
        requestTime = System.currentTimeMillis();
        request = RetrofitClient.getInstance().createService(ServiceApi.class).getDriveTopBillboard(3);
        // Work runs on the IO scheduler and results are observed on the Android main thread, so
        // the callback may touch views directly.
        request.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // A response without a data body is handled like a failure and served from
                    // cache.
                    if (data == null || data.data == null) {
                        if (callback != null) {
                            // loadCache reports through the callback: the cached data, null, or
                            // onError.
                            loadCache(callback);
                            com.torberel.sc.avacar.ui.log.Logger.info("风云榜数据请求-月-失败-耗时" + (System.currentTimeMillis() - requestTime));
                        }
                    } else {
                        // Defaults are filled before the callback and before caching, so the saved
                        // JSON already holds the tagged list items and any placeholder user.
                        fillDefaults(data);
                        if (callback != null) {
                            callback.onSuccess(data);
                            com.torberel.sc.avacar.ui.log.Logger.info("风云榜数据请求-月-成功-耗时" + (System.currentTimeMillis() - requestTime));
                        }
                        // Caching runs after the callback; a serialization or storage failure is
                        // only logged and does not change the result already delivered.
                        try {
                            String json = new Gson().toJson(data);
                            CacheStore.putCache(CacheStore.monthKey, json);
                        } catch (Exception e) {
                            Logger.log("风云榜缓存数据", "缓存失败");
                        }
                    }
                }, throwable -> {
                    if (callback != null) {
                        loadCache(callback);
                        com.torberel.sc.avacar.ui.log.Logger.info("风云榜数据请求-月-错误-耗时" + (System.currentTimeMillis() - requestTime));
                    }
                });
    }

    /**
     * 风云榜请求数据失败读取缓存数据
     */
    private void loadCache(WindCloudTypes.DataCallback callback) {
        // A missing or empty cache gives onSuccess(null); unparsable JSON gives onError; otherwise
        // the parsed data goes to onSuccess.
        String json = CacheStore.getCache(CacheStore.monthKey);
        if (!TextUtils.isEmpty(json)) {
            try {
                cachedData = new Gson().fromJson(json, WindAndCloudData.class);
                if (cachedData != null && cachedData.data != null) {
                    // The saved user is dropped so fillDefaults replaces it with a placeholder
                    // whose ranks are "-1", later shown as "--"; cached lists thus carry no
                    // personal rank.
                    cachedData.data.user = null;
                }
                fillDefaults(cachedData);
                if (callback != null) {
                    callback.onSuccess(cachedData);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(new Throwable("no data no cache"));
                }
            }
        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Ensures a user object exists, then tags each billboard item with its list kind (1 mileage, 2
     * drive time, 3 score) and copies the user's three rank strings onto it.
     */
    private void fillDefaults(WindAndCloudData data) {
        if (data == null || data.data == null) return;

        if (data.data.user == null) {
            data.data.user = new WindAndCloudData.DataBean.UserBean();
            data.data.user.rankMileage = "-1";
            data.data.user.rankDriveTime = "-1";
            data.data.user.rankScore = "-1";
            data.data.user.totalDriveTime = 0F;
            data.data.user.totalMileage = 0F;
            data.data.user.driveScore = 0;
            data.data.user.userIcon = SessionStore.getUserIcon();
            data.data.user.nickname = SessionStore.getNickname();
            data.data.user.type = 3;
        }

        // 填充列表类型和排名信息
        try {
            // Each list has its own try block, so a missing list throws only inside its block and
            // the other lists are still tagged.
            for (WindAndCloudData.DataBean.Bean bean : data.data.mileageBillboard) {
                bean.rgType = 1;
                bean.selfRankDriveTime = data.data.user.rankDriveTime;
                bean.selfRankMileage = data.data.user.rankMileage;
                bean.selfRankScore = data.data.user.rankScore;
            }
        } catch (Exception ignored) {}

        try {
            for (WindAndCloudData.DataBean.Bean bean : data.data.timeBillboard) {
                bean.rgType = 2;
                bean.selfRankDriveTime = data.data.user.rankDriveTime;
                bean.selfRankMileage = data.data.user.rankMileage;
                bean.selfRankScore = data.data.user.rankScore;
            }
        } catch (Exception ignored) {}

        try {
            for (WindAndCloudData.DataBean.Bean bean : data.data.scoreBillboard) {
                bean.rgType = 3;
                bean.selfRankDriveTime = data.data.user.rankDriveTime;
                bean.selfRankMileage = data.data.user.rankMileage;
                bean.selfRankScore = data.data.user.rankScore;
            }
        } catch (Exception ignored) {}
    }
}
