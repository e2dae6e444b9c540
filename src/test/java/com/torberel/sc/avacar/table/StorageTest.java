/*
 * Stores a trip and three points through MyDBUtil, then runs two asynchronous queries, one by trip
 * id and one by upload flag, plus a direct query by trip id. The asynchronous results arrive
 * through listeners, so each is held in an AtomicReference that await polls while running the main
 * looper.
 */
package com.torberel.sc.avacar.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.table.greendao.listener.QueryLatLngMsgListener;
import com.torberel.sc.avacar.table.greendao.listener.QueryTripDataListener;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StorageTest {

    /**
     * Polls up to 200 times with a 10 ms sleep, about two seconds in all, idling the main looper
     * each time so results posted to it reach the listener; it returns null if nothing arrived,
     * and the size asserts then throw.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void aTripAndItsPointsAreFoundByTripIdAndUploadFlag() throws Exception {
        TripData trip = new TripData();
        trip.setUserId("storage-user");
        trip.setTripId("storage-trip");
        trip.setStartTime(1000);
        trip.setUploadFlag(0);
        MyDBUtil.getInstance().insertOrReplace(trip);
        LatLngMsg a = new LatLngMsg(31.1, 121.1);
        a.setTripId("storage-trip");
        LatLngMsg b = new LatLngMsg(31.2, 121.2);
        b.setTripId("storage-trip");
        // A point with a different trip id is stored as well, so the query by trip id must filter
        // and return 2 points, not 3.
        LatLngMsg other = new LatLngMsg(30.0, 120.0);
        other.setTripId("storage-other-trip");
        MyDBUtil.getInstance().insertOrReplaceLats(new ArrayList<>(Arrays.asList(a, b, other)));

        AtomicReference<List<LatLngMsg>> points = new AtomicReference<>();
        MyDBUtil.getInstance().queryAllLatLngMsgByTripId("storage-trip", new QueryLatLngMsgListener.SimpleQueryLatLngMsgListener() {
            @Override
            public void success(List<LatLngMsg> list) {
                points.set(list);
            }
        });
        AtomicReference<List<TripData>> notUploaded = new AtomicReference<>();
        // Upload flag 0 for storage-user is expected to match only the trip inserted above, sorted
        // with MyDBUtil.ASC.
        MyDBUtil.getInstance().queryAllTripDataByUploadFlag("storage-user", 0, MyDBUtil.ASC, new QueryTripDataListener.SimpleQueryTripDataListener() {
            @Override
            public void success(List<TripData> list) {
                notUploaded.set(list);
            }
        });

        assertEquals(2, await(points).size());
        assertEquals(1, await(notUploaded).size());
        assertEquals("storage-trip", notUploaded.get().get(0).getTripId());
        assertNotNull(MyDBUtil.getInstance().queryLastTripDataByTripId("storage-trip"));
    }

}
