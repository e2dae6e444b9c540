/*
 * Shows a web page in a WebView with a progress bar while it loads and a failure panel with a
 * reload link, building its URL from the session token, device id and current coordinates. The
 * pageLoaded flag is shared by the WebViewClient, the WebChromeClient and the reload click: an
 * error clears it so later finish and progress callbacks keep the page hidden, and the reload
 * click sets it again before a new load. The right title icon opens a share popup whose two items
 * share the same URL to a WeChat chat or timeline. The back key steps through web history before
 * leaving the screen.
 */
package com.torberel.sc.avacar.ui.socialcontact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.bean.Location;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.views.SharePopupWindow;
import com.torberel.sc.avacar.wxapi.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 热点页面
 */
public class HotSpotWebActivity extends BaseLocationActivity implements View.OnClickListener {
    private LinearLayout failLayout;
    private WebView webView;
    private LinearLayout hotspotContainer;
    private ProgressBar progressBar;
    private TextView backText, titleText;
    private ImageView rightIcon;
    private TextView reloadText;
    private String pageUrl;
    /**
     * Starts true so a load counts as successful until onReceivedError clears it; only the reload
     * click sets it back to true.
     */
    private boolean pageLoaded = true;
    private IWXAPI wxApi;

    private SharePopupWindow sharePopup;

    /**
     * The friends item shares to a chat session, and the bar item shares to the timeline.
     */
    private int friendsScene = SendMessageToWX.Req.WXSceneSession;
    private int barScene = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * Shares pageUrl as built by the latest loadPage call, so the shared link carries the same
     * token, device id and coordinates as the displayed page.
     */
    private void shareToWeixin(int scene) {
        ShareUtils.shareWebpage(getApplicationContext(), pageUrl, "求围观", "我的行车热点", scene, 0);
    }

    private void onShareClick() {
        showSharePopup();
    }

    /**
     * A new popup is built on every click and replaces sharePopup, so the item listener always
     * dismisses the most recently shown one.
     */
    private void showSharePopup() {
        sharePopup = new SharePopupWindow(this, shareItemClickListener);
        sharePopup.showAtLocation(hotspotContainer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View.OnClickListener shareItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Dismissal comes before the switch, so the popup closes for any tapped view, even one
            // whose id matches neither case.
            sharePopup.dismiss();
            switch (v.getId()) {
                case R.id.tv_go_wx_friends:
                    shareToWeixin(friendsScene);
                    break;
                case R.id.tv_go_wx_bar:
                    shareToWeixin(barScene);
                    break;
            }
        }
    };


    @Override
    public void initViews(Bundle savedInstanceState) {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        hotspotContainer = findViewById(R.id.web_hotspot);
        failLayout = findViewById(R.id.layout_webfail);
        reloadText = findViewById(R.id.click_load_again);
        reloadText.setOnClickListener(this);
        progressBar = findViewById(R.id.web_progressbar);
        // A maximum of 100 matches the 0 to 100 range of onProgressChanged, so newProgress can be
        // passed to setProgress unchanged.
        progressBar.setMax(100);
        RelativeLayout titleView = findViewById(R.id.webview_hotspot_title);
        backText = titleView.findViewById(R.id.tv_back);
        backText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(this);
        titleText = titleView.findViewById(R.id.tv_title);
        titleText.setText(R.string.avacar_car_hotspot);
        rightIcon = findViewById(R.id.iv_right);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(this);
        webView = findViewById(R.id.webview_hotspot);
        webView.getSettings().setSavePassword(false);
        // The load starts only after every view is bound, because the client callbacks touch
        // failLayout, progressBar and webView.
        loadPage();
    }

    /**
     * Each call installs new clients, replacing the previous ones, before it loads the URL; reload
     * goes through here again via loadPage.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(String url) {
        webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 允许打开窗口
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also runs after a failed load, so pageLoaded decides between
                // showing the page and the failure panel; after an error the flag is false and the
                // panel stays visible.
                if (pageLoaded) {
                    Logger.info("WebViewClient", "onPageFinished mWebView VISIBLE " + pageLoaded);
                    failLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    Logger.info("WebViewClient", "onPageFinished mWebView GONE " + pageLoaded);
                    failLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                failLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.INVISIBLE);
                // Clearing the flag stops the later onPageFinished and the 100 percent progress
                // callback from making the WebView visible again.
                pageLoaded = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView follow links itself instead of handing them to
                // another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar hides, and visibility follows pageLoaded so an error reported
                // earlier is not overridden.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(pageLoaded ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // Below 100 the bar is shown again on each update; for example, 40 fills it to
                    // 40 of 100.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(url);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hotspotweb;
    }


    public void loadPage() {
        String url = "http://203.0.113.10:9090/drive_point.html?token=";
        // Parameters are appended in the order token, deviceId, lat, lng, using the values held by
        // SessionStore and the Location singleton at call time, so every reload rebuilds the URL
        // with current coordinates.
        pageUrl = url + SessionStore.getToken() + "&deviceId=" + SessionStore.getDeviceId() + "&lat=" + Location.getInstance().getmLatitude() + "&lng=" + Location.getInstance().getmLongitude();
        loadUrl(pageUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_right:
                onShareClick();
                break;
            case R.id.click_load_again://重新加载
                // The UI returns to the loading state and pageLoaded is set true before loadPage,
                // so callbacks from the new attempt start from success.
                progressBar.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                pageLoaded = true;
                loadPage();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView's cache and history are cleared before it is destroyed.
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        boolean value = false;
        // When the WebView has history, the back key goes one page back and the event is consumed;
        // otherwise default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page event is recorded on every resume, not only when the activity is created.
        EventTracker.getInstance().trackEvent("1", 4, "app_page_08");
    }
}
