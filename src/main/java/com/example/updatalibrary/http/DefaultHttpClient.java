/*
 * Sends a GET through one OkHttp client with 15-second connect and read timeouts. request builds
 * the URL from url plus params, enqueues the call and reads the body on OkHttp's worker thread.
 * Every outcome, including an unparseable URL, reaches the callback through a Handler on the main
 * looper, so callbacks run on the main thread and never inside request itself.
 */
package com.example.updatalibrary.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The update check's HTTP GET: params become query parameters, and the answer's body (or the
 * reason it failed) is handed to the callback on the main thread.
 */
public class DefaultHttpClient implements HttpClient {

    public interface RequestCallback {
        void onSuccess(String response);

        void onError(String msg);
    }

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DefaultHttpClient(Application application) {
    }

    @Override
    public void request(String url, Map<String, String> params, final RequestCallback callback) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            mainHandler.post(() -> callback.onError("bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                // HttpUrl encodes keys and values. A key that already appears in url's query is
                // added again rather than replaced.
                builder.addQueryParameter(p.getKey(), p.getValue());
            }
        }
        client.newCall(new Request.Builder().url(builder.build()).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage may be null, which String.valueOf turns into the text "null".
                mainHandler.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body;
                try {
                    // The body is read here, off the main thread, because string() does network
                    // I/O. A missing body counts as "".
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    response.close();
                    mainHandler.post(() -> callback.onError(String.valueOf(e.getMessage())));
                    return;
                }
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                // Closed once the body, status and code are captured, so the posted task holds
                // only plain values.
                response.close();
                mainHandler.post(() -> {
                    if (ok) {
                        callback.onSuccess(body);
                    } else {
                        // A non-2xx answer reports only its status, for example "HTTP 404", and
                        // the body is dropped.
                        callback.onError("HTTP " + code);
                    }
                });
            }
        });
    }
}
