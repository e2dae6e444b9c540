/*
 * Sets up a WebView subclass for the app's H5 pages. Each constructor chains down to the
 * four-argument one, which runs initWebView once after the superclass is built. initWebView
 * enables JavaScript, DOM storage and remote debugging, and exposes a WebAppJsBridge to page
 * scripts. It also registers the view with Bugly for JavaScript error reporting and sends
 * downloads to an external app through openExternalUrl.
 */
package com.torberel.sc.js;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.bugly.crashreport.CrashReport;

public class AvaCarWebView extends WebView implements View.OnLongClickListener {
    public AvaCarWebView(Context context) {
        this(context, null);
    }

    public AvaCarWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvaCarWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AvaCarWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings setting = this.getSettings();
        setting.setAllowUniversalAccessFromFileURLs(true);

        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(false);
        // Pinning text zoom at 100 percent keeps page text from scaling with the system font-size
        // setting.
        setting.setTextZoom(100);
        setWebContentsDebuggingEnabled(true);//调试模式

        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts see only the bridge's @JavascriptInterface methods, reached as window.app.
        this.addJavascriptInterface(new WebAppJsBridge(), "app");

        // 开启DOM storage
        setting.setDomStorageEnabled(true);

        setOverScrollMode(View.OVER_SCROLL_NEVER);

        //去掉垂直滚动条
        setVerticalScrollBarEnabled(false);

        // 禁用长按webview
        setOnLongClickListener(this);
        //回调bugly抓jsError
        CrashReport.setJavascriptMonitor(this, true);
        //下载监听
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                //使用默认的浏览器打开下载
                openExternalUrl(url);
            }
        });
    }



    /**
     * Returning true marks every long press as handled, so the WebView's default long-press
     * behaviour, such as text selection, never starts.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * Hands the download URL to whichever app accepts a browsable VIEW intent. If startActivity
     * throws, for example when no app matches, the stack trace is printed and the download does
     * nothing.
     */
    private void openExternalUrl(String url) {
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            viewIntent.setData(Uri.parse(url));
            getContext().startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
