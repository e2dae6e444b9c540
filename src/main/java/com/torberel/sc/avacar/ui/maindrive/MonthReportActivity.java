/*
 * Shows the web page whose URL arrives in the URL extra and opens each link the page navigates to
 * in a new instance of itself. It also shares the monthly report to one of two targets chosen in
 * the share dialog. ButterKnife binds the fields first; then the web view is created in code,
 * added to the content frame and given its clients before the first load. The page title replaces
 * the toolbar text, and the base class's Bluetooth callback swaps the title's left icon. onResume
 * and onStop use a stop counter to clear a pending share and later report it through
 * WXEntryActivity.
 */
package com.torberel.sc.avacar.ui.maindrive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.RxSchedulers;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqUpLoadLog;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.url.ShareUrls;
import com.torberel.sc.avacar.views.ShareDialog;
import com.torberel.sc.avacar.wxapi.ShareUtils;
import com.torberel.sc.avacar.wxapi.WXEntryActivity;
import com.torberel.sc.js.AvaCarWebView;

/**
 * 月报页面
 */
public class MonthReportActivity extends BaseBleActivity {
    @BindView(R.id.tv_title)
    public TextView mTvTitle;
    @BindView(R.id.content)
    public FrameLayout content;
    @BindView(R.id.iv_right)
    ImageView mShare;
    private Unbinder unbinder;
    private AvaCarWebView webView;
    /**
     * Counts onStop calls over the activity's lifetime and is never reset.
     */
    private int stopCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive;
    }

    /**
     * Callers and shouldOverrideUrlLoading rely on the URL extra key, which initViews reads back.
     */
    public static void start(Context context, String url) {
        Intent starter = new Intent(context, MonthReportActivity.class);
        starter.putExtra("URL", url);
        context.startActivity(starter);
    }

    @Override
    public void initData() {

    }

    /**
     * 上传自定义日志
     */
    private void uploadLog(String url) {
        // The URL is logged as given, with its full query string.
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .uploadLog(new ReqUpLoadLog("1", "安卓--月报页面url：" + url))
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

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Binding must come first, because initWebView uses the bound content frame and share
        // icon.
        unbinder = ButterKnife.bind(this);
        initWebView();
        String url = getIntent().getStringExtra("URL");
        // Clients are installed before loadUrl, so the first load already routes links and titles
        // through them.
        initWebClients();
        webView.loadUrl(url);
        uploadLog(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume before the first stop clears any pending share, so a share made from here
        // is still pending at the second stop.
        if (stopCount == 0) {
            WXEntryActivity.setPendingShare(false, "", "");
        }
        EventTracker.getInstance().trackEvent("1", 4, "app_page_10");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: the first resume (count 0) clears the pending share. Sharing opens another app,
        // giving stop 1. Returning resumes without clearing. Leaving gives stop 2, which reports
        // the share if it is still pending.
        stopCount++;
        // The report fires only when the count is exactly 2 and a share is still pending. Further
        // stops do not fire it again.
        if (stopCount == 2 && WXEntryActivity.isPendingShare()) {
            WXEntryActivity.reportShareResult();
        }
    }

    private void initWebView() {
        // Built with the activity as context and added to the content frame, so onDestroy must
        // detach it from that parent.
        webView = new AvaCarWebView(this);
        content.addView(webView);
        mShare.setImageResource(R.mipmap.share);
        mShare.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_back)
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.iv_right)
    void shareClick(View v) {
        showShareDialog();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebClients() {
        //处理URL跳转
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each link opens a new MonthReportActivity, so this web view's own history stays
                // at its first page. Back presses then return to the previous instance.
                start(view.getContext(), request.getUrl().toString());
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            //拦截JavaScript的Alert对话框
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty or null titles are skipped, so the toolbar keeps its previous text.
                if (!TextUtils.isEmpty(title)) {
                    mTvTitle.setText(title);
                }
            }
        });

    }

    public void showShareDialog() {
        // Choices 0 and 1 differ only in the target value passed to shareWebpage; any other index
        // does nothing.
        ShareDialog.showShareDialog(this, index -> {
            switch (index) {
                case 0:
                    // evaluateJavascript returns the result JSON-encoded, so a string comes back
                    // quoted. The replace strips the quotes, turning "\"abc\"" into abc before it
                    // is appended as activeMonth.
                    webView.evaluateJavascript("mobile.getJsData('activeMonth')", s -> {
                        String faultCodeActiveMonth = s.replace("\"", "").replace("\"", "");
                        ShareUtils.shareWebpage(context, ShareUrls.getInstance().getMonthlyReportUrl() + "&activeMonth=" + faultCodeActiveMonth,
                                getString(R.string.share_month_report_title), getString(R.string.share_month_report_desc), 0, ShareUtils.TYPE_MINE);
                    });
                    break;
                case 1:
                    webView.evaluateJavascript("mobile.getJsData('activeMonth')", s -> {
                        String faultCodeActiveMonth = s.replace("\"", "").replace("\"", "");
                        ShareUtils.shareWebpage(context, ShareUrls.getInstance().getMonthlyReportUrl() + "&activeMonth=" + faultCodeActiveMonth,
                                getString(R.string.share_month_report_title), getString(R.string.share_month_report_desc), 1, ShareUtils.TYPE_MINE);
                    });
                    break;
                default:
                    break;
            }
        });
    }


    @Override
    protected void onDestroy() {

        // Unbinding first clears the bound views. webView is held in its own field and is not
        // affected.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onBluetoothStateChanged(boolean enabled) {
        updateTitleIcon(enabled);
    }

    /**
     * 根据是否连接设备切换标题栏的蓝牙图标
     *
     * @param isConnDevice 是否连接设备
     */
    public void updateTitleIcon(boolean isConnDevice) {
        int iconResId = isConnDevice ? R.mipmap.ble_yes : R.mipmap.ble_no;
        Drawable drawable = getResources().getDrawable(iconResId);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The bounds set above are what let setCompoundDrawables show the icon at the title's
        // left.
        mTvTitle.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onBackPressed() {
        //网页能后退时先后退
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
