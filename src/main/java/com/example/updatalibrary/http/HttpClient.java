/*
 * Abstracts one request to a URL with parameters, with the outcome reported through a
 * RequestCallback.
 */
package com.example.updatalibrary.http;

import java.util.Map;

public interface HttpClient {

    void request(String url, Map<String, String> params, DefaultHttpClient.RequestCallback callback);

}
