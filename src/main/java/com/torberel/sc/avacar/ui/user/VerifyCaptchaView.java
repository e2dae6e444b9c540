/*
 * Callback contract for screens that display a server-issued graphic captcha and then receive the
 * result of checking the SMS code together with that captcha.
 */
package com.torberel.sc.avacar.ui.user;

import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCResp;
import com.torberel.sc.avacar.net.entity.account.GraphicCodeResp;
import com.torberel.sc.avacar.ui.ApiCallback;

public interface VerifyCaptchaView extends ApiCallback {
    public void showGraphicCode(GraphicCodeResp  graphicCodeResp);
    public void showCheckResult(CheckVerifyAndGCResp  checkVerifyAndGCResp  );
}
