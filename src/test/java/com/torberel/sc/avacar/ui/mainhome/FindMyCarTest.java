/*
 * Writes the parking record that LastParkActivity reads from SecurePrefs, opens the screen, checks
 * the place and time it shows, then taps navigate and inspects the geo: intent it starts. No
 * backend is started, so the screen shows only stored values.
 */
package com.torberel.sc.avacar.ui.mainhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.SecurePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Find my car: the parking place the Home tab stored, and navigation to it. */
@RunWith(AppTestRunner.class)
public class FindMyCarTest {

    @Test
    public void theStoredParkingPlaceIsShownAndNavigationOpensAGeoIntent() {
        // A fixed millisecond timestamp keeps the expected time text the same on every run.
        long stopped = 1765000000000L;
        MyApplication app = MyApplication.instance;
        SecurePrefs.putSecureString(app, "LastCarLat", "31.2304");
        SecurePrefs.putSecureString(app, "LastCarLng", "121.4737");
        // The stop time is stored both as raw milliseconds and as formatted text under a separate
        // key.
        SecurePrefs.putSecureString(app, "LastParkTimeSec", String.valueOf(stopped));
        SecurePrefs.putSecureString(app, "LastParkTime", DateFormatUtil.formatDateMinute(stopped));
        SecurePrefs.putSecureString(app, "LastParkPlace", "人民广场");

        LastParkActivity park = Robolectric.buildActivity(LastParkActivity.class).setup().get();
        assertEquals("人民广场", ((TextView) park.findViewById(R.id.parking_place)).getText().toString());
        assertEquals(DateFormatUtil.formatDateMinute(stopped), ((TextView) park.findViewById(R.id.parking_time)).getText().toString());

        park.findViewById(R.id.iv_navitocar).performClick();
        Intent navigation = shadowOf(park).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The pattern allows any digits after 31.2 and 121.4, so shifted coordinates still match,
        // and the query must carry the stored place name.
        assertTrue(navigation.getData().toString(), navigation.getData().toString().matches("geo:31\\.2\\d*,121\\.4\\d*\\?q=人民广场"));
        // a geo: URI carries GPS, which lies about 0.0045° west of the map's datum in Shanghai
        double longitude = Double.parseDouble(navigation.getData().toString().split("[,?]")[1]);
        // The accepted longitude lies between 121.4677 and 121.4707, that is 0.003 to 0.006 below
        // the stored 121.4737.
        assertTrue(String.valueOf(longitude), longitude < 121.4737 - 0.003 && longitude > 121.4737 - 0.006);
    }
}
