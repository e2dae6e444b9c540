package com.torberel.sc.avacar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.ui.user.register.RegCodeActivity;
import com.torberel.sc.avacar.ui.user.register.RegSetActivity;
import com.torberel.sc.avacar.util.LogoutHandler;
import com.torberel.sc.avacar.util.SessionStore;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the job tests do as the user: start the backend stand-in, tap, type, wait for the next screen. */
public final class AppFlows {

    private AppFlows() {
    }

    /** The backend stand-in on the port of the base-URL setting, with no session stored in the app. */
    public static BackendStandIn startBackend() throws IOException {
        SessionStore.setToken("");
        SessionStore.setUserId("");
        SessionStore.setPin("");
        LogoutHandler.loggingOut = false;
        return new BackendStandIn().start(URI.create(System.getProperty(ApiUrls.BASE_URL_PROPERTY)).getPort());
    }

    /** Runs the main looper until the condition holds (the app's requests run on Rx's io threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        boolean reached = condition.getAsBoolean();
        for (int i = 0; i < 200 && !reached; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            reached = condition.getAsBoolean();
        }
        assertTrue("condition not reached", reached);
    }

    /** RapidClickGuard reads the wall clock: a second tap waits out its window. */
    public static void pause(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The next screen the activity opens, past the system's permission request. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            while (started != null && started.getComponent() == null) started = shadowOf(activity).getNextStartedActivity();
            next[0] = started;
            return started != null;
        });
        return next[0];
    }

    /** Registers through the app's two registration screens; returns the screen they open. */
    public static Intent register(BackendStandIn backend, String phone, String password) throws Exception {
        RegCodeActivity codeScreen = Robolectric.buildActivity(RegCodeActivity.class).setup().get();
        type(codeScreen, R.id.register_phone, phone);
        pause(1500);
        codeScreen.findViewById(R.id.register_get_captcha).performClick();
        await(() -> backend.smsCode(phone) != null);
        type(codeScreen, R.id.register_captcha, backend.smsCode(phone));
        pause(1500);
        codeScreen.findViewById(R.id.layout_regnext).performClick();
        Intent next = nextScreen(codeScreen);
        assertEquals(RegSetActivity.class.getName(), next.getComponent().getClassName());
        RegSetActivity setScreen = Robolectric.buildActivity(RegSetActivity.class, next).setup().get();
        type(setScreen, R.id.regset_alias, "小李");
        type(setScreen, R.id.regset_pwdfirst, password);
        type(setScreen, R.id.regset_pwdagain, password);
        ((android.widget.CheckBox) setScreen.findViewById(R.id.checkBox)).setChecked(true);
        pause(6000);
        setScreen.findViewById(R.id.layout_toservice).performClick();
        return nextScreen(setScreen);
    }

}
