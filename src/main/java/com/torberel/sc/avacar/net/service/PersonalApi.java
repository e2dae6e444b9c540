/*
 * Declares the personal-account operations: profile and nickname, phone changes, verify codes,
 * avatar upload, OBD unbinding, password reset, sign-in checks, logout and account info. Every
 * method returns nothing and reports later through its callback, so callers must not expect a
 * result when the call returns.
 */
package com.torberel.sc.avacar.net.service;

import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.net.service.impl.PersonalApiImpl;
import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.net.entity.personal.EditNickReq;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneNormalReq;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneReq;
import com.torberel.sc.avacar.net.entity.req.ReqForgetPwd;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeReq;
import com.torberel.sc.avacar.net.entity.req.ReqUnBindOBD;

import java.io.File;

public interface PersonalApi {
    void getUserInfo(UserInfoCallback callback);
    void editNick(EditNickReq req, SimpleCallback callback);
    void sendVerifyCode(VerifyCodeReq req, VerifyCodeCallback callback);
    void checkVerifyCode(ReqCheckCaptcha req, CheckVerifyCodeCallback callback);
    void modifyPhone(ModifyPhoneReq req, SimpleCallback callback);
    void modifyPhoneNormal(ModifyPhoneNormalReq req, SimpleCallback callback);
    /**
     * The file is sent as a multipart part, and the callback gets the CommonResp on success.
     */
    void uploadAvatar(File file, CommonRespCallback callback);
    void unbindObd(ReqUnBindOBD req, CommonCallback2 callback);
    void resetPassword(ReqForgetPwd req, ResetPwdCallback callback);
    void fetchSign(String carCode, String userId, SignCallback callback);
    void fetchSignV2(String carCode, String userId, SignCallback callback);
    /**
     * Unlike most calls here, its callback does not extend RespCallback, so it has no onResult
     * path.
     */
    void getHonner(String carCode, HonnerCallback callback);
    void logout(SimpleCallback callback);
    void getUserMsg(String userId, PersonalApiImpl.UserMsgCallback callback);
}
