/*
 * Contract with a single call that hands a BindOBDReq to its implementation.
 */
package com.torberel.sc.avacar.linkdevice2;

import com.torberel.sc.avacar.net.entity.linkdevice.BindOBDReq;

public interface ObdBindPresenter {
    void bindObd(BindOBDReq req);
}
