/*
 * Declares the two captcha steps a presenter handles: sending a verification code and checking the
 * code entered.
 */
package com.torberel.sc.avacar.personal.contract;

import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeReq;

/**
 * 功    能：获取验证码
 */
public interface VerifyCodeContract {

    void sendVerifyCode(VerifyCodeReq req);

    void checkVerifyCode(ReqCheckCaptcha req);


}
