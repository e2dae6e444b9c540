/*
 * Checks the web-backed screens and the JavaScript bridge under Robolectric. setUp starts a
 * backend, registers an account and binds a dongle. The mainScreen field is set only by the test
 * that opens the main screen, so tearDown destroys it only when present. WebView behaviour is read
 * through Robolectric's shadow: the URL last loaded, the JavaScript last evaluated, and the
 * WebViewClient's answer for a link. WebAppJsBridge methods are called directly, as a page would
 * call them, and the activities they start are read from the application's shadow.
 */
package com.torberel.sc.avacar.ui.maindrive;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.ui.li.mainpagedialog.ActivitisActivity;
import com.torberel.sc.avacar.ui.li.mainpagedialog.WebActivity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.ui.user.personalcenter.UserInfoActivity;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.js.WebAppJsBridge;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Drive tab's bundled chart page, the pages it and other links open, and the bridge the pages call. */
@RunWith(AppTestRunner.class)
public class DriveAndWebPagesTest {

    private BackendStandIn backend;
    /**
     * Stays null unless a test opens the main screen; tearDown checks it before destroying.
     */
    private ActivityController<MainShowActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        AppFlows.register(backend, "13600009999", "secret1");
        AppFlows.bindDongle("13600009999", "12345678", "LSVAB2BM0KN123456");
    }

    @After
    public void tearDown() {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        backend.stop();
    }

    @Test
    public void theDriveTabLoadsTheBundledChartForTheUserAndLogsItsUrlWithoutTheToken() throws Exception {
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        MainShowActivity main = mainScreen.get();
        ((RadioButton) main.findViewById(R.id.rdo_drive)).setChecked(true);
        WebView chart = main.findViewById(R.id.webview_drive);
        // The page loads asynchronously, so the test waits until a URL has been loaded at all.
        await(() -> shadowOf(chart).getLastLoadedUrl() != null);
        String userId = SessionStore.getUserId();
        // The URL the WebView loads carries the real token; only the logged copy below masks it.
        assertEquals("file:///android_asset/html/prod/avacar_chart.html?userId=" + userId + "&token=" + SessionStore.getWebToken(),
                shadowOf(chart).getLastLoadedUrl());
        // The logged line is expected to replace the token with "***" while keeping the user id.
        await(() -> backend.log().stream().anyMatch(line -> line.contains("行车页面url：file:///android_asset/html/prod/avacar_chart.html?userId="
                + userId + "&token=***")));
    }

    @Test
    public void theChartsReportLinkOpensTheMonthlyReportWhoseShareHandsItsPageToWeChat() throws Exception {
        AppFlows.installWeChat();
        // the link on the chart page, through the bridge
        new WebAppJsBridge().jumpToH5ActivitybyLocalUrl("avacar_chart.html?view=month&title=月报", true);
        // The bridge starts activities from the application context, so the started intent is read
        // from the application's shadow.
        Intent opened = shadowOf(MyApplication.instance).getNextStartedActivity();
        assertEquals(MonthReportActivity.class.getName(), opened.getComponent().getClassName());
        MonthReportActivity report = Robolectric.buildActivity(MonthReportActivity.class, opened).setup().get();
        ViewGroup frame = report.findViewById(R.id.content);
        // The report adds its WebView as the last child of the content frame, and the test depends
        // on that position.
        WebView page = (WebView) frame.getChildAt(frame.getChildCount() - 1);
        // The relative page name passed to the bridge is loaded from the bundled asset folder with
        // its query unchanged.
        assertEquals("file:///android_asset/html/prod/avacar_chart.html?view=month&title=月报", shadowOf(page).getLastLoadedUrl());

        report.findViewById(R.id.iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_wx_friends).performClick();
        // the page answers which month it shows
        assertEquals("mobile.getJsData('activeMonth')", shadowOf(page).getLastEvaluatedJavascript());
        // evaluateJavascript hands back a JSON value, so the string arrives in quotes. The
        // assertion below expects it without quotes at the end of the shared URL.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"2026-11\"");
        Intent toWeChat = shadowOf(MyApplication.instance).getNextStartedActivity();
        SendMessageToWX.Req request = new SendMessageToWX.Req(toWeChat.getExtras());
        // The cast fails with ClassCastException if the shared media is not a web page object.
        String shared = ((WXWebpageObject) request.message.mediaObject).webpageUrl;
        assertTrue(shared, shared.contains("monthly_report.html?") && shared.endsWith("&activeMonth=2026-11"));
        // The first argument is the failure message, here carrying the URL that was shared.
        assertTrue("the token goes encrypted: " + shared, shared.startsWith("https://"));
    }

    @Test
    public void anInAppPageOpensEveryLinkAsANewPage() throws Exception {
        // The page to show is passed as the "URL" extra.
        H5Activity page = Robolectric.buildActivity(H5Activity.class,
                new Intent(MyApplication.instance, H5Activity.class).putExtra("URL", "http://portal.example/faq.html")).setup().get();
        WebView content = page.findViewById(R.id.webview);
        assertEquals("http://portal.example/faq.html", shadowOf(content).getLastLoadedUrl());
        // WebResourceRequest is an interface, so the test implements each of its methods. A true
        // return means the WebView does not load the link itself; instead it starts a new
        // H5Activity, checked below.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content,
                new android.webkit.WebResourceRequest() {
                    public android.net.Uri getUrl() { return android.net.Uri.parse("http://portal.example/terms.html"); }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return true; }
                    public String getMethod() { return "GET"; }
                    public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
                }));
        Intent next = AppFlows.nextScreen(page);
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        // The new page receives the link under the same "URL" extra the first page was given.
        assertEquals("http://portal.example/terms.html", next.getStringExtra("URL"));
    }

    @Test
    public void theBridgeAnswersAndNavigatesAsThePagesAsk() throws Exception {
        WebAppJsBridge app = new WebAppJsBridge();
        // Each getter is compared with the value the app's own classes hold, so the bridge tracks
        // the session rather than a copy made when it was created.
        assertEquals(SessionStore.getUserId(), app.getUserId());
        assertEquals(SessionStore.getWebToken(), app.getWebToken());
        assertEquals(ApiUrls.getBaseUrl(), app.getBaseUrl());
        app.jumpToUserCenterActivity();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(MyApplication.instance).getNextStartedActivity().getComponent().getClassName());
        // A URL passed to openNewWebviewPage opens in ActivitisActivity.
        app.openNewWebviewPage("http://portal.example/campaign.html");
        Intent campaign = shadowOf(MyApplication.instance).getNextStartedActivity();
        assertEquals(ActivitisActivity.class.getName(), campaign.getComponent().getClassName());
    }

    @Test
    public void theCampaignPageLoadsOnlyWebAndBundledPages() throws Exception {
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent(MyApplication.instance, WebActivity.class).putExtra("URL", "http://portal.example/a.html")).setup().get();
        WebView content = page.findViewById(R.id.webview);
        // This is the String overload of shouldOverrideUrlLoading; the page had already loaded
        // a.html, so the last loaded URL is never null.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "weixin://dl/business");
        // After the weixin: link the last loaded URL still does not use that scheme, so such links
        // are not loaded in the page.
        assertFalse(shadowOf(content).getLastLoadedUrl().startsWith("weixin:"));
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "file:///android_asset/html/prod/medal.html");
        // A bundled asset link is loaded in the same WebView.
        assertEquals("file:///android_asset/html/prod/medal.html", shadowOf(content).getLastLoadedUrl());
    }
}
