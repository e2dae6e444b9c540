package com.torberel.sc.avacar.ui.user;

import static com.torberel.sc.avacar.AppFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.ui.li.svwhome.chekidentity.SvwHomeCheckActivity;
import com.torberel.sc.avacar.ui.li.svwhome.login.SvwHomeBindActivity;
import com.torberel.sc.avacar.ui.mainservice.BookRecordActivity;
import com.torberel.sc.avacar.ui.user.forget.PwdBackActivity;
import com.torberel.sc.avacar.ui.user.forget.PwdResetActivity;
import com.torberel.sc.avacar.ui.user.login.LoginActivity;
import com.torberel.sc.avacar.ui.user.personalcenter.UserInfoActivity;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.views.CodeInputDialog;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Account jobs from the login screen against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * One number for every test; each test registers it on the backend it has just started.
     */
    private static final String PHONE = "13912345678";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void registrationWithSmsCodeEndsLoggedIn() throws Exception {
        // register returns the intent the registration flow ended with, which must open the main
        // screen.
        assertEquals(MainShowActivity.class.getName(), register(backend, PHONE, "secret1").getComponent().getClassName());
        assertTrue(SessionStore.getToken().length() > 0);
        assertNull("the SMS code is used once", backend.smsCode(PHONE));
    }

    @Test
    public void loginWithPasswordReachesMainScreenAndWrongOnesLeadToCaptcha() throws Exception {
        register(backend, PHONE, "secret1");
        SessionStore.setToken("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone is entered once; only the password field changes in the attempts below.
        type(login, R.id.login_phone, PHONE);

        // a short password is not sent: had it counted as a wrong one, the third below would
        // already be answered with the graphic code
        type(login, R.id.login_pwd, "12345");
        login.findViewById(R.id.layout_tologin).performClick();
        pause(2000); // the log-in button's double-tap guard

        // three wrong passwords: the server's message each time, then a graphic code is asked
        type(login, R.id.login_pwd, "wrong12");
        // Three clicks with the same wrong password. The toast is reset before each click so await
        // sees only that attempt's message, and the two-second pause clears the button's
        // double-tap guard before the next try.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            login.findViewById(R.id.layout_tologin).performClick();
            await(() -> ShadowToast.getLatestToast() != null);
            pause(2000);
        }
        // After the third failure, the latest toast is the message for response code 10105.
        assertEquals(login.getString(R.string.avacar_resp_code_10105), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pwd, "secret1");
        // Even the right password now has to pass the graphic code, so a CodeInputDialog appears
        // instead of the main screen.
        login.findViewById(R.id.layout_tologin).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof CodeInputDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog codeDialog = ShadowDialog.getLatestDialog();

        // the code drawn on the image, typed into the dialog, lets the login through
        String code = lastCaptcha();
        ((EditText) codeDialog.findViewById(R.id.et_inputPin)).setText(code);
        codeDialog.findViewById(R.id.iv_sure).performClick();
        assertEquals(MainShowActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertEquals(PHONE, SessionStore.getPhone());
        assertTrue(SessionStore.getToken().length() > 0);
        // the main screen binds the push account of the user who logged in
        ActivityController<MainShowActivity> main = Robolectric.buildActivity(MainShowActivity.class).setup();
        await(() -> SessionStore.getUserId().equals(MyApplication.instance
                .getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).getString("account", "")));
        // This class has no tearDown for activities, so the main screen is destroyed here before
        // the backend stops.
        main.pause().stop().destroy();
    }

    @Test
    public void unlockingThePhoneIntoAnotherAppOverTheLoginWarnsOfIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the phone is unlocked into another app, on top, that may draw over others
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 4242, new String[] {"com.example.other"});
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        other.processState = 2; // the top state, as the app reads it
        // The shadow ActivityManager reports only this one foreground process, so the app sees
        // another app as the one on top.
        shadowOf((ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        // Overlay permission is granted so the app may show its warning on top of the other app.
        ShadowSettings.setCanDrawOverlays(true);
        // ACTION_USER_PRESENT is the broadcast sent when the user unlocks the device, which
        // triggers the check.
        login.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The warning is added as a window through the WindowManager rather than shown as a
        // dialog, so the shadow window manager's views are searched for one that holds the OK
        // button.
        ShadowWindowManagerImpl windows = Shadow.extract(login.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        await(() -> windows.getViews().stream().anyMatch(view -> view.findViewById(R.id.tv_ok) != null));
    }

    @Test
    public void forgottenPasswordSetsOneTheNextLoginAccepts() throws Exception {
        register(backend, PHONE, "secret1");
        PwdBackActivity back = Robolectric.buildActivity(PwdBackActivity.class).setup().get();
        type(back, R.id.pwdback_phone, PHONE);
        pause(1500);
        back.findViewById(R.id.pwdback_get_captcha).performClick();
        await(() -> backend.smsCode(PHONE) != null);
        type(back, R.id.pwdback_captcha, backend.smsCode(PHONE));
        pause(1500);
        back.findViewById(R.id.layout_regnext).performClick();
        Intent next = nextScreen(back);
        // The reset screen is built from the intent the check screen started, so it gets whatever
        // extras that screen passed on.
        PwdResetActivity reset = Robolectric.buildActivity(PwdResetActivity.class, next).setup().get();
        // two different entries are refused on the screen
        type(reset, R.id.pwdreset_inputfirst, "renewed2");
        type(reset, R.id.pwdreset_inputagain, "renewed3");
        reset.findViewById(R.id.pwdreset_next).performClick();
        // The mismatch is caught on the screen without a request, so the toast is there at once
        // and no await is needed.
        assertEquals(reset.getString(R.string.pwd_diff), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.pwdreset_inputagain, "renewed2");
        reset.findViewById(R.id.pwdreset_next).performClick();
        // A matching pair goes to the server, so the success toast is awaited.
        await(() -> reset.getString(R.string.avacar_reset_pwd_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), nextScreen(reset).getComponent().getClassName());

        // A full login with the new password proves the server, not only the app, took the change.
        assertEquals(MainShowActivity.class.getName(), login(PHONE, "renewed2").getComponent().getClassName());
    }

    @Test
    public void crmLoginOfAnUnboundAccountGoesThroughTheSmsCheckThenLogsInDirectly() throws Exception {
        register(backend, PHONE, "secret1");
        SessionStore.setToken("");
        SvwHomeBindActivity bind = Robolectric.buildActivity(SvwHomeBindActivity.class).setup().get();
        type(bind, R.id.et_acc, PHONE);
        type(bind, R.id.et_psw, "secret1");
        ((android.widget.CheckBox) bind.findViewById(R.id.checkBox)).setChecked(true);
        bind.findViewById(R.id.login).performClick();
        // For an account not yet bound, the CRM login leads to the SMS identity check instead of
        // the main screen.
        Intent check = nextScreen(bind);
        assertEquals(SvwHomeCheckActivity.class.getName(), check.getComponent().getClassName());

        SvwHomeCheckActivity identity = Robolectric.buildActivity(SvwHomeCheckActivity.class, check).setup().get();
        type(identity, R.id.et_acc, PHONE);
        // the idle label is what lets a full phone number enable the SMS button
        assertTrue(identity.findViewById(R.id.getMsgCode).isEnabled());
        identity.findViewById(R.id.getMsgCode).performClick();
        await(() -> backend.smsCode(PHONE) != null);
        type(identity, R.id.et_psw, backend.smsCode(PHONE));
        identity.findViewById(R.id.login).performClick();
        // A non-empty token is the sign that the identity check logged in and bound the account.
        await(() -> SessionStore.getToken().length() > 0);

        // bound now: the next CRM log-in opens the main screen
        SessionStore.setToken("");
        SvwHomeBindActivity again = Robolectric.buildActivity(SvwHomeBindActivity.class).setup().get();
        type(again, R.id.et_acc, PHONE);
        type(again, R.id.et_psw, "secret1");
        ((android.widget.CheckBox) again.findViewById(R.id.checkBox)).setChecked(true);
        again.findViewById(R.id.login).performClick();
        // Once bound, the same credentials go straight to the main screen with no SMS check.
        assertEquals(MainShowActivity.class.getName(), nextScreen(again).getComponent().getClassName());
        assertTrue(SessionStore.getToken().length() > 0);
        // and the personal centre shows the member card of the bound account
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The member card row appears only after the profile has loaded, so its visibility is
        // awaited before its texts are read.
        await(() -> centre.findViewById(R.id.rl_svw_home).getVisibility() == android.view.View.VISIBLE);
        assertEquals("蓝钻", ((android.widget.TextView) centre.findViewById(R.id.tv_svw)).getText().toString());
        assertEquals(centre.getString(R.string.label_member_level), ((android.widget.TextView) centre.findViewById(R.id.tv_svw_home)).getText().toString());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndAnUnknownOneForcesTheLogout() throws Exception {
        register(backend, PHONE, "secret1");
        String first = SessionStore.getToken();
        backend.expireAccessTokens();
        // Building the screen makes a request with the expired token; the app refreshes it and
        // stores a different, non-empty token, which is what the await checks.
        Robolectric.buildActivity(BookRecordActivity.class).setup();
        await(() -> !SessionStore.getToken().equals(first) && SessionStore.getToken().length() > 0);
        BookRecordActivity records = Robolectric.buildActivity(BookRecordActivity.class).setup().get();
        await(() -> records.findViewById(R.id.book_record_empty).getVisibility() == android.view.View.VISIBLE);
        assertEquals("暂无预约记录", ((android.widget.TextView) records.findViewById(R.id.book_record_empty)).getText().toString());

        SessionStore.setToken("unknown");
        BookRecordActivity refused = Robolectric.buildActivity(BookRecordActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen(refused).getComponent().getClassName());
    }

    /**
     * Returns the text after the last space of the most recent log line that starts with
     * "captcha"; when no such line exists the assertion fails the test.
     */
    private String lastCaptcha() {
        String code = null;
        for (String line : backend.log()) {
            // Later matches overwrite earlier ones, so the code of the newest captcha wins.
            if (line.startsWith("captcha")) code = line.substring(line.lastIndexOf(' ') + 1);
        }
        assertNotNull(code);
        return code;
    }
}
