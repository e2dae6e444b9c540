/*
 * Drives the shared TripTracker through configuration, speed readings and disconnection, and
 * records each trip callback as a string through a listener. It checks that a trip starts only
 * once a reading above zero arrives, and that it ends with an end time set when the dongle
 * disconnects.
 */
package com.torberel.sc.avacar.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivanix.datlib.DataElement;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.connectivity.smoothdrive.TripTracker;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.ElementDataObject;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.TypedDataElement;
import com.torberel.sc.avacar.obd.ObdParameters;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.util.SessionStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class TripTrackerTest {

    /**
     * Builds one speed reading: an object keyed by the speed signal's own id, holding a single
     * vehicle-speed element in km/h marked absolute and OK, with an empty last string.
     */
    private static ElementDataObject speed(double kmh) {
        ElementDataObject o = new ElementDataObject(ObdParameters.SpeedSignal.SELF.getValue());
        o.addElement(new TypedDataElement(0, ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue(), kmh,
                DataElement.ABSOLUTE, DataElement.STATE_OK, ""));
        return o;
    }

    @Test
    public void aTripStartsOnceTheCarMovesAndEndsWhenTheDongleDisconnects() {
        SessionStore.setUserId("1000"); // a signed-in driver: the trip is hers
        List<String> events = new ArrayList<>();
        TripTracker tracker = TripTracker.INSTANCE;
        tracker.addListener(new TripTracker.TripListenerAdapter() {
            @Override
            public void onTripStarted(TripData trip) {
                events.add("started");
            }

            @Override
            public void onTripEnded(TripData trip) {
                events.add("ended " + (trip.getEndTime() > 0));
            }
        });

        tracker.onConfigured();
        tracker.onSignalData(speed(0));
        // A reading of 0 km/h after onConfigured must not start a trip, so nothing has been
        // recorded yet.
        assertTrue(events.isEmpty());
        tracker.onSignalData(speed(32));
        tracker.onSignalData(speed(40));
        tracker.onDisconnected();

        // Two moving readings give a single "started", so the second reading does not open another
        // trip; "ended true" means getEndTime() was above zero when the trip ended.
        assertEquals("[started, ended true]", events.toString());
    }
}
