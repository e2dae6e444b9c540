/*
 * A repository that fetches the ranking response with Retrofit and RxJava, running the request on
 * the IO scheduler and delivering results on the Android main thread. A response with data is
 * normalized, passed to onSuccess and then saved as JSON in CacheStore. A null body or a request
 * error falls back to that cache, with the cached user dropped. With no cache, onSuccess receives
 * null. normalizeData guarantees a user object and stamps every board row with its board type and
 * the user's three ranks.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.ranking;

import android.text.TextUtils;

import io.reactivex.Observable;

import com.google.gson.Gson;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.ui.log.Logger;
import com.torberel.sc.avacar.ui.li.windcloudlist.CacheStore;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindCloudTypes;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;
import com.torberel.sc.avacar.util.SessionStore;

/**
 * 风云榜数据仓库
 */

public class WindCloudRepository implements WindCloudDataSource {

    private Observable<WindAndCloudData> request;
    private WindAndCloudData cachedData;
    /**
     * Set at the start of each load and used only to log the elapsed milliseconds.
     */
    private long requestStartTime;

    @Override
    public void loadData(WindCloudTypes.DataCallback callback) {
        requestStartTime = System.currentTimeMillis();
        request = RetrofitClient.getInstance().createService(ServiceApi.class)
                .getDriveTopBillboard(1);
        request
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data != null && data.data != null) {
                        // Normalizing before the callback lets the presenter rely on a non-null
                        // user and on the self-rank fields of each row.
                        normalizeData(data);
                        if (callback != null) {
                            callback.onSuccess(data);
                            Logger.error("风云榜数据请求-日-成功-耗时" + (System.currentTimeMillis() - requestStartTime));
                        }
                        // The cache is written after the callback, so a serialization failure is
                        // only printed and does not change what is shown. The saved JSON includes
                        // the normalized user, which loadCache discards.
                        try {
                            String json = new Gson().toJson(data);
                            CacheStore.putCache(CacheStore.dayKey, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (callback != null) {
                        // A response without data is handled the same way as a request error.
                        loadCache(callback);
                        Logger.error("风云榜数据请求-日-失败-耗时" + (System.currentTimeMillis() - requestStartTime));
                    }
                }, e -> {
                    if (callback != null) {
                        loadCache(callback);
                        Logger.error("风云榜数据请求-日-错误-耗时" + (System.currentTimeMillis() - requestStartTime));
                    }
                });
    }

    private void loadCache(WindCloudTypes.DataCallback callback) {
        String json = CacheStore.getCache(CacheStore.dayKey);
        if (!TextUtils.isEmpty(json)) {
            try {
                cachedData = new Gson().fromJson(json, WindAndCloudData.class);
                if (cachedData != null && cachedData.data != null) {
                    // The cached personal entry is dropped, so normalizeData puts in the "-1"
                    // placeholder and the header shows "--" rather than stale ranks.
                    cachedData.data.user = null;
                }
                normalizeData(cachedData);
                if (callback != null) {
                    callback.onSuccess(cachedData);
                }
            } catch (Exception e) {
                if (callback != null) {
                    // A parse failure reaches the presenter as onError, which redraws from any
                    // earlier response it still holds.
                    callback.onError(new Throwable("no data no cache"));
                }
            }
        } else {
            if (callback != null) {
                // With no cache, null is reported as success; the presenter stores null and shows
                // the empty state.
                callback.onSuccess((WindAndCloudData) null);
            }
        }
    }

    private void normalizeData(WindAndCloudData data) {
        if (data == null || data.data == null) {
            return;
        }
        if (data.data.user == null) {
            // The placeholder ranks use "-1", which buildSummary shows as "--". Totals start at
            // zero, and the icon and nickname come from SessionStore.
            data.data.user = new WindAndCloudData.DataBean.UserBean();
            data.data.user.rankMileage = "-1";
            data.data.user.rankDriveTime = "-1";
            data.data.user.rankScore = "-1";
            data.data.user.totalDriveTime = 0F;
            data.data.user.totalMileage = 0F;
            data.data.user.driveScore = 0;
            data.data.user.userIcon = SessionStore.getUserIcon();
            data.data.user.nickname = SessionStore.getNickname();
            data.data.user.type = 1;
        }
        // Each board has its own try, because a for-each over a null list throws
        // NullPointerException; that skips only the board concerned.
        try {
            for (WindAndCloudData.DataBean.Bean bean : data.data.mileageBillboard) {
                // The rgType values 1, 2 and 3 match those the presenter stamps on the user for
                // the same boards.
                bean.rgType = 1;
                bean.selfRankDriveTime = data.data.user.rankDriveTime;
                bean.selfRankMileage = data.data.user.rankMileage;
                bean.selfRankScore = data.data.user.rankScore;
            }
        } catch (Exception e) {
        }
        try {
            for (WindAndCloudData.DataBean.Bean bean : data.data.timeBillboard) {
                bean.rgType = 2;
                bean.selfRankDriveTime = data.data.user.rankDriveTime;
                bean.selfRankMileage = data.data.user.rankMileage;
                bean.selfRankScore = data.data.user.rankScore;
            }
        } catch (Exception e) {
        }
        try {
            for (WindAndCloudData.DataBean.Bean bean : data.data.scoreBillboard) {
                bean.rgType = 3;
                bean.selfRankDriveTime = data.data.user.rankDriveTime;
                bean.selfRankMileage = data.data.user.rankMileage;
                bean.selfRankScore = data.data.user.rankScore;
            }
        } catch (Exception e) {
        }
    }
}
