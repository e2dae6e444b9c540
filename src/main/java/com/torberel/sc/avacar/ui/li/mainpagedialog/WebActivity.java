/*
 * Shows a web page in a pull-to-refresh layout and reports, at most once, the dialog ids it was
 * opened with. start passes the "URL", "diaId" and "diaType" extras. initViews reads them and
 * builds the header, the WebView clients and the first load. Each finished page updates url and
 * may extend historyList, and the first non-empty finish calls recordDia with reporting still
 * enabled. Back steps through the WebView's own history before closing the activity.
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
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.views.SuperSwipeRefreshLayout;
import com.torberel.sc.js.AvaCarWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WebActivity extends BaseLocationActivity implements View.OnClickListener, SuperSwipeRefreshLayout.OnPullRefreshListener {

    private AvaCarWebView webView;
    private String url;

    private SuperSwipeRefreshLayout refreshLayout;
    private TextView hintText;
    private TextView hintTime;
    private ProgressBar progressBar;
    private ImageView arrowView;
    private View headerView;
        private TextView backView,titleView;
    /**
     * Finished page addresses in load order.
     */
    private List<String> historyList = new ArrayList<>();
    /**
     * diaId and diaType are -999 when the extra is missing, and recordDia treats that as nothing
     * to report.
     */
    private int diaId;
    private int diaType;
    /**
     * True until the first onPageFinished with a non-empty address, so recordDia reports at most
     * once per activity.
     */
    private boolean shouldRecord = true;
    /**
     * Cleared after each accepted page finish. While it is true, that finish is left out of
     * historyList.
     */
    private boolean skipNextRecord = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("URL");
        diaId = getIntent().getIntExtra("diaId",-999);
        diaType = getIntent().getIntExtra("diaType",-999);
        Logger.log("URL", "webActivity：" + url);
        initWebView();
    }

    public static void start(Context context, String url, int diaId,int diaType,boolean clearWebHistory) {
        Intent intent = new Intent(context, WebActivity.class);
        if (clearWebHistory) {
            // When clearWebHistory is true, the intent only gains FLAG_ACTIVITY_NEW_TASK. A
            // non-Activity context needs that flag to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("URL", url);
        intent.putExtra("diaId", diaId);
        intent.putExtra("diaType", diaType);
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
                // Only "http"/"https" or bundled asset addresses are loaded, and url is updated
                // first so that a refresh returns to them. Other schemes are dropped, and
                // returning true keeps the WebView from loading anything itself.
                if (url2.startsWith("http") || url2.startsWith("file:///android_asset")) {
                    url = url2;
                    webView.loadUrl(url2);
                }
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url1) {
                super.onPageFinished(view, url1);
                // An empty address returns before history and recordDia, so shouldRecord stays
                // true for the next finish.
                if (TextUtils.isEmpty(url1)) {
                    return;
                }

                if (url1.startsWith("http") || url1.startsWith("file:///android_asset")) {
                    url = url1;
                    if (!skipNextRecord) {
                        if (historyList.isEmpty()) {
                            historyList.add(url1);
                        } else {
                            // Compares only against the last entry. Finishing A, A, B, A stores
                            // [A, B, A].
                            if (!url1.equals(historyList.get(historyList.size() - 1))) {
                                historyList.add(url1);
                            }
                        }
                    }

                    skipNextRecord = false;
                }

                // Runs for every non-empty finish, including non-http schemes. Only the first such
                // call can report, because shouldRecord is cleared right after.
                recordDia();
                shouldRecord = false;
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
                titleView.setText(titlex);
            }
        });

        webView.loadUrl(url);
    }

    private void initHeader() {
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refushLayout);
        headerView = LayoutInflater.from(this).inflate(R.layout.vw_header, null);
        hintText = (TextView) headerView.findViewById(R.id.header_hint_text);
        hintTime = (TextView) headerView.findViewById(R.id.header_hint_time);
        progressBar = (ProgressBar) headerView.findViewById(R.id.header_progressbar);
        arrowView = (ImageView) headerView.findViewById(R.id.header_arrow);
        refreshLayout.setHeaderView(headerView);
        hintTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        refreshLayout.setOnPullRefreshListener(this);
    }

    private void recordDia() {
        // 仅仅记录第一次打开行为，前进后退不记录
        if (diaId >= 0 && diaType >= 0 && shouldRecord) {
            // Reached only when both ids are zero or more and shouldRecord is still set. The -999
            // defaults block the report, while diaId 5 with diaType 0 reports once.
            EventTracker.reportStatus(diaId, diaType);
        }
    }
    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is detached, stopped, stripped of JavaScript, history and cache, then
            // destroyed, all before super.onDestroy.
            ViewParent parent = webView.getParent();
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
        // With history, the back key goes back one page in the WebView. Without history, the
        // superclass handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            goBackPage();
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
                    goBackPage();
                } else {
                    finish();
                }
                break;
        }

    }
    private void goBackPage(){
        // A page reached by goBack that finishes loading goes through onPageFinished like any
        // other. Its address is appended to historyList unless it equals the last entry.
        webView.goBack();
    }
    @Override
    public void onRefresh() {
        hintText.setText(R.string.app_refresh_now);
        arrowView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The reload waits 1000 ms on a Handler bound to the calling thread's looper. The spinner
        // stays visible meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Reloads the last accepted address. shouldRecord is already false by then unless
                // no page has finished yet.
                webView.loadUrl(url);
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
        // sits at 0 degrees with the pull hint. This makes the arrow visible again after onRefresh
        // hid it.
        hintText.setText(isReleased ? R.string.app_release_to_refresh : R.string.app_pull_down_to_refresh);
        arrowView.setVisibility(View.VISIBLE);
        arrowView.setRotation(isReleased ? 180 : 0);
    }

}
