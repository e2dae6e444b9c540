/*
 * Callback that receives one complete honor response as a HonerAllResp, along with the ApiCallback
 * methods it inherits.
 */
package com.torberel.sc.avacar.ui.honer;

import com.torberel.sc.avacar.net.entity.honer.HonerAllResp;
import com.torberel.sc.avacar.ui.ApiCallback;

public interface HonerAllView extends ApiCallback {
    void showHonerAll(HonerAllResp honerAll);
}
