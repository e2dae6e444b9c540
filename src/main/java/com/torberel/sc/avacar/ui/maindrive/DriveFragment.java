/*
 * Shows the drive chart web page inside a pull-to-refresh layout, loading a URL built from the
 * session's user id and web token, and reloads it when the user pulls down or taps the retry text.
 * resetFlags installs both web clients before the first load. The chrome client drives the
 * progress bar and sets pageVisible back to true at 100 percent, the view client clears it on a
 * main-frame error, and onPageFinished reads the flag to show either the page or the failure
 * layout. Link navigations offered to the view client open in MonthReportActivity. An EmptyMarker
 * event steps back in web history or moves the task to the background.
 */
package com.torberel.sc.avacar.ui.maindrive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.NoSuchPropertyException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.holders.EmptyMarker;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.RxSchedulers;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqUpLoadLog;
import com.torberel.sc.avacar.ui.base.BaseFragment;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.url.WebUrls;
import com.torberel.sc.avacar.views.SuperSwipeRefreshLayout;
import com.torberel.sc.js.AvaCarWebView;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Drive页面
 */

public class DriveFragment extends BaseFragment implements View.OnClickListener {


    private AvaCarWebView webView;
    private LinearLayout layoutWebFail;
    private TextView clickLoadAgain;
    private ProgressBar progressBar;
    /**
     * Built once in initViews and reused by pull-to-refresh and retry, so later loads carry the
     * token that was stored when the view was created.
     */
    private String homeUrl;
    /**
     * Shared by both web clients: a main-frame error sets it false, progress reaching 100 sets it
     * true, and onPageFinished reads it to pick between page and failure layout.
     */
    private boolean pageVisible = true;

    //下拉刷新
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private View headerView;
    private TextView headerHintText;
    private TextView headerHintTime;
    private ProgressBar headerProgressBar;
    private ImageView headerArrow;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_drive;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The guard keeps a second initViews on the same instance from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The header must be inflated first, because setHeaderView and initPullRefresh both use it
        // and its child views.
        initHeaderView();
        swipeRefreshLayout = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderView(headerView);
        initPullRefresh();
        layoutWebFail = (LinearLayout) rootView.findViewById(R.id.layout_webfail);
        clickLoadAgain = (TextView) rootView.findViewById(R.id.click_load_again);
        clickLoadAgain.setOnClickListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.web_progressbar);
        progressBar.setMax(100);
        webView = (AvaCarWebView) rootView.findViewById(R.id.webview_drive);
        // An empty token is only reported to the crash reporter as a caught exception; the page
        // still loads with an empty token parameter.
        if (TextUtils.isEmpty(SessionStore.getWebToken())) {
            CrashReport.postCatchedException(new NoSuchPropertyException("用户“" + SessionStore.getUserId() + "”进入行车页面后webToken为空"));
        }
        // For example, user id 42 and token abc give the chart URL followed by
        // ?userId=42&token=abc.
        homeUrl = WebUrls.getInstance().getChartUrl() + "?userId=" + SessionStore.getUserId() + "&token=" + SessionStore.getWebToken();
        // Clients are set before loadUrl so the first load's progress and errors already reach
        // them.
        resetFlags();
        webView.loadUrl(homeUrl);
        uploadLog(homeUrl);
    }

    /**
     * 上传自定义日志
     */
    private void uploadLog(String url) {
        // 日志中隐藏token的值
        String safeUrl = url == null ? null : url.replaceAll("token=[^&]+", "token=***");
        // The regex masks each token value up to the next ampersand, so ?userId=7&token=abc&x=1 is
        // logged as ?userId=7&token=***&x=1. Both callbacks are empty, so the upload result and
        // any failure are ignored.
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .uploadLog(new ReqUpLoadLog("1", "安卓--行车页面url：" + safeUrl))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<BaseResp>() {
                    @Override
                    public void accept(BaseResp baseResp) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    /**
     * 初始化下拉刷新
     */
    private void initPullRefresh() {
        //更新时间
        headerHintTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        // While dragging, onPullStateChanged updates the hint and arrow; on release past the
        // threshold, onRefresh swaps the arrow for the spinner and reloads after a fixed
        // one-second delay.
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                headerHintText.setText("正在刷新");
                headerArrow.setVisibility(View.GONE);
                headerProgressBar.setVisibility(View.VISIBLE);
                // The Handler binds to the calling thread's looper, the main thread here. If the
                // view was destroyed during the delay, getView() is null and the callback returns
                // before touching the destroyed web view.
                new Handler().postDelayed(() -> {
                    if (getView() == null) {
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    headerProgressBar.setVisibility(View.GONE);
                    headerHintTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
                    //刷新页面
                    if (!NetworkUtil.getInstance().isNetworkAvailable(MyApplication.getAppContext())) {
                        ToastUtils.showToast(getString(R.string.please_open_net));
                    } else {
                        webView.loadUrl(homeUrl);
                        uploadLog(homeUrl);
                    }
                }, 1000);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullStateChanged(boolean canRefresh) {
                // canRefresh true shows the release hint with the arrow turned 180 degrees; false
                // shows the pull hint with the arrow at 0.
                headerHintText.setText(canRefresh ? "松开刷新" : "下拉刷新");
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(canRefresh ? 180 : 0);
            }
        });
    }

    /**
     * 初始化下拉刷新顶部布局
     */
    private void initHeaderView() {
        // Inflated without a parent because the swipe layout adopts it through setHeaderView.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.vw_header, null);
        headerHintText = (TextView) headerView.findViewById(R.id.header_hint_text);
        headerHintTime = (TextView) headerView.findViewById(R.id.header_hint_time);
        headerProgressBar = (ProgressBar) headerView.findViewById(R.id.header_progressbar);
        headerArrow = (ImageView) headerView.findViewById(R.id.header_arrow);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void resetFlags() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getContext(), MonthReportActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself hides it. Errors for images, scripts and other
                // subresources are just logged.
                if (request.isForMainFrame()) {
                    pageVisible = false;
                }
                Logger.log("WebViewClient", "onReceivedError error: " + error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageVisible) {
                    Logger.log("WebViewClient", "onPageFinished mWebView VISIBLE " + pageVisible);
                    layoutWebFail.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    Logger.log("WebViewClient", "onPageFinished mWebView GONE " + pageVisible);
                    layoutWebFail.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }
        });
        //进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Restoring the flag at 100 lets a later successful load clear the failure state
                // left by an earlier error.
                if (newProgress == 100) { //网页正常加载,progressbar gone掉
                    pageVisible = true;
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling the result and returning true means no dialog is shown and the page's
                // alert call returns at once.
                result.cancel();
                return true;
            }
        });

    }

    @Override
    public void onDestroyView() {
        // The view is detached from its parent before stopLoading and destroy. clearCache(true)
        // also removes the disk cache.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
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
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_load_again:  //点击重新加载
                // Retry reloads homeUrl without uploading a log, unlike the first load and
                // pull-to-refresh.
                progressBar.setVisibility(View.VISIBLE);
                layoutWebFail.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(homeUrl);
                break;
        }
    }

    @Subscribe
    public void onEvent(EmptyMarker event) {
        goBackOrExit();
    }

    /**
     * Public, and also reached through the EmptyMarker event. moveTaskToBack(true) keeps the
     * activity alive in the background instead of finishing it.
     */
    public void goBackOrExit() {
        //如果有下一层则返回上一层
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            //否则将应用退到后台
            getActivity().moveTaskToBack(true);
        }
    }
}
