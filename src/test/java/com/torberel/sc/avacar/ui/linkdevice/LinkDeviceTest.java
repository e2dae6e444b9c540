/*
 * Drives the dongle pairing screens under Robolectric. setUp starts a backend, registers an
 * account and puts a dongle in range, and tearDown takes the dongle away before stopping the
 * backend. linkWithPin walks the check, PIN and car screens, building each started intent into the
 * next activity, and taps start once the dongle advertises. Each test then tells success, refusal
 * and a foreign broadcast apart through SessionStore, the backend's log, ObdConnectionManager's
 * state and the application's broadcasts.
 */
package com.torberel.sc.avacar.ui.linkdevice;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.nextScreen;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.util.SessionStore;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Binding a dongle from the check screen, through the PIN, to the result screen. */
@RunWith(AppTestRunner.class)
public class LinkDeviceTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        AppFlows.register(backend, "13600007777", "secret1");
        // Must come before linkWithPin, which needs a dongle in range to connect.
        AppFlows.dongleInRange();
    }

    @After
    public void tearDown() throws Exception {
        // Undoes dongleInRange from setUp, so the next test starts with no dongle present.
        AppFlows.dongleGone();
        backend.stop();
    }

    @Test
    public void theRightPinConnectsAuthenticatesAndBindsOnTheServer() throws Exception {
        // This PIN is the one the dongle accepts in this test, as the success screen and the
        // stored PIN below show.
        LinkCarActivity car = linkWithPin("12345678");
        Intent result = nextScreen(car);
        assertEquals(LinkSucActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("12345678", SessionStore.getPin());
        // No VIN was entered while pairing, so this value can only have come from the dongle.
        assertEquals("LSVAU2180N2183294", SessionStore.getVin());
        // The bind counts as done on the server only when the backend logged a line starting with
        // "bound " followed by this user's id.
        assertTrue(backend.log().stream().anyMatch(line -> line.startsWith("bound " + SessionStore.getUserId())));
        // once the car's values flow, the handshake has not been run again: one bind announced
        await(() -> MyDBUtil.getInstance().getVehicleByVin("LSVAU2180N2183294") != null
                && MyDBUtil.getInstance().getVehicleByVin("LSVAU2180N2183294").getOdometer() > 0);
        // getBroadcastIntents holds every broadcast the application sent during the test, so this
        // filter counts every bind announcement, not just the latest.
        assertEquals(1, shadowOf(MyApplication.instance).getBroadcastIntents().stream()
                .filter(sent -> "com.torberel.sc.avacar.ACTION_OBD_BIND_SUCCESS".equals(sent.getAction())).count());
    }

    @Test
    public void aWrongPinEndsOnTheFailureScreenWithTheConnectionsCode() throws Exception {
        LinkCarActivity car = linkWithPin("00000000");
        // the dongle refuses the PIN and the app drops the link; the screen gives up after 70 s
        await(() -> "1004".equals(ObdConnectionManager.INSTANCE.getErrorCode()) && !ObdConnectionManager.INSTANCE.isBluetoothConnected());
        // Advances the main looper's clock by 70 s, so the screen's timeout fires without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        Intent result = nextScreen(car);
        assertEquals(LinkFailActivity.class.getName(), result.getComponent().getClassName());
        // The failure screen receives the connection's error code as the "OBD_ERROR_CODE" extra.
        assertEquals("1004", result.getStringExtra("OBD_ERROR_CODE"));
        LinkFailActivity failure = Robolectric.buildActivity(LinkFailActivity.class, result).setup().get();
        // The failure screen maps the code to its own string resource.
        assertEquals(failure.getString(R.string.obd_conn_error_code_1004), ((TextView) failure.findViewById(R.id.tv_fail_desc)).getText().toString());
        // After a refusal the stored PIN is the empty string, not the refused one.
        assertEquals("", SessionStore.getPin());
        assertTrue(backend.log().stream().noneMatch(line -> line.startsWith("bound ")));
        // the refusal ended the authentication, so the right PIN links at once
        assertEquals(LinkSucActivity.class.getName(), nextScreen(linkWithPin("12345678")).getComponent().getClassName());
        // The stored PIN is now the accepted one that replaced the empty value.
        assertEquals("12345678", SessionStore.getPin());
    }

    @Test
    public void aBindResultSentByAnotherAppIsNotBoundOnTheServer() throws Exception {
        // Sets up the car screen, which the test relies on to be listening when the broadcast
        // arrives.
        Robolectric.buildActivity(LinkCarActivity.class).setup();
        // another app's broadcast of the action: it lacks the permission the app's own service holds
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Registers the package with the shadow package manager, so createPackageContext can make
        // a context for it.
        shadowOf(MyApplication.instance.getPackageManager()).installPackage(other);
        // Sent from the other package's context, with the same action and PIN and VIN extras the
        // app uses.
        MyApplication.instance.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.torberel.sc.avacar.ACTION_OBD_BIND_SUCCESS")
                .putExtra("CAR_PIN", "99999999").putExtra("CAR_VIN", "LSVAB2BM0KN999999"));
        // Runs the pending main-thread work, which includes delivering the broadcast to any
        // registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Leaves time for any background bind request to reach the backend before its log is
        // checked.
        AppFlows.pause(3000);
        assertTrue(backend.log().stream().noneMatch(line -> line.startsWith("bound ")));
    }

    /** Through the check and PIN screens to the car screen, whose start button is tapped while the dongle advertises. */
    private static LinkCarActivity linkWithPin(String pin) throws InterruptedException {
        LinkCheckActivity check = Robolectric.buildActivity(LinkCheckActivity.class).setup().get();
        check.findViewById(R.id.check_sure).performClick();
        // Each screen is built from the intent the previous screen started, so the extras pass
        // along just as they would on a device.
        LinkPinActivity pinScreen = Robolectric.buildActivity(LinkPinActivity.class, nextScreen(check)).setup().get();
        AppFlows.type(pinScreen, R.id.et_inputPin, pin);
        pinScreen.findViewById(R.id.finish_pin).performClick();
        LinkCarActivity car = Robolectric.buildActivity(LinkCarActivity.class, nextScreen(pinScreen)).setup().get();
        // The dongle starts advertising only after the car screen exists, so the screen sees it
        // appear.
        AppFlows.dongleAdvertises();
        AppFlows.pause(3000); // the button's click guard holds three seconds
        car.findViewById(R.id.ready_link).performClick();
        return car;
    }
}
