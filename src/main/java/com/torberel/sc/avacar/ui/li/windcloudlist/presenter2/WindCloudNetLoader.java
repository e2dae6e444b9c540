/*
 * Fetches the weekly ranking data with Retrofit and RxJava and hands it to a DataCallback. When
 * the request fails or returns no data, it falls back to a JSON copy kept in CacheStore. A
 * response with data is run through fillRanks, delivered, then written back to the cache.
 * fillRanks makes sure a user entry exists and stamps each board's rows with the board type and
 * the user's three ranks, which are read later to build the header texts.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.presenter2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.ui.li.windcloudlist.CacheStore;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindCloudTypes;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SessionStore;

public class WindCloudNetLoader implements WindCloudLoader {
    /**
     * Set at each loadData call and read in the callbacks to log elapsed time; a second call
     * before the first completes overwrites it.
     */
    private long requestStartTime;
    private io.reactivex.Observable<WindAndCloudData> request;
    private WindAndCloudData cachedData;

    @Override
    public void loadData(WindCloudTypes.DataCallback callback) {
        // 记录请求开始时间
        requestStartTime = System.currentTimeMillis();
        
        // The request runs on the io scheduler and its callbacks on the Android main thread, so
        // the callback may touch views directly.
        request = RetrofitClient.getInstance().createService(ServiceApi.class).getDriveTopBillboard(2);
        request.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only a non-null response with a data section counts as success; anything
                    // else falls back to the cache, as a network error does.
                    if (response != null && response.data != null) {
                        // 填充排名数据
                        fillRanks(response);
                        
                        if (callback != null) {
                            callback.onSuccess(response);
                            
                            // 记录请求耗时
                            long requestDuration = System.currentTimeMillis() - requestStartTime;
                            com.torberel.sc.avacar.ui.log.Logger.info("风云榜数据请求-周-成功-耗时" + requestDuration);
                        }
                        
                        // 缓存数据到本地
                        try {
                            // The JSON is written after fillRanks, so the cache holds the filled
                            // user entry and row fields; a serialisation or storage failure is
                            // only logged.
                            Gson gson = new Gson();
                            String json = gson.toJson(response);
                            CacheStore.putCache(CacheStore.weekKey, json);
                        } catch (Exception e) {
                            Logger.log("风云榜缓存数据", "缓存失败");
                        }
                    } else {
                        // 如果网络请求成功但返回数据为空，从缓存读取
                        if (callback != null) {
                            // loadFromCache passes on what it parsed into cachedData.
                            loadFromCache(callback);
                            
                            // 记录请求耗时
                            long requestDuration = System.currentTimeMillis() - requestStartTime;
                            com.torberel.sc.avacar.ui.log.Logger.info("风云榜数据请求-周-失败-耗时" + requestDuration);
                        }
                    }
                }, error -> {
                    // 如果网络请求失败，从缓存读取
                    if (callback != null) {
                        loadFromCache(callback);
                        
                        // 记录请求耗时
                        long requestDuration = System.currentTimeMillis() - requestStartTime;
                        com.torberel.sc.avacar.ui.log.Logger.info("风云榜数据请求-周-错误-耗时" + requestDuration);
                    }
                });
    }
    
    /**
     * 从缓存读取数据
     * @param callback 数据回调
     */
    private void loadFromCache(WindCloudTypes.DataCallback callback) {
        String cache = CacheStore.getCache(CacheStore.weekKey);
        
        // An empty or missing cache reports success with null, which the presenter renders as the
        // no-data state, rather than an error.
        if (!TextUtils.isEmpty(cache)) {
            try {
                Gson gson = new Gson();
                cachedData = gson.fromJson(cache, WindAndCloudData.class);
                if (cachedData!=null && cachedData.data!=null){
                    // The stored user entry is dropped so fillRanks replaces it with the
                    // placeholder, and cached data never shows a stored rank for the user.
                    cachedData.data.user = null;
                }
                fillRanks(cachedData);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(new Throwable("no data no cache"));
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(cachedData);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }
    
    
    
    /**
     * 填充排名数据
     * @param data 原始数据
     */
    private void fillRanks(WindAndCloudData data) {
        if (data != null && data.data != null) {
            // Placeholder user: ranks of "-1" come out as "--" in buildRankTexts, totals are zero,
            // and the avatar and nickname come from the session.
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
                data.data.user.type=1;
            }

            // Each board is tagged in its own try block, so a null board throws inside the
            // for-each and only that board is skipped. rgType 1, 2 and 3 mark the mileage,
            // drive-time and score boards, and every row gets a copy of the user's three rank
            // strings.
            try {
                for (WindAndCloudData.DataBean.Bean item : data.data.mileageBillboard) {
                    item.rgType = 1;
                    item.selfRankDriveTime = data.data.user.rankDriveTime;
                    item.selfRankMileage = data.data.user.rankMileage;
                    item.selfRankScore = data.data.user.rankScore;
                }
            } catch (Exception e) {}
            try {
                for (WindAndCloudData.DataBean.Bean item : data.data.timeBillboard) {
                    item.rgType = 2;
                    item.selfRankDriveTime = data.data.user.rankDriveTime;
                    item.selfRankMileage = data.data.user.rankMileage;
                    item.selfRankScore = data.data.user.rankScore;
                }
            } catch (Exception e) {}
            try {
                for (WindAndCloudData.DataBean.Bean item : data.data.scoreBillboard) {
                    item.rgType = 3;
                    item.selfRankDriveTime = data.data.user.rankDriveTime;
                    item.selfRankMileage = data.data.user.rankMileage;
                    item.selfRankScore = data.data.user.rankScore;
                }
            } catch (Exception e) {}
        }
    }
}
