/*
 * Callback contract for a view that fetches and checks a verification code: besides ApiCallback's
 * methods, it receives the fetch response and the check response as two separate calls.
 */
package com.torberel.sc.avacar.ui.user.personalcenter;

import com.torberel.sc.avacar.net.entity.personal.CheckVerifyCodeResp;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeResp;
import com.torberel.sc.avacar.ui.ApiCallback;

public interface VerifyCodeView extends ApiCallback {
    /**
     * 获取验证码结果回调
     * @param verifyCodeResp
     */
    void onVerifyCodeResult(VerifyCodeResp verifyCodeResp);

    /**
     * 检验验证码结果回调
     * @param checkVerifyCodeResp
     */
    void onCheckVerifyCodeResult(CheckVerifyCodeResp checkVerifyCodeResp);

}
