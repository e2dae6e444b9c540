/*
 * Shows a web page inside a pull-to-refresh layout, with the page title in the header bar. start
 * passes the address as the "URL" extra. initViews reads it, then initWebView wires the header,
 * both WebView clients and the first load, in that order. The url field follows each accepted
 * navigation and each finished page, so a refresh reloads the current page rather than the first
 * one. The back key (when the WebView has history) and the back label both close the activity.
 */
package com.torberel.sc.avacar.ui.li.mainpagedialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.views.SuperSwipeRefreshLayout;
import com.torberel.sc.js.AvaCarWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivitisActivity extends BaseLocationActivity implements View.OnClickListener, SuperSwipeRefreshLayout.OnPullRefreshListener {

    private AvaCarWebView webView;
    /**
     * Holds the address last navigated to or finished. It is null when the intent carried no "URL"
     * extra.
     */
    private String url;

    private SuperSwipeRefreshLayout refreshLayout;
    private TextView hintText;
    private TextView hintTime;
    private ProgressBar progressBar;
    private ImageView arrowView;
    private View headerView;
        private TextView backView,titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("URL");
        Logger.log("URL", "webActivity：" + url);
        initWebView();
    }

    public static void start(Context context, String URL, boolean clearWebHistory) {
        Intent intent = new Intent(context, ActivitisActivity.class);
        if (clearWebHistory) {
            // When clearWebHistory is true, the intent only gains FLAG_ACTIVITY_NEW_TASK. A
            // non-Activity context needs that flag to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("URL", URL);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        backView=(TextView)findViewById(R.id.tv_back);
        titleView=(TextView)findViewById(R.id.tv_title);
        backView.setOnClickListener(this);
        initHeader();
        webView = (AvaCarWebView)findViewById(R.id.webview);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url2) {

                com.torberel.sc.avacar.ui.log.Logger.error("活动url：" + url);
                // Only addresses starting with "http" (which covers https) or the bundled asset
                // path are loaded. url is updated first so that a refresh returns to them. Every
                // other scheme is dropped.
                if (url2.startsWith("http") || url2.startsWith("file:///android_asset")) {
                    url = url2;
                    webView.loadUrl(url2);
                }
                // Returning true in every case stops the WebView from loading the address itself,
                // so each link passes through the check above.
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url1) {
                super.onPageFinished(view, url1);
                // A null or empty address leaves url unchanged.
                if (TextUtils.isEmpty(url1)) {
                    return;
                }

                if (url1.startsWith("http") || url1.startsWith("file:///android_asset")) {
                    url = url1;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling the result and returning true shows no dialog, and the page's alert
                // call returns at once.
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String titlex) {
                super.onReceivedTitle(view, titlex);
                // Each title the page reports replaces the header title text.
                titleView.setText(titlex);
            }
        });

        webView.loadUrl(url);
    }

    private void initHeader() {
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refushLayout);
        // The header is inflated without a parent and then handed to the refresh layout through
        // setHeaderView.
        headerView = LayoutInflater.from(this).inflate(R.layout.vw_header, null);
        hintText = (TextView) headerView.findViewById(R.id.header_hint_text);
        hintTime = (TextView) headerView.findViewById(R.id.header_hint_time);
        progressBar = (ProgressBar) headerView.findViewById(R.id.header_progressbar);
        arrowView = (ImageView) headerView.findViewById(R.id.header_arrow);
        refreshLayout.setHeaderView(headerView);
        // The header time stamp shows month-day hour:minute and is reset after each refresh.
        hintTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        refreshLayout.setOnPullRefreshListener(this);
    }


    @Override
    protected void onDestroy() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            // The WebView is detached from its parent, stopped, stripped of JavaScript, history
            // and cache, then destroyed. super.onDestroy runs only after that.
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
            webView.removeAllViews();

            webView.destroy();
        }

        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has history, the back key finishes the activity instead of going back a
        // page. Without history, the superclass decides what happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            finishPage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                if (webView.canGoBack()) {
                    finishPage();
                } else {
                    finish();
                }
                break;
        }

    }
    private void finishPage(){
        finish();
    }
    @Override
    public void onRefresh() {
        hintText.setText(R.string.app_refresh_now);
        arrowView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The reload is delayed by 1000 ms on a Handler bound to the calling thread's looper. The
        // spinner stays visible for that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Reloads the last accepted address, which may differ from the one the activity
                // started with.
                webView.loadUrl(url);
                // Ends the refresh state, hides the spinner and updates the time stamp. The arrow
                // stays hidden until the next pull-state change.
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                hintTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
            }
        }, 1000);
    }

    @Override
    public void onPullDistance(int distance) {

    }

    @Override
    public void onPullStateChanged(boolean isReleased) {
        // When isReleased is true, the arrow turns 180 degrees with the release hint; otherwise it
        // sits at 0 degrees with the pull hint. This also makes the arrow visible again after
        // onRefresh hid it.
        hintText.setText(isReleased ? R.string.app_release_to_refresh : R.string.app_pull_down_to_refresh);
        arrowView.setVisibility(View.VISIBLE);
        arrowView.setRotation(isReleased ? 180 : 0);
    }

}
