/*
 * Defines the phone-change steps a presenter offers: requesting and checking a verification code,
 * then saving the new number through one of two request types.
 */
package com.torberel.sc.avacar.personal.contract;

import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneNormalReq;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneReq;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeReq;

public interface PhoneVerifyContract {


    void sendVerifyCode(VerifyCodeReq req);


    void checkVerifyCode(ReqCheckCaptcha req);


    void modifyPhone(ModifyPhoneReq req);

    void modifyPhoneNormal(ModifyPhoneNormalReq req);
}
