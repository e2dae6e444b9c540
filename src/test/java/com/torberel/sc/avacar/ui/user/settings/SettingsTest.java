package com.torberel.sc.avacar.ui.user.settings;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.nextScreen;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.logging.AppLogger;
import com.torberel.sc.avacar.url.ShareUrls;
import com.torberel.sc.avacar.ui.li.settingguide.HWSettingGuide;
import com.torberel.sc.avacar.ui.li.settingguide.XMSettingGuide;
import com.torberel.sc.avacar.ui.maindrive.H5Activity;
import com.torberel.sc.avacar.ui.user.personalcenter.UserInfoActivity;
import com.torberel.sc.avacar.util.SessionStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen of the personal centre. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        // Registers a phone number and password first, so every test runs with a session whose
        // user id the report test later reads from SessionStore.
        AppFlows.register(backend, "13600006666", "secret1");
    }

    @After
    public void tearDown() {
        // Stopping it after each test keeps server state from leaking into the next test's new
        // backend.
        backend.stop();
    }

    @Test
    public void theSettingsLoadAndThePushToggleIsKeptOnTheServer() throws Exception {
        // The centre's iv_right opens settings; building SettingActivity from nextScreen(centre)
        // gives it the same Intent the app would.
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.iv_right).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextScreen(centre)).setup().get();
        // pushIcon gives 0 while the icon has no drawable, so this waits until the loaded setting
        // shows push as on.
        await(() -> pushIcon(settings) == R.mipmap.avacar_cb_open);
        // the environments show only once their switch is on
        assertEquals(View.GONE, settings.findViewById(R.id.ll_environment).getVisibility());
        // One click turns push off, and the icon changes at once, before any server reply.
        settings.findViewById(R.id.iv_push).performClick();
        assertEquals(R.mipmap.avacar_cb_close, pushIcon(settings));
        // Gives the change time to be sent before a second screen loads the setting again.
        AppFlows.pause(500);

        // Built with no Intent, this new screen loads the setting afresh; seeing the closed icon
        // shows the off state outlived the first screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        await(() -> pushIcon(again) == R.mipmap.avacar_cb_close);
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        // 2048 zero bytes in the app cache dir give the clear something to delete.
        File cached = new File(MyApplication.instance.getCacheDir(), "page.html");
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !cached.exists());
        assertEquals(settings.getString(R.string.avacar_personal_setting_clr_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProblemReportWithTheZippedLogsReachesTheServer() throws Exception {
        // mkdirs first so the write below does not fail on a fresh log directory.
        new File(AppLogger.logDir).mkdirs();
        Files.write(new File(AppLogger.logDir, "2026-01-01-avacar.log").toPath(), "connect failed".getBytes());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Waits for the screen's load to finish (any push icon at all) before opening the report.
        await(() -> pushIcon(settings) != 0);
        settings.findViewById(R.id.rl_report).performClick();
        ReportProblemActivity report = Robolectric.buildActivity(ReportProblemActivity.class, nextScreen(settings)).setup().get();
        ListView questions = report.findViewById(R.id.list_view);
        // the third question of the stand-in's list: "无法连接设备" (11) under "连接问题" (1)
        questions.performItemClick(null, 2, 2);
        report.findViewById(R.id.btn_save).performClick();
        // The report screen finishes once the submit is accepted.
        await(() -> report.isFinishing());
        assertEquals(report.getString(R.string.avacar_personal_submit_report_success), ShadowToast.getTextOfLatestToast());
        String userId = SessionStore.getUserId();
        await(() -> backend.log().stream().anyMatch(line -> line.matches("obd log " + userId + " \\d+ bytes")));
        // The question line must carry the user id and both ids, each quoted as JSON strings.
        assertTrue(backend.log().stream().anyMatch(line -> line.startsWith("question " + userId)
                && line.contains("\"11\"") && line.contains("\"1\"")));
    }

    @Test
    public void helpAndPrivacyOpenTheirPages() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_help).performClick();
        Intent help = nextScreen(settings);
        assertEquals(H5Activity.class.getName(), help.getComponent().getClassName());
        assertEquals(ShareUrls.getInstance().getFaqUrl(), help.getStringExtra("URL"));
        settings.findViewById(R.id.rl_privacy).performClick();
        assertEquals(ShareUrls.getInstance().getPrivacyUrl(), nextScreen(settings).getStringExtra("URL"));
    }

    @Test
    public void theGuideForThePhonesMakerOpensItsSettingsScreen() throws Exception {
        // ShadowBuild sets Build.MANUFACTURER, which decides which maker's guide rl_qa opens.
        ShadowBuild.setManufacturer("HUAWEI");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_qa).performClick();
        HWSettingGuide huawei = Robolectric.buildActivity(HWSettingGuide.class, nextScreen(settings)).setup().get();
        huawei.findViewById(R.id.auopen_set).performClick();
        assertEquals("com.huawei.systemmanager", shadowOf(huawei).getNextStartedActivity().getComponent().getPackageName());

        // The maker is changed while the same settings screen stays open, so the guide must be
        // chosen at each click, not when the screen was built.
        ShadowBuild.setManufacturer("Xiaomi");
        settings.findViewById(R.id.rl_qa).performClick();
        XMSettingGuide xiaomi = Robolectric.buildActivity(XMSettingGuide.class, nextScreen(settings)).setup().get();
        xiaomi.findViewById(R.id.battary_set).performClick();
        assertEquals("com.miui.powerkeeper", shadowOf(xiaomi).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Returns the resource id Robolectric recorded for the icon's drawable, or 0 when there is
     * none, so tests can compare it with R.mipmap ids.
     */
    private static int pushIcon(SettingActivity settings) {
        ImageView icon = settings.findViewById(R.id.iv_push);
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
