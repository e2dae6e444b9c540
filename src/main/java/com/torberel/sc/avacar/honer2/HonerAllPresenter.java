/*
 * Contract with one call that loads the complete honer data set.
 */
package com.torberel.sc.avacar.honer2;

public interface HonerAllPresenter {
    void loadHonerAll();
}
