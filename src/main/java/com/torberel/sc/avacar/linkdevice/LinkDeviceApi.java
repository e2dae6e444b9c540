/*
 * Declares binding an OBD device from a request, reported through a SimpleCallback.
 */
package com.torberel.sc.avacar.linkdevice;

import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.net.entity.linkdevice.BindOBDReq;

public interface LinkDeviceApi {
    void bindObd(BindOBDReq req, SimpleCallback callback);
}
