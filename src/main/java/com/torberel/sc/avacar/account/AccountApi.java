/*
 * Declares the two account-verification calls, each reporting its outcome later through a
 * callback.
 */
package com.torberel.sc.avacar.account;

import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCReq;

public interface AccountApi {
    void getGraphicCode(String mobile, GraphicCodeCallback callback);
    void checkVerifyAndGc(CheckVerifyAndGCReq req, CheckVerifyCallback callback);

}
