/*
 * Reports only whether a trip deletion succeeded, with no response or error detail.
 */
package com.torberel.sc.avacar.trip.impl;

public interface TripResultCallback {

    void onResult(boolean result);
}
