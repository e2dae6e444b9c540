/*
 * Exposes native functions to page JavaScript, and each method runs when a script calls it through
 * the object that AvaCarWebView registers. The getters return SessionStore values and the API base
 * URL as strings. Each intent built here carries FLAG_ACTIVITY_NEW_TASK because it is started from
 * the application context rather than an activity. checkAppIsExist returns package-installed
 * checks as a JSON string. closeWebviewPage simulates a back key press.
 */
package com.torberel.sc.js;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.ui.li.mainpagedialog.ActivitisActivity;
import com.torberel.sc.avacar.ui.li.mainpagedialog.ShopLinkOpener;
import com.torberel.sc.avacar.ui.maindrive.H5Activity;
import com.torberel.sc.avacar.ui.maindrive.MonthReportActivity;
import com.torberel.sc.avacar.ui.user.personalcenter.UserInfoActivity;
import com.torberel.sc.avacar.url.WebUrls;
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.UrlParamUtils;

/**
 * 类描述: 与JS交互的接口
 *
 */
public class WebAppJsBridge {

    /**
     * The getters read SessionStore on every call with no caching, so the page always gets the
     * values current at that moment.
     */
    @JavascriptInterface
    public String getUserPhoneNum() {
        return SessionStore.getPhone();
    }

    @JavascriptInterface
    public String getUserId() {
        return SessionStore.getUserId();
    }

    @JavascriptInterface
    public String getUserAvatar() {
        return SessionStore.getUserIcon();
    }

    @JavascriptInterface
    public String getWebToken() {
        return SessionStore.getWebToken();
    }

    @JavascriptInterface
    public String getAccessToken() {
        return SessionStore.getToken();
    }

    @JavascriptInterface
    public String getBaseUrl() {
        return ApiUrls.getBaseUrl();
    }

    /**
     * 跳转到个人中心
     */
    @JavascriptInterface
    public void jumpToUserCenterActivity() {
        Intent intentUserInfo = new Intent(MyApplication.getAppContext(), UserInfoActivity.class);
        intentUserInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getAppContext().startActivity(intentUserInfo);
    }

    /**
     * 跳转到H5页面
     */
    @JavascriptInterface
    public void jumpToH5Activity(String url){
        Intent intentH5 = new Intent(MyApplication.getAppContext(), H5Activity.class);
        // The receiving activity reads the address from the extra key URL, and url is passed
        // exactly as given, with no base prepended.
        intentH5.putExtra("URL",url);
        intentH5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getAppContext().startActivity(intentH5);
    }

    /**
     * 跳转到本地H5
     */
    @JavascriptInterface
    public void jumpToH5ActivitybyLocalUrl(String url,boolean isneedshare){
        // url is a path relative to the WebUrls base, joined by plain concatenation, so any
        // separating slash must come from one side. For example, a base ending in a slash plus
        // page?title=abc gives that base followed by page?title=abc.
        String fullUrl = WebUrls.getInstance().getBaseUrl() + url;
        String title = UrlParamUtils.getUrlParam(fullUrl,"title");
        // The title query parameter picks the screen: a title equal to the month_report string
        // opens MonthReportActivity, and anything else opens H5Activity with the same URL and
        // needshare extras. Because equals is called on the resource string, a missing (null)
        // title safely takes the H5Activity branch.
        if (MyApplication.getAppContext().getString(R.string.month_report).equals(title)){
            Intent intentH5 = new Intent(MyApplication.getAppContext(), MonthReportActivity.class);
            intentH5.putExtra("URL",fullUrl);
            intentH5.putExtra("needshare",isneedshare);
            intentH5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(intentH5);
        }else {
            Intent intentH5 = new Intent(MyApplication.getAppContext(), H5Activity.class);
            intentH5.putExtra("URL",fullUrl);
            intentH5.putExtra("needshare",isneedshare);
            intentH5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(intentH5);
        }
    }

