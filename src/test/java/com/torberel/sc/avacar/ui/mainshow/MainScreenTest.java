package com.torberel.sc.avacar.ui.mainshow;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.nextScreen;
import static com.torberel.sc.avacar.AppFlows.register;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.updatalibrary.Model.EBShowUpdataDialog;
import com.example.updatalibrary.http.StorageConfig;
import com.example.updatalibrary.server.DownService;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.ui.li.mainpagedialog.WebActivity;
import com.torberel.sc.avacar.ui.linkdevice.LinkCheckActivity;
import com.torberel.sc.avacar.ui.WelcomeActivity;
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.views.NoScrollViewPager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen after registration, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    private BackendStandIn backend;
    /**
     * Kept so tearDown can destroy the activity; it stays null in a test that never builds the
     * main screen, which the null check in tearDown allows for.
     */
    private ActivityController<MainShowActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        // the main screen leaves its EventBus subscriptions behind only when destroyed
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        // System properties are JVM-wide, so without clearing them a release, release file or
        // chunked setting from one test would reach the next test's backend.
        System.clearProperty("avacar.backend.release");
        System.clearProperty("avacar.backend.releaseFile");
        System.clearProperty("avacar.backend.chunked");
        backend.stop();
    }

    @Test
    public void fourTabsSwitchAndWithoutADongleContactLeadsToTheLinkCheck() throws Exception {
        register(backend, "13700001111", "secret1");
        // setup() drives the activity through create, start and resume, so the pager and radio
        // buttons exist before the checks; the assignment inside the expression both stores the
        // controller for tearDown and yields the activity.
        MainShowActivity main = (mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup()).get();
        NoScrollViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        ((RadioButton) main.findViewById(R.id.rdo_service)).setChecked(true);
        // Checking the service tab moves the pager to its last page, index 3 of the 4.
        assertEquals(3, pager.getCurrentItem());
        ((RadioButton) main.findViewById(R.id.rdo_contact)).setChecked(true);
        // Without a bound dongle, the contact tab starts LinkCheckActivity instead of turning the
        // page, so the pager is still on 3 afterwards.
        assertEquals(LinkCheckActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        assertEquals(3, pager.getCurrentItem());
        ((RadioButton) main.findViewById(R.id.rdo_home)).setChecked(true);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theHeartbeatReportsTheSessionOnline() throws Exception {
        register(backend, "13700001111", "secret1");
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        // The trailing space after the user id keeps one id from matching another that merely
        // begins with it, for example id 1 against a line for id 12.
        await(() -> backend.log().stream().anyMatch(line -> line.startsWith("heartbeat " + SessionStore.getUserId() + " ")));
    }

    @Test
    public void theOperationsPopUpShowsOnceADayAndItsTapOpensThePageAndReportsTheVisit() throws Exception {
        register(backend, "13700001111", "secret1");
        MainShowActivity main = (mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup()).get();
        // The pop-up comes after a network round trip, and requiring the picture view tells it
        // apart from any other dialog that may be showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mPic) != null);
        Dialog popUp = ShadowDialog.getLatestDialog();
        popUp.findViewById(R.id.mPic).performClick();
        Intent page = nextScreen(main);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // The WebView must have loaded exactly the URL carried in the intent's "URL" extra.
        assertEquals(page.getStringExtra("URL"), shadowOf(view).getLastLoadedUrl());
        // Robolectric loads no page: the page's end is told to the client as the WebView would
        shadowOf(view).getWebViewClient().onPageFinished(view, page.getStringExtra("URL"));
        await(() -> backend.log().contains("dialog visit 1 type 2"));

        // the same day, the main screen coming back asks for no pop-up again
        ShadowDialog.reset();
        // Pausing and resuming runs the main screen's resume path again, which is where a second
        // pop-up request would come from.
        mainScreen.pause().resume();
        // An absent dialog cannot be polled for, so a fixed seven-second wait stands in for await;
        // it has to outlast the time the first pop-up took to appear.
        AppFlows.pause(7000);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerReleaseIsAnnouncedAndItsPackageDownloaded() throws Exception {
        byte[] content = "release 9.9 package".getBytes("UTF-8");
        Dialog update = announce("9.9", content);
        update.findViewById(R.id.sure).performClick();
        // The download path joins the storage root, the app label, an app folder and the release
        // name, so release 9.9 lands as avacar-9.9.apk.
        File file = new File(StorageConfig.externalStorageDir + "/" + AppInfoUtil.getAppLabel() + "/app/avacar-9.9.apk");
        // Waiting for the full length first means the bytes are read only once the file is
        // complete; the array comparison then shows the copy is exact.
        await(() -> file.length() == content.length);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aPackageSentWithoutItsLengthIsOfferedForInstallOnceDownloaded() throws Exception {
        System.setProperty("avacar.backend.chunked", "true");
        Dialog update = announce("9.9", "release 9.9 package".getBytes("UTF-8"));
        TextView sure = update.findViewById(R.id.sure);
        List<String> labels = new ArrayList<>();
        // A watcher records every label the button takes on, so the install label is caught even
        // if a later state replaces it.
        sure.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                labels.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The click starts the download through the service that announce bound.
        sure.performClick();
        // the download ends at the stream's end and offers the install (which Robolectric's
        // file provider, kept from an earlier test, may then refuse)
        await(() -> labels.contains(mainScreen.get().getString(R.string.install)));
    }

    @Test
    public void aPackageTheServerDoesNotHaveEndsTheDownloadWithARetry() throws Exception {
        Dialog update = announce("9.9", null);
        TextView sure = update.findViewById(R.id.sure);
        sure.performClick();
        // Both conditions are needed: the retry label alone would not show that the button can be
        // pressed again.
        await(() -> mainScreen.get().getString(R.string.retry).contentEquals(sure.getText()) && sure.isEnabled());
    }

    /** The update dialog of that release on the main screen, bound to the download service; no content, no package. */
    private Dialog announce(String release, byte[] content) throws Exception {
        if (content != null) {
            File apk = File.createTempFile("release", ".apk");
            Files.write(apk.toPath(), content);
            System.setProperty("avacar.backend.releaseFile", apk.getPath());
        }
        System.setProperty("avacar.backend.release", release);
        // the launcher's start checks for an update; the main screen it leads to announces it
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The event is sticky on the default EventBus, so the main screen built afterwards still
        // receives it; waiting here makes sure the launcher's update check has finished before the
        // user registers.
        await(() -> EventBus.getDefault().getStickyEvent(EBShowUpdataDialog.class) != null);
        register(backend, "13700001111", "secret1");
        MainShowActivity main = (mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup()).get();
        // The update dialog is recognised by its confirm button, since other dialogs may be
        // showing on the main screen.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sure) != null);
        // The service is created directly and its binder is given to the application's shadow, so
        // when the dialog's button binds DownService, Robolectric hands back this instance's
        // binder.
        DownService service = Robolectric.buildService(DownService.class).create().get();
        shadowOf(MyApplication.instance).setComponentNameAndServiceForBindService(
                new ComponentName(main, DownService.class), service.onBind(new Intent(main, DownService.class)));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aReleaseThatOnlyAddsAPatchNumberIsAnnounced() throws Exception {
        System.setProperty("avacar.backend.release", "1.0.1"); // this build is 1.0
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Only the posting of the sticky update event is checked: its presence shows that adding a
        // patch number counts as a newer release.
        await(() -> EventBus.getDefault().getStickyEvent(EBShowUpdataDialog.class) != null);
    }
}
