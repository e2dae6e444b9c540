/*
 * Two presenter calls: fetch a graphic code, and check a verification request.
 */
package com.torberel.sc.avacar.account2;

import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCReq;

public interface AccountPresenter {
    void getGraphicCode(String account);

    void checkVerifyAndGc(CheckVerifyAndGCReq req);
}
