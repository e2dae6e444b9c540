/*
 * Starts WelcomeActivity under three stored states and checks where each leads. Empty tokens with
 * the first-start flag set lead to login; with the flag cleared the guide opens and its button
 * leads to login; with both tokens set the main screen opens. The next helper idles the main
 * looper for a second before reading the next started activity, so navigation posted with a delay
 * is included.
 */
package com.torberel.sc.avacar.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.li.guide.activity.GuideActivity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.ui.user.login.LoginActivity;
import com.torberel.sc.avacar.util.AppStatusPrefs;
import com.torberel.sc.avacar.util.SessionStore;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Before
    public void freshInstall() {
        // SessionStore and AppStatusPrefs keep values in statics that outlive a test's application
        SessionStore.setToken("");
        SessionStore.setWebToken("");
        AppStatusPrefs.setFirstStartLink(true);

        // the user accepts the start screen's permission request
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    private static String next(Activity from) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns null when no activity was started, so assertEquals reports a null instead of
        // throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aFreshInstallGoesFromWelcomeToLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), next(welcome));
        // The login screen is then built and set up, so the test also fails if LoginActivity
        // cannot start in this fresh state.
        Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @Test
    public void afterTheFirstLoginTheGuideOpensAndItsStartButtonLeadsOn() {
        // Overrides the value set in @Before; with the flag false the welcome screen is expected
        // to open the guide.
        AppStatusPrefs.setFirstStartLink(false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertEquals(GuideActivity.class.getName(), next(welcome));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View start = guide.findViewById(R.id.btStart);
        // The real button view is clicked, so its own click listener has to start login.
        start.performClick();
        assertEquals(LoginActivity.class.getName(), next(guide));
    }

    @Test
    public void aStoredSessionGoesStraightToTheMainScreen() {
        // With both the access token and the web token stored, the welcome screen is expected to
        // skip login and the guide.
        SessionStore.setToken("access-1");
        SessionStore.setWebToken("web-1");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertEquals(MainShowActivity.class.getName(), next(welcome));
    }
}
