/*
 * Callback for TripData queries, with success overloads for a single result or a list, and failed
 * carrying a message.
 */
package com.torberel.sc.avacar.table.greendao.listener;

import com.torberel.sc.avacar.table.greendao.model.TripData;

import java.util.List;

public interface QueryTripDataListener {
    void success(TripData tripData);
    void success(List<TripData> tripData);
    void failed(String msg);

    /**
     * Every method here has an empty body, so a subclass overrides only the callbacks it uses.
     */
    abstract class SimpleQueryTripDataListener implements QueryTripDataListener{
        @Override
        public void success(TripData tripData) {

        }

        @Override
        public void success(List<TripData> tripData) {

        }

        @Override
        public void failed(String msg) {

        }
    }
}
