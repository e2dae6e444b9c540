/*
 * Shows the medal list page in an embedded web view and opens a medal's detail screen when the
 * page navigates. start passes the address as an extra, and initViews binds the layout, adds the
 * web view, installs its clients and loads the address. Each navigation the page starts is
 * redirected to MedalDetails, with the user's avatar and nickname added as query parameters. The
 * title text also carries a Bluetooth icon, which is refreshed when the base activity reports an
 * adapter state change.
 */
package com.torberel.sc.avacar.ui.li.medal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.js.AvaCarWebView;

public class MedalList extends BaseBleActivity {

    @BindView(R.id.content)
    public FrameLayout content;

    @BindView(R.id.bar)
    ProgressBar bar;

    @BindView(R.id.tv_title)
    public TextView mTvTitle;

    private Unbinder unbinder;
    private AvaCarWebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Binding must come before initWebView, because that method adds the web view to the bound
        // content frame.
        unbinder = ButterKnife.bind(this);
        initWebView();
        String url=getIntent().getStringExtra("URL");
        // The clients are installed before loading, so the first page is already handled by them.
        setupWebViews();
        webView.loadUrl(url);
    }

    @Override
    public void initData() {

    }

    public static void start(Context context, String url){
        Intent intent =new Intent(context,MedalList.class);
        intent.putExtra("URL",url);
        context.startActivity(intent);
    }

    private void initWebView() {
        webView = new AvaCarWebView(this);
        content.addView(webView);
    }

    /**
     * String.valueOf turns a missing icon or nickname into the text "null", so both parameters are
     * always appended.
     */
    private static String detailUrl(String url) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("avatarUrl", String.valueOf(SessionStore.getUserIcon()))
                .appendQueryParameter("nickName", String.valueOf(SessionStore.getNickname()))
                .build().toString();
    }

    @OnClick(R.id.tv_back)
    public void back(View view) {
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebViews() {
        // Returning true keeps the list page where it is; each link becomes a new detail screen
        // instead.
        webView.setWebViewClient(new WebViewClient() {
            // 点击勋章时带上用户头像和昵称打开详情页
            @SuppressLint({"NewApi"})
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Parameters are added as encoded query parameters, starting a query if needed. For
                // example, "p?id=3" becomes "p?id=3&avatarUrl=<icon>&nickName=<name>".
                MedalDetails.start(view.getContext(),detailUrl(request.getUrl().toString()));
                return true;
            }

            // Older platform versions call this String overload; it routes the link the same way.
            @SuppressWarnings("deprecation")
            @Override public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                MedalDetails.start(view.getContext(),detailUrl(url));
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is cancelled without being shown, and the page's alert call returns at
                // once.
                result.cancel();
                return true;
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {//页面包含标题，设置成页面标题
                super.onReceivedTitle(view, title);
                if(!TextUtils.isEmpty(title)) {
                    mTvTitle.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden; a lower value makes an invisible bar visible again and
                // updates its progress.
                if (progress == 100) {
                    // 加载完毕，进度条消失
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    // 更新进度
                    if (View.INVISIBLE == bar.getVisibility()) {
                        // 如果不是显示状态，先显示
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(progress);// 设置进度
                }
                super.onProgressChanged(view, progress);
            }
        });
    }
    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        // The web view is detached from its parent before it is stopped and destroyed.
        if(webView!=null) {
            ViewParent parentNew = webView.getParent();
            if (parentNew != null) {
                ((ViewGroup) parentNew).removeView(webView);
            }
            webView.stopLoading();
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
    @Override
    protected void onBluetoothStateChanged(boolean isOn) {
        // Called by the base activity when Bluetooth is switched on or off.
        setBleIcon(isOn);
    }
    public void setBleIcon(boolean isEnable) {
        int resourceId = isEnable ? R.mipmap.ble_yes : R.mipmap.ble_no;
        Drawable drawable = getResources().getDrawable(resourceId);
        // setCompoundDrawables draws with the bounds the drawable already has, so they are set to
        // its minimum size first; without them the icon would not appear to the left of the title.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvTitle.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first, and leaves the screen only from the first page.
        if(webView.canGoBack()){
            webView.goBack();

        }else{
            super.onBackPressed();
        }
    }
}
