package com.torberel.sc.avacar.ui.user.personalcenter;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.ui.user.login.LoginActivity;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre of a registered user with a bound dongle. */
@RunWith(AppTestRunner.class)
public class PersonalCentreTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        AppFlows.register(backend, "13600004444", "secret1");
        AppFlows.bindDongle("13600004444", "12345678", "LSVAB2BM0KN123456");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theProfileIsShownAndTheDaysSignInIsAcceptedOnce() throws Exception {
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("小李", text(centre, R.id.tv_nick_name));
        assertEquals(Utils2.maskMiddle("13600004444"), text(centre, R.id.tv_phone));
        assertEquals("12345678", text(centre, R.id.tv_pin));
        await(() -> centre.getString(R.string.app_sign_in).equals(text(centre, R.id.sign)) && "0".equals(text(centre, R.id.gold)));

        centre.findViewById(R.id.sign).performClick();
        // a first day's sign-in earns one coin, and the button turns to "signed in"
        await(() -> centre.getString(R.string.app_signed_in).equals(text(centre, R.id.sign)) && "1".equals(text(centre, R.id.gold)));
        assertEquals("已连续签到1天", text(centre, R.id.days));
        assertEquals(false, centre.findViewById(R.id.sign).isEnabled());
    }

    @Test
    public void aNewNicknameIsSavedAndAnEmptyOneRefused() throws Exception {
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.rl_nick).performClick();
        EditNickNameActivity edit = Robolectric.buildActivity(EditNickNameActivity.class, AppFlows.nextScreen(centre)).setup().get();
        AppFlows.type(edit, R.id.et_name, "");
        AppFlows.pause(1600);
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(edit.getString(R.string.alias_set_hint), ShadowToast.getTextOfLatestToast());
        AppFlows.type(edit, R.id.et_name, "小王");
        AppFlows.pause(1600);
        edit.findViewById(R.id.btn_save).performClick();
        await(() -> edit.getString(R.string.avacar_save_nick_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小王", SessionStore.getNickname());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheLogin() throws Exception {
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = AppFlows.nextScreen(centre);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", SessionStore.getToken());
        assertEquals("", SessionStore.getPin());
    }

    @Test
    public void unbindingTheDongleClearsPinAndVinOnBothSides() throws Exception {
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.tv_unbind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> centre.getString(R.string.avacar_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SessionStore.getPin());
        assertEquals("", SessionStore.getVin());
        assertEquals(centre.getString(R.string.avacar_personal_not_bind_dev), text(centre, R.id.tv_unbind));
        assertTrue(backend.log().contains("unbound " + SessionStore.getUserId()));
    }

    private static String text(UserInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
