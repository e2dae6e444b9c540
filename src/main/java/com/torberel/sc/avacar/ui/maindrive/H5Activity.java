/*
 * Hosts a web page in a custom WebView, taking the URL and whether to show the share icon from the
 * intent that start builds. Every link the page follows opens another instance of this activity.
 * The chrome client copies the page title into the title bar, drives the progress bar and
 * suppresses JavaScript alerts. Sharing runs only for pages whose title contains the medal-detail
 * text, and it fetches data from the page through JavaScript to build the shared link. The title
 * icon follows the Bluetooth state reported by the base class, and back walks the web history
 * before closing.
 */
package com.torberel.sc.avacar.ui.maindrive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.url.ShareUrls;
import com.torberel.sc.avacar.views.ShareDialog;
import com.torberel.sc.avacar.wxapi.ShareUtils;
import com.torberel.sc.js.AvaCarWebView;

public class H5Activity extends BaseBleActivity implements View.OnClickListener {

    /**
     * content
     */
    @BindView(R.id.content)
    public FrameLayout content;
    /**
     * 标题
     */
    @BindView(R.id.tv_title)
    public TextView mTvTitle;

    @BindView(R.id.iv_right)
    ImageView mShare;
    /**
     * 进度条
     */
    @BindView(R.id.bar)
    ProgressBar bar;

    private Unbinder unbinder;

    /**
     * Read from the needshare extra, defaulting to false, and only controls the share icon's
     * visibility.
     */
    private boolean needShare;
    private AvaCarWebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive;
    }

    @Override
    public void initData() {

    }

    /**
     * 打开H5页面
     *
     * @param context   context
     * @param url       url
     * @param needShare 是否需要分享(true : 显示)
     */
    public static void start(Context context, String url, boolean needShare) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("URL", url);
        intent.putExtra("needshare", needShare);
        context.startActivity(intent);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Binding must happen first because initWebView uses the bound share icon.
        unbinder = ButterKnife.bind(this);

        initWebView();
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        needShare = intent.getBooleanExtra("needshare", false);
        if (!needShare) {
            mShare.setVisibility(View.GONE);
        } else {
            mShare.setVisibility(View.VISIBLE);
        }
        // Clients are installed before loadUrl so that link taps on the very first page already
        // open new activities.
        setupWebClients();
        webView.loadUrl(url);
    }

    /**
     * 初始化webView相关设置
     */
    private void initWebView() {
        webView = (AvaCarWebView) this.findViewById(R.id.webview);
        mShare.setImageResource(R.mipmap.share);
        // This listener replaces the one ButterKnife attached to the same icon during bind, so
        // taps reach onClick and onShareClick, not shareClick.
        mShare.setOnClickListener(this);
    }

    @OnClick(R.id.tv_back)
    public void back(View view) {
        this.finish();

    }

    @OnClick(R.id.iv_right)
    void shareClick(View view) {

        showShareDialog();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebClients() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                // Every link opens in a new H5Activity with sharing shown, and returning true
                // keeps the current page in place. Both overloads exist so older and newer API
                // levels behave alike. Server redirects load in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request.isRedirect()) {
                    return false;
                }
                start(view.getContext(), request.getUrl().toString(), true);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Used before API level N, where no redirect information is available, so every
                // URL, redirects included, opens a new screen.
                start(view.getContext(), url, true);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling the result and returning true tells WebView the alert is handled, so
                // no dialog appears and the script continues.
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the previous title stays.
                if (!TextUtils.isEmpty(title)) {
                    mTvTitle.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: progress 40 makes a hidden bar visible and sets it to 40, and 100 hides
                // it again until the next load reports progress.
                if (newProgress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /*
    * 显示分享对话框（无分享动作）
    */
    public void showShareDialog() {
        ShareDialog.showShareDialog(this, new ShareDialog.ShareSelectListener() {
            @Override
            public void onShareSelected(int type) {
                switch (type) {
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Bindings are cleared first. The WebView is then detached from its parent, stopped, and
        // stripped of script, history and children before destroy, which expects a detached view.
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
        // The base class reports Bluetooth changes, and the title shows the matching icon.
        updateTitleIcon(enabled);
    }

    public void updateTitleIcon(boolean on) {
        int icon = R.mipmap.ble_yes;
        if (!on) {
            icon = R.mipmap.ble_no;
        }
        Drawable drawable = getResources().getDrawable(icon);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first, or nothing would show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvTitle.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only closes the activity when no history
        // is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mShare) {
            onShareClick();
        }
    }

    private void onShareClick() {
        String title = webView.getTitle();
        // Shares only when the page title contains the medal-detail string. Other pages ignore the
        // tap.
        if (!TextUtils.isEmpty(title)&&title.contains(getString(R.string.medal_detail))){
            shareMedalReport();
        }

    }

    private void shareMedalReport() {
        ShareDialog.showShareDialog(this, new ShareDialog.ShareSelectListener() {
            @Override
            public void onShareSelected(int type) {
                switch (type) {
                    case 0:
                        // evaluateJavascript returns the result JSON-encoded, so a string arrives
                        // wrapped in double quotes, and these are stripped before the value is
                        // appended to the base URL.
                        webView.evaluateJavascript("mobile.getJsData('medalDetail')"
                                , new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        value = value.replace("\"","").replace("\"", "");
                                        // The nickname is percent-encoded with Uri.encode so
                                        // spaces or symbols cannot break the query string. The
                                        // selected share type, 0 here, is passed on to
                                        // shareWebpage.
                                        String url = ShareUrls.getInstance().getBaseUrl()+value+"&nickName="+ Uri.encode(SessionStore.getNickname());
                                        ShareUtils.shareWebpage(context, url,  getString(R.string.share_month_report_title), getString(R.string.share_month_report_desc), 0, ShareUtils.TYPE_MINE);
                                    }
                                });
                        break;
                    case 1:

                        // Option 1 reads activeMonth instead of medalDetail and passes type 1, and
                        // the URL is built the same way.
                        webView.evaluateJavascript("mobile.getJsData('activeMonth')"
                                , new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        value = value.replace("\"","").replace("\"", "");
                                        String url = ShareUrls.getInstance().getBaseUrl()+value+"&nickName="+ Uri.encode(SessionStore.getNickname());
                                        ShareUtils.shareWebpage(context, url,  getString(R.string.share_month_report_title), getString(R.string.share_month_report_desc), 1, ShareUtils.TYPE_MINE);
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        });

    }
}
