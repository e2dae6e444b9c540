package com.torberel.sc.avacar.ui.user.personalcenter;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.ui.user.forget.GetVerifyCodeActivity;
import com.torberel.sc.avacar.ui.user.forget.ResetPwdActivity;
import com.torberel.sc.avacar.ui.user.login.LoginActivity;
import com.torberel.sc.avacar.util.PhotoUtils;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal centre of a registered user with a bound dongle. */
@RunWith(AppTestRunner.class)
public class PersonalCentreTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        // Registration and binding run before every test, so each screen finds the phone, pin and
        // VIN already in the session.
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
        // The phone is shown masked, so the expected text is computed with the same
        // Utils2.maskMiddle call rather than written out.
        assertEquals(Utils2.maskMiddle("13600004444"), text(centre, R.id.tv_phone));
        assertEquals("12345678", text(centre, R.id.tv_pin));
        // The sign-in state and the coin count come from the backend, so both are awaited
        // together: not yet signed in, zero coins.
        await(() -> centre.getString(R.string.app_sign_in).equals(text(centre, R.id.sign)) && "0".equals(text(centre, R.id.gold)));

        centre.findViewById(R.id.sign).performClick();
        // a first day's sign-in earns one coin, and the button turns to "signed in"
        await(() -> centre.getString(R.string.app_signed_in).equals(text(centre, R.id.sign)) && "1".equals(text(centre, R.id.gold)));
        assertEquals("已连续签到1天", text(centre, R.id.days));
        // The disabled button is what keeps a second sign-in on the same day from being made from
        // this screen.
        assertEquals(false, centre.findViewById(R.id.sign).isEnabled());
        // a plain registered account has no member card
        assertEquals(android.view.View.GONE, centre.findViewById(R.id.rl_svw_home).getVisibility());
    }

    @Test
    public void aNewAvatarIsUploadedAndShownOnTheMainScreen() throws Exception {
        // A mounted external storage and the read permission are what the photo-library choice
        // needs to go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The main screen is built first so that it sits behind the centre; resuming it later is
        // what picks up the new avatar.
        ActivityController<MainShowActivity> main = Robolectric.buildActivity(MainShowActivity.class).setup();
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.iv_user_logo).performClick();
        AppFlows.chooseInSheet(centre.getString(R.string.avacar_personal_go_pic_lib));
        AppFlows.pickAndCrop(centre);
        // The stored icon URL is set only once the upload has succeeded, so it being non-empty
        // marks the end of the upload.
        await(() -> !SessionStore.getUserIcon().isEmpty());
        // the server keeps the picture the app re-encoded for upload
        File uploaded = new File(PhotoUtils.getPhotoDirPath(centre) + "crop_photo.jpg");
        try (InputStream in = new URL(SessionStore.getUserIcon()).openStream()) {
            assertArrayEquals(Files.readAllBytes(uploaded.toPath()), in.readAllBytes());
        }
        main.pause().resume();
        ImageView head = main.get().findViewById(R.id.head_image);
        // assertSame requires the very Bitmap object held in UserInfoActivity.avatarBitmap, not
        // just an image with equal pixels.
        assertSame(UserInfoActivity.avatarBitmap, ((BitmapDrawable) head.getDrawable()).getBitmap());
    }

    @Test
    public void aNewNicknameIsSavedAndAnEmptyOneRefused() throws Exception {
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.rl_nick).performClick();
        EditNickNameActivity edit = Robolectric.buildActivity(EditNickNameActivity.class, AppFlows.nextScreen(centre)).setup().get();
        AppFlows.type(edit, R.id.et_name, "");
        AppFlows.pause(1600);
        edit.findViewById(R.id.btn_save).performClick();
        // The empty name is refused on the screen with the hint toast, with no request, so no
        // await is needed.
        assertEquals(edit.getString(R.string.alias_set_hint), ShadowToast.getTextOfLatestToast());
        AppFlows.type(edit, R.id.et_name, "小王");
        AppFlows.pause(1600);
        edit.findViewById(R.id.btn_save).performClick();
        await(() -> edit.getString(R.string.avacar_save_nick_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小王", SessionStore.getNickname());
        // A successful save also finishes the edit screen.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void thePhoneIsChangedThroughBothSmsChecksAndTheNextLoginUsesIt() throws Exception {
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.rl_phone).performClick();
        // The change takes two SMS checks: first a code sent to the current number on this screen,
        // then one sent to the new number on the next.
        OldPhoneActivity old = Robolectric.buildActivity(OldPhoneActivity.class, AppFlows.nextScreen(centre)).setup().get();
        old.findViewById(R.id.tv_get_verify_code).performClick();
        await(() -> backend.smsCode("13600004444") != null);
        AppFlows.type(old, R.id.et_old_verify_code, backend.smsCode("13600004444"));
        old.findViewById(R.id.btn_next).performClick();
        EditPhoneActivity edit = Robolectric.buildActivity(EditPhoneActivity.class, AppFlows.nextScreen(old)).setup().get();
        // its hotline dials the support number once the call is confirmed
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.CALL_PHONE);
        edit.findViewById(R.id.call_service_num).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog's button posted, so the dial intent has
        // been started before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("tel:" + edit.getString(R.string.tel_support), shadowOf(edit).getNextStartedActivity().getDataString());
        AppFlows.type(edit, R.id.et_phone_num, "13600005555");
        edit.findViewById(R.id.tv_get_verify_code).performClick();
        await(() -> backend.smsCode("13600005555") != null);
        AppFlows.type(edit, R.id.et_verify_code, backend.smsCode("13600005555"));
        AppFlows.pause(1600);
        edit.findViewById(R.id.btn_save).performClick();
        // Saving the new number logs the user out: the next screen is the login, the token is
        // cleared and the new phone is kept in the session.
        assertEquals(LoginActivity.class.getName(), AppFlows.nextScreen(edit).getComponent().getClassName());
        assertEquals("", SessionStore.getToken());
        assertEquals("13600005555", SessionStore.getPhone());
        // The password is unchanged, so logging in with the new number and the old password shows
        // the server moved the account to that number.
        assertEquals(MainShowActivity.class.getName(), AppFlows.login("13600005555", "secret1").getComponent().getClassName());
    }

    @Test
    public void thePasswordIsChangedThroughTheSmsCheckAndTheNextLoginTakesIt() throws Exception {
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.rl_reset_pwd).performClick();
        GetVerifyCodeActivity check = Robolectric.buildActivity(GetVerifyCodeActivity.class, AppFlows.nextScreen(centre)).setup().get();
        check.findViewById(R.id.tv_get_verify_code).performClick();
        await(() -> backend.smsCode("13600004444") != null);
        AppFlows.type(check, R.id.et_verify_code, backend.smsCode("13600004444"));
        check.findViewById(R.id.btn_next).performClick();
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, AppFlows.nextScreen(check)).setup().get();
        AppFlows.type(reset, R.id.et_pwd, "renewed2");
        AppFlows.type(reset, R.id.et_re_pwd, "renewed2");
        // The second field is typed only to match the first; a mismatch would be refused before
        // any request.
        AppFlows.pause(6000); // the save button's click guard holds six seconds
        reset.findViewById(R.id.btn_save).performClick();
        assertEquals(LoginActivity.class.getName(), AppFlows.nextScreen(reset).getComponent().getClassName());
        // The password change logs the user out, like the phone change above.
        assertEquals("", SessionStore.getToken());
        assertEquals(MainShowActivity.class.getName(), AppFlows.login("13600004444", "renewed2").getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheLogin() throws Exception {
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = AppFlows.nextScreen(centre);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", SessionStore.getToken());
        // Logout clears the pin together with the token.
        assertEquals("", SessionStore.getPin());
    }

    @Test
    public void unbindingTheDongleClearsPinAndVinOnBothSides() throws Exception {
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.tv_unbind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast comes after the server has answered, so the checks below see the
        // finished unbind.
        await(() -> centre.getString(R.string.avacar_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SessionStore.getPin());
        assertEquals("", SessionStore.getVin());
        // The unbind field changes to the not-bound text, so the screen itself shows the cleared
        // state.
        assertEquals(centre.getString(R.string.avacar_personal_not_bind_dev), text(centre, R.id.tv_unbind));
        assertTrue(backend.log().contains("unbound " + SessionStore.getUserId()));
    }

    /**
     * Reads the text of a TextView by id as a String, for every text check in this class; an id
     * that is not a TextView fails with a ClassCastException.
     */
    private static String text(UserInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
