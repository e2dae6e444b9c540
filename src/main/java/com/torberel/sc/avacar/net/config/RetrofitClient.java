/*
 * Holds the single Retrofit setup that every API interface is created from. The instance is built
 * lazily through a holder class. Every request passes first through a header interceptor and then
 * through a logging interceptor whose level is NONE, so it logs nothing. Response bodies are
 * parsed with Gson and returned as RxJava 2 types, and createService caches one proxy per
 * interface.
 */
package com.torberel.sc.avacar.net.config;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.SessionStore;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class RetrofitClient {


    /**
     * Evaluated when RetrofitClient's class initialises, which happens on the first getInstance
     * call. ApiUrls.environment and the override property must therefore be set before that call;
     * later changes are not seen.
     */
    private static final String BASE_URL = ApiUrls.getBaseUrl();

    private Retrofit retrofit;

    private final Map<String, Object> serviceCache = new ConcurrentHashMap<>();

    private RetrofitClient() {

        // Header values are read from SessionStore on every request, so a new token takes effect
        // on the next request without rebuilding the client. addHeader appends rather than
        // replaces, so a header that a caller already set would be sent twice.
        Interceptor interceptor = new Interceptor() {

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                Request.Builder builder = request.newBuilder();

                builder.addHeader("Content-Type", "application/json;charset=UTF-8");
                builder.addHeader("deviceId", SessionStore.getDeviceId());
                builder.addHeader("userId", SessionStore.getUserId());
                builder.addHeader("PhoneModel", "platform=Android" + ";systemVersion=" + Build.VERSION.RELEASE + ";phoneName=" + Build.MODEL + ";appVersion=" + AppInfoUtil.getVersionName());

                String urlStr = request.url().toString();

                // The refresh endpoint is matched by a suffix of the full URL, query string
                // included, and gets the refresh token as Authorization; every other URL gets the
                // access token.
                if(!TextUtils.isEmpty(urlStr) && urlStr.endsWith("api/v1/avacar-user/users/refreshToken")){
                    builder.addHeader("Authorization",SessionStore.getRefreshToken());
                }else {
                    builder.addHeader("Authorization",SessionStore.getToken());
                }

                request = builder.build();

                return chain.proceed(request);
            }
        };

        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();

        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);

        // Timeouts are 15 s for read, 10 s for write and 15 s for connect. The interceptors run in
        // the order they are added.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(interceptor)
                .addInterceptor(loggingInterceptor)
                .build();


        // Dates are formatted with this pattern, and serializeNulls writes null fields as JSON
        // null instead of leaving them out.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .serializeNulls()
                .create();

        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();
    }

    /**
     * The JVM initialises a class once and in a thread-safe way on first use, so INSTANCE is
     * created lazily and exactly once without explicit locking.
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
                    obj = retrofit.create(service);
                    serviceCache.put(service.toString(), obj);
                }
            }
        }
        // The unchecked cast holds because each key is stored only with the proxy created for that
        // same interface.
        return (T) obj;
    }
}
