/*
 * Contract with a single call that submits a HonerReadReq.
 */
package com.torberel.sc.avacar.honer2;

import com.torberel.sc.avacar.net.entity.honer.HonerReadReq;

public interface HonerReadPresenter {
    void markRead(HonerReadReq req);
}
