/*
 * Shows one medal's web page in an embedded web view and lets the user share it. A caller opens
 * the screen through start, which passes the page address as an intent extra. initViews binds the
 * layout, builds and configures the web view, loads that address, and shows or hides the share
 * icon based on the address's activation parameter. Links tapped inside the page open in a
 * separate web screen instead of navigating here. Sharing asks the loaded page's script for share
 * data, turns it into a link that carries the stored nickname, and hands that link to the sharing
 * helper.
 */
package com.torberel.sc.avacar.ui.li.medal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.bean.MedalShareInfo;
import com.torberel.sc.avacar.url.ShareUrls;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.log.Logger;
import com.torberel.sc.avacar.ui.maindrive.H5Activity;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.UrlParamUtils;
import com.torberel.sc.avacar.views.ShareDialog;
import com.torberel.sc.avacar.wxapi.ShareUtils;
import com.torberel.sc.js.AvaCarWebView;

public class MedalDetails extends BaseLocationActivity {

    @BindView(R.id.content)
    public FrameLayout content;

    @BindView(R.id.bar)
    ProgressBar bar;

    @BindView(R.id.tv_title)
    public TextView mTvTitle;

    /**
     * Share icon. initWebView sets its image, and the activation parameter decides whether it is
     * visible.
     */
    @BindView(R.id.iv_right)
   ImageView mShare;

    private Unbinder unbinder;
    /**
     * Created in code rather than taken from the layout; this activity owns it and destroys it in
     * onDestroy.
     */
    private AvaCarWebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Binding has to come first, because initWebView uses content and mShare, which stay null
        // until they are bound.
        unbinder = ButterKnife.bind(this);
        initWebView();
        String url=getIntent().getStringExtra("URL");
        // The clients are installed before loadUrl, so the first page's navigation, title and
        // progress already go through them.
        setupWebViews();
        webView.loadUrl(url);

        Logger.error("勋章详情url："+url);
       // An activation value of "0" hides the share icon and "1" shows it, so an address ending in
       // "?activation=1" makes it visible; any other value leaves the visibility set by the
       // layout.
       switch (UrlParamUtils.getUrlParam(url,"activation")){
            case "0":
                mShare.setVisibility(View.GONE);
                break;
            case "1":
                mShare.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    /**
     * The extra key "URL" must match the key initViews reads.
     */
    public static void start(Context context,String url){
        Intent intent =new Intent(context,MedalDetails.class);
        intent.putExtra("URL",url);
        context.startActivity(intent);
    }

    /**
     * Puts the web view inside the content frame, so it fills the area the layout reserves for it.
     */
    private void initWebView() {
        webView = new AvaCarWebView(this);
        content.addView(webView);
        mShare.setImageResource(R.mipmap.share);
    }

    @OnClick(R.id.tv_back)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.iv_right)
    void shareClick(View view) {
        share();

    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebViews() {
        // Both overloads return true, so the web view never follows a link itself; each tapped
        // link opens a new H5Activity and this page stays as it is.
        webView.setWebViewClient(new WebViewClient() {
            // 页面内跳转交给 H5Activity 打开
            @SuppressLint({"NewApi"})
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                H5Activity.start(view.getContext(),request.getUrl().toString(),true);
                return true;
            }

            // Older platform versions call this String overload instead of the request overload;
            // it routes the link the same way.
            @SuppressWarnings("deprecation")
            @Override public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                H5Activity.start(view.getContext(),url,true);
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling and returning true means no alert dialog is shown, and the page's
                // alert call returns at once.
                result.cancel();
                return true;
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {//页面包含标题，设置成页面标题
                super.onReceivedTitle(view, title);
                // An empty title is ignored, so the previous header text stays.
                if(!TextUtils.isEmpty(title)) {
                    mTvTitle.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden; any lower value makes an invisible bar visible again,
                // so a load after a finished one shows progress again. A bar that is GONE stays
                // hidden, because only INVISIBLE is checked.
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
        // Unbinding clears the bound fields and click listeners. The web view is then detached
        // from its parent before it is stopped and destroyed, because destroy is meant for a view
        // that has already been removed from the hierarchy.
        if (unbinder != null) {
            unbinder.unbind();
        }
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
    public void onBackPressed() {
        // Back walks the web history first, and the screen closes only when the page has no
        // earlier entry.
        if(webView.canGoBack()){
            webView.goBack();

        }else{
            super.onBackPressed();
        }
    }

    private void share() {
         // The dialog reports the chosen type: 0 shares the medal detail data, 1 shares the
         // active-month data, and any other value does nothing.
         ShareDialog.showShareDialog(MedalDetails.this,(type) -> {
            switch (type){
                case 0:
                    // value is the JSON encoding of what the page's mobile.getJsData returns; Gson
                    // maps it onto MedalShareInfo, and only its url field is used.
                    webView.evaluateJavascript("mobile.getJsData('medalDetail')", value -> {
                         try {
                             Logger.error("勋章分享："+"URL->"+value);
                            // An empty result skips sharing entirely.
                            if (!TextUtils.isEmpty(value)) {
                                MedalShareInfo info = new Gson().fromJson(value, MedalShareInfo.class);
                                  if (info != null) {
                                    String url = info.url;
                                     Logger.error("勋章分享1："+"URL->"+url);
                                      // Removes every double-quote character, so a url given as
                                      // "p?id=3" with its quotes becomes p?id=3 before it is
                                      // appended to the base address.
                                      String newUrl=url.replace("\"","").replace("\"","");
                                      Logger.error("勋章分享2："+"URL->"+newUrl);
                                     // For example, base "B" and url "p?id=3" give
                                     // "Bp?id=3&nickName=" followed by the encoded nickname. The url must
                                     // already carry a query for nickName to become a parameter.
                                     String shareUrl = ShareUrls.getInstance().getBaseUrl()
                                             +newUrl+"&nickName="+Uri.encode(SessionStore.getNickname());
                                     ShareUtils.shareWebpage(context,
                                             shareUrl
                                           , getString(R.string.detail_share_title)
                                           , getString(R.string.detail_share_msg)
                                           , 0, ShareUtils.TYPE_MINE);
                                     }
                             }
                        } catch (Exception e) {
                            // Any failure while parsing, building the link or sharing ends here,
                            // including a missing url field; the stack trace is printed and
                            // nothing is shared.
                            e.printStackTrace();
                        }

                    });
                    break;
                case 1:
                    // Same steps as case 0, except that the page is asked for its 'activeMonth'
                    // data.
                    webView.evaluateJavascript("mobile.getJsData('activeMonth')", value -> {
                        try {
                               MedalShareInfo info = new Gson().fromJson(value, MedalShareInfo.class);
                              String url = info.url;
                             String newUrl=url.replace("\"","").replace("\"","");
                             String shareUrl = ShareUrls.getInstance().getBaseUrl() +newUrl+"&nickName="+Uri.encode(SessionStore.getNickname());
                             ShareUtils.shareWebpage(context,
                                     shareUrl
                             , getString(R.string.detail_share_title)
                             , getString(R.string.detail_share_msg)
                             , 0
                             , ShareUtils.TYPE_MINE);
                         } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });
                    break;
                default:
                    break;
            }
        });
    }
}
