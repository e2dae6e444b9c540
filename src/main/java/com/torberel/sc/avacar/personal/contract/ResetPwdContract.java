/*
 * Declares the one password-reset request a presenter must accept.
 */
package com.torberel.sc.avacar.personal.contract;

import com.torberel.sc.avacar.net.entity.req.ReqForgetPwd;

public interface ResetPwdContract {

    void resetPassword(ReqForgetPwd req);
}
