package com.torberel.sc.avacar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.ui.WelcomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android would (README: start command): the manifest's application is created,
 * the launcher activity is launched, the main looper runs the app's own delays, and every screen
 * the app opens is followed and printed with its visible texts. The user accepts the start
 * screen's permission request, and the backend stand-in answers on this machine. Not part of the test run; the start profile runs it.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws java.io.IOException {
        // the map provider's reverse-geocoding stand-in and the backend stand-in on the port of the
        // base-URL setting (README)
        AppFlows.startRegeo();
        BackendStandIn backend = new BackendStandIn().start(java.net.URI.create(System.getProperty(ApiUrls.BASE_URL_PROPERTY)).getPort());
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int i = 0; i < MAX_SCREENS && screen != null; i++) {
            print(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(MyApplication.instance).getNextStartedActivity();
            }
            screen = next == null ? null : open(next);
        }
        backend.stop();
    }

    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException | RuntimeException e) {
            System.out.println("could not open " + intent + ": " + e);
            return null;
        }
    }

    private static void print(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + screen.getClass().getName());
        for (String text : texts) {
            System.out.println("    " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
