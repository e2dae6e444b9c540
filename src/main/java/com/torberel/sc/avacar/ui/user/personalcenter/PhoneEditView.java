/*
 * Callbacks EditPhoneActivity implements for the phone change: a sent SMS code starts its
 * countdown, a checked code yields the auth code for the modify request, and a saved phone ends
 * the flow.
 */
package com.torberel.sc.avacar.ui.user.personalcenter;

import com.torberel.sc.avacar.net.entity.personal.CheckVerifyCodeResp;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeResp;
import com.torberel.sc.avacar.ui.ApiCallback;

public interface PhoneEditView extends ApiCallback {

    /**
     * 验证码校验结束
     *
     * @param result CheckVerifyCodeResp
     */
    void onCheckCodeSuccess(CheckVerifyCodeResp result);

    /**
     * 验证码获取结束
     *
     * @param result VerifyCodeResp
     */
    void onVerifyCodeSent(VerifyCodeResp result);

    /**
     * 手机号保存完成
     */
    void onPhoneSaved();
}