    /**
     * 跳转浏览器打开
     */
    @JavascriptInterface
    public void jumpToOtherBrowser(String url) {
        // Only an action and data are set, with no target package or chooser, so the system
        // resolves the app from the URI scheme.
        Intent intent= new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        MyApplication.getAppContext().startActivity(intent);
    }

    /**
     * 显示Toast
     */
    @JavascriptInterface
    public void showToast(String text) {
        ToastUtils.showToast(text);
    }

    /**
     * 获取网络状态
     *
     * @return true/false
     */
    @JavascriptInterface
    public boolean getNetworkStatus() {
        return NetworkUtil.getInstance().isNetworkAvailable(MyApplication.getAppContext());
    }


    /**
     * 检查有没有安装相关的App
     */
    @JavascriptInterface
    public String checkAppIsExist() {
        // Each key maps to a boolean from AppInfoUtil.isPackageInstalled for one fixed package
        // name, and all eight keys are always present. The page receives the object serialized,
        // ready for JSON.parse.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("jingdong", AppInfoUtil.isPackageInstalled("com.jingdong.app.mall"));
        jsonObject.addProperty("taobao", AppInfoUtil.isPackageInstalled("com.taobao.taobao"));
        jsonObject.addProperty("tmall", AppInfoUtil.isPackageInstalled("com.tmall.wireless"));
        jsonObject.addProperty("winxin", AppInfoUtil.isPackageInstalled("com.tencent.mm"));
        jsonObject.addProperty("amap", AppInfoUtil.isPackageInstalled("com.autonavi.minimap"));
        jsonObject.addProperty("weibo", AppInfoUtil.isPackageInstalled("com.sina.weibo"));
        jsonObject.addProperty("alipay", AppInfoUtil.isPackageInstalled("com.eg.android.AlipayGphone"));
        jsonObject.addProperty("qq", AppInfoUtil.isPackageInstalled("com.tencent.mobileqq"));
        return jsonObject.toString();
    }

    /**
     * 打开第三方App
     */
    @JavascriptInterface
    public boolean openThirdApp(String url) {
        Intent intent;
        try {
            // URI_INTENT_SCHEME accepts intent: URIs as well as ordinary ones. A string that
            // parseUri cannot read makes it throw, and the method returns false.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and selector and adding CATEGORY_BROWSABLE limits the parsed
        // intent to activities that accept browsable links, rather than any component the URI
        // names.
        intent.setComponent(null);
        intent.setSelector(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The method also returns false when no activity matches, because startActivity then
            // throws ActivityNotFoundException.
            MyApplication.getAppContext().startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public void openJDOBD(){
        // A fresh ShopLinkOpener is created on each call, so no opener state carries over between
        // calls.
        new ShopLinkOpener().openJdItem();
    }

    @JavascriptInterface
    public void openTBOBD(){
        new ShopLinkOpener().openTaobaoItem();
    }

    /**
     * 打开新网页
     */
    @JavascriptInterface
    public void openNewWebviewPage(String url){
        // Empty or null URLs are dropped silently, and the page gets no return value or feedback
        // either way.
        if (!TextUtils.isEmpty(url)) {
            ActivitisActivity.start(MyApplication.getAppContext(), url,true);
        }
    }

    /**
     * 结束网页
     */
    @JavascriptInterface
    public void closeWebviewPage(){
        try {
            // Injects a back key through the shell input command. Closing the output stream first
            // signals end of input, and waitFor blocks the calling bridge thread until the command
            // exits.
            Process process = Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_BACK);
            process.getOutputStream().close();
            process.waitFor();
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch (Exception e) {
            Logger.e("Exception when doBack", e.toString());
            // If the command fails, the back key is sent through Instrumentation on a new thread,
            // because sendKeyDownUpSync cannot run on the main thread. The method returns without
            // waiting for that thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                }
            }.start();
        }
    }
}
