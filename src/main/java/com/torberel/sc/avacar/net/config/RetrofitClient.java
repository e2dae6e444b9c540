package com.torberel.sc.avacar.net.config;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.f;
import com.google.gson.g;
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.SessionStore;

import d.n;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ab;
import okhttp3.ad;
import okhttp3.v;
import okhttp3.y;

/**
 * Singleton that builds the HTTP setup once and caches one proxy per service interface.
 */
public class RetrofitClient {


    /**
     * Fixed when the class loads, so ApiUrls.environment must be set before the first getInstance
     * call.
     */
    private static final String BASE_URL = ApiUrls.getBaseUrl();

    private n retrofit;

    private final Map<String, Object> serviceCache = new ConcurrentHashMap<>();

    private RetrofitClient() {

        v interceptor = new v() {

            @Override
            public ad intercept(v.a_2 chain) throws IOException {
                ab request = chain.request();

                ab.a_2 builder = request.e();

                builder.a("Content-Type", "application/json;charset=UTF-8");
                builder.a("deviceId", SessionStore.getDeviceId());
                builder.a("userId", SessionStore.getUserId());
                // Example value:
                // "platform=Android;systemVersion=<release>;phoneName=<model>;appVersion=<version
                // name>".
                builder.a("PhoneModel", "platform=Android" + ";systemVersion=" + Build.VERSION.RELEASE + ";phoneName=" + Build.MODEL + ";appVersion=" + AppInfoUtil.getVersionName());

                String urlStr = request.a().toString();

                // Only URLs ending in the refreshToken path get SessionStore.getRefreshToken() as
                // Authorization. Every other request gets the access token from
                // SessionStore.getToken().
                if(!TextUtils.isEmpty(urlStr) && urlStr.endsWith("api/v1/avacar-user/users/refreshToken")){
                    builder.a("Authorization",SessionStore.getRefreshToken());
                }else {
                    builder.a("Authorization",SessionStore.getToken());
                }

                request = builder.a();

                return chain.proceed(request);
            }
        };

        okhttp3.a.a_2 loggingInterceptor = new okhttp3.a.a_2();

        loggingInterceptor.a(okhttp3.a.a_2.a_3.NONE);

        // Timeout values are in milliseconds: 15000 ms is 15 s and 10000 ms is 10 s.
        y client = new y.a_2()
                .b(15000, TimeUnit.MILLISECONDS)
                .c(10000, TimeUnit.MILLISECONDS)
                .a(15000, TimeUnit.MILLISECONDS)
                .a(true)
                .a(interceptor)
                .a(loggingInterceptor)
                .a();


        // Z writes the offset as digits without a colon, e.g. +0800.
        f gson = new g().a("yyyy-MM-dd'T'HH:mm:ssZ")
                .a()
                .b();

        retrofit = new n.a_2()
                .a(client)
                .a(d.b.a.a_2.a(gson))
                .a(d.a.a.h.a())
                .a(BASE_URL)
                .a();
    }

    /**
     * INSTANCE is built on the first getInstance call. Class initialisation makes that creation
     * thread-safe without explicit locking.
     */
    private static class InstanceHolder {

        private static final RetrofitClient INSTANCE = new RetrofitClient();
    }

    public static RetrofitClient getInstance() {

        return InstanceHolder.INSTANCE;
    }

    /**
     * The first read is lock-free. The lock and second read ensure each interface is created once
     * even under concurrent calls. Keys come from Class.toString(), e.g. "interface
     * com.torberel.sc.avacar.net.api.ServiceApi".
     */
    public <T> T createService(Class<T> service) {

        Object obj = serviceCache.get(service.toString());

        if (null == obj) {
            synchronized (serviceCache) {
                obj = serviceCache.get(service.toString());
                if (null == obj) {
                    obj = retrofit.a(service);
                    serviceCache.put(service.toString(), obj);
                }
            }
        }
        // Unchecked cast. It holds because each key only ever maps to the object made for that
        // same class.
        return (T) obj;
    }
}
