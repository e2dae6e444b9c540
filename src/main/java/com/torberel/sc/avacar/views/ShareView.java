/*
 * Activity that loads a share page into a WebView, passing the page's data as one URL-encoded
 * query parameter. initViews reads the share type from the launching intent. For "trip" it takes a
 * prepared data string; for "park" it builds a JSON object from six location and parking extras.
 * It then joins the matching base URL with the encoded data and loads it. Back presses step
 * through the WebView's history before leaving, and onDestroy clears the view's cache and history.
 */
package com.torberel.sc.avacar.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.js.AvaCarWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面分享
 */
public class ShareView extends BaseLocationActivity {

    private AvaCarWebView webView;

    private String shareData;

    private String baseUrl;

    private String type; //分享类型  trip：行程分享  park：泊车分享

    //停车的信息
    private String lat;
    private String lng;
    private String date;
    private String time;
    private String km;
    private String user;

    @Override
    public int getLayoutId() {
        return R.layout.view_share;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        webView = findViewById(R.id.wv_share);
        webView.getSettings().setSavePassword(false);
        LinearLayout titleLayout = findViewById(R.id.layout_share);
        TextView tv_left = titleLayout.findViewById(R.id.tv_left);
        final TextView title = titleLayout.findViewById(R.id.tv_title);
        // The parking title is the default, and only the trip branch replaces it.
        title.setText(R.string.lastpark);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setOnClickListener(v -> finish());

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            if ("trip".equals(type)) {
                title.setText(R.string.title_last_trip);
                baseUrl = "http://share.example/index.html?param=";
                shareData = intent.getExtras().getString("TRIP_DATA");
            } else if ("park".equals(type)) {
                //经纬度
                lat = intent.getStringExtra("lat");
                lng = intent.getStringExtra("lng");

                //停车 --时间 日期
                date = intent.getStringExtra("date");
                time = intent.getStringExtra("time");

                //停车公里数
                km = intent.getStringExtra("km");
                //用户
                user = intent.getStringExtra("user");

                baseUrl = "http://share.example/parking.html?p=";
                // JSONObject.put with a null value removes the key, so an extra missing from the
                // intent is left out of the JSON rather than sent as null.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("lat", lat);
                    jsonObject.put("lng", lng);
                    jsonObject.put("date", date);
                    jsonObject.put("time", time);
                    jsonObject.put("km", km);
                    jsonObject.put("user", user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                shareData = jsonObject.toString();
            }
            // The logs show the raw data, while the URL actually loaded carries it encoded.
            Logger.log("shareMsg", shareData);
            Logger.log("baseURL + shareMsg", baseUrl + shareData);
            // Uri.encode escapes the JSON's braces, quotes, colons and commas, so {"km":"5"} is
            // sent as %7B%22km%22%3A%225%22%7D.
            loadPage(baseUrl + Uri.encode(shareData));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage(String url) {
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

        });
        webView.loadUrl(url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back navigates inside the page history only while there is history. Other keys, and back
        // on the first page, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && webView.canGoBack()) {
            webView.goBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing false clears only the in-memory cache and keeps cached files on disk.
        webView.clearCache(false);
        webView.clearHistory();
    }

}
