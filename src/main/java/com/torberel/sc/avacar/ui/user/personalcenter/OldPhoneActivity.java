/*
 * First step of changing the account phone: the number from the PHONE_NUM extra is shown masked,
 * an SMS code is sent to it, and next has VerifyCodePresenter check the typed code. Either check
 * can succeed: the plain one, or the graphic-captcha one opened when onSuccess gets error code
 * "10117". Its auth code is then passed with the old number to EditPhoneActivity, and this screen
 * closes. The get-code view is locked for 60 seconds after each confirmed send, and next stays
 * disabled until the code has 6 characters.
 */
package com.torberel.sc.avacar.ui.user.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.account2.AccountPresenter;
import com.torberel.sc.avacar.account.impl2.AccountPresenterImpl;
import com.torberel.sc.avacar.personal.contract.VerifyCodeContract;
import com.torberel.sc.avacar.personal.contract.impl.VerifyCodePresenter;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.ui.user.VerifyCaptchaView;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCReq;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCResp;
import com.torberel.sc.avacar.net.entity.account.GraphicCodeResp;
import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.net.entity.personal.CheckVerifyCodeResp;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeReq;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeResp;
import com.torberel.sc.avacar.views.CodeInputDialog;

/**
 * 老手机号修改界面
 */

public class OldPhoneActivity extends BaseBleActivity implements View.OnClickListener, VerifyCaptchaView, VerifyCodeView{
    private TextView backView;
    private TextView titleView;
    private TextView oldPhoneView;
    private EditText verifyCodeEdit;
    private TextView getCodeView;
    private Button nextButton;

    /**
     * Number the SMS code is sent to and checked against; forwarded as OLD_PHONE_NUM.
     */
    private String phoneNum = "";

    private CountDownTimer codeTimer;

    private VerifyCodeContract verifyPresenter = new VerifyCodePresenter(this);
    private CodeInputDialog captchaDialog;
    /**
     * Key of the captcha image last shown; read when the dialog submits.
     */
    private String graphicCaptchaKey;
    /**
     * Handles the graphic captcha; results arrive at showGraphicCode and showCheckResult.
     */
    private AccountPresenter graphicPresenter = new AccountPresenterImpl(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_old_phone;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        phoneNum = getIntent().getStringExtra("PHONE_NUM");
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.avacar_personal_edit_phone);
        nextButton = (Button) findViewById(R.id.btn_next);

        oldPhoneView = (TextView) findViewById(R.id.tv_old_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_old_verify_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_verify_code);

        verifyCodeEdit.addTextChangedListener(codeWatcher);
        // Masks the middle of the number before display, as in EditPhoneActivity.
        oldPhoneView.setText(Utils2.maskMiddle(phoneNum));

        captchaDialog = new CodeInputDialog(this, new CodeInputDialog.CodeInputListener() {
            @Override
            public void onRefresh() {
                requestGraphicCode();
            }

            @Override
            public void onSubmit(String captchaValue) {
                onCaptchaConfirmed(graphicCaptchaKey, captchaValue);
            }
        });
    }

    @Override
    public void initData() {
        backView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == backView){
            finish();
        }else if (v == getCodeView){
            // An empty or absent PHONE_NUM stops here with a toast instead of sending a request.
            if (TextUtils.isEmpty(phoneNum)) {
                ToastUtils.showToast(getString(R.string.phone_num_may_not_null));
            } else {
                sendVerifyCode();
            }
        }else if (v == nextButton) {
            submitVerifyCode();
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        //发送验证码
        VerifyCodeReq req = new VerifyCodeReq(phoneNum, 3);
        verifyPresenter.sendVerifyCode(req);
    }

    private void startCountDown() {
        // Each call starts a new 60-second timer with one-second ticks; the label shows whole
        // seconds left, e.g. 12800 ms gives "12".
        codeTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (getCodeView != null) {
                    getCodeView.setText(millisUntilFinished / 1000 + getString(R.string.captcha_text));
                    getCodeView.setEnabled(false);
                }
            }

            public void onFinish() {
                if (getCodeView != null) {
                    getCodeView.setEnabled(true);
                    getCodeView.setText(getString(R.string.get_captcha));
                }
            }
        }.start();
    }

    private void cancelCountDown() {
        if (codeTimer != null) {
            // onFinish is run by hand since cancel() does not call it, leaving the view enabled
            // with its get-code text.
            codeTimer.onFinish();
            codeTimer.cancel();
            codeTimer = null;
        }
    }

    private void submitVerifyCode() {
        // Dismissed by onSuccess, onFailure or onCheckVerifyCodeResult.
        showLoading();

        ReqCheckCaptcha req = new ReqCheckCaptcha(phoneNum, verifyCodeEdit.getText().toString());
        verifyPresenter.checkVerifyCode(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps ticks from updating views after destruction.
        cancelCountDown();
    }

    @Override
    protected void onBluetoothStateChanged(boolean on) {

    }

    /**
     * 网络请求结果
     *
     * @param commonResp base返回值
     */
    @Override
    public void onSuccess(BaseResp commonResp) {
        dismissLoading();
        // Code "10117" becomes a graphic captcha request instead of an error message;
        // showGraphicCode continues the flow.
        if (commonResp.getErrorCode().equals("10117")) {
            requestGraphicCode();
        } else {
            handleError(commonResp);
        }
    }

    /**
     * 网络请求失败
     *
     * @param error 错误信息
     */
    @Override
    public void onFailure(Throwable error) {
        dismissLoading();
        NetworkErrorHandler.handleNetworkError(error);
    }

    /**
     * 验证码获取结束
     *
     * @param result VerifyCodeResp
     */
    @Override
    public void onVerifyCodeResult(VerifyCodeResp result) {
        // The countdown starts only after the send is confirmed, so a failed send leaves the view
        // available.
        startCountDown();
    }

    /**
     * 验证码校验结束
     *
     * @param result CheckVerifyCodeResp
     */
    @Override
    public void onCheckVerifyCodeResult(CheckVerifyCodeResp result) {
        dismissLoading();
        // Hands the old number and the auth code from the check to EditPhoneActivity, which sends
        // both in its modify request; finish() removes this step from the back stack.
        Intent intent = new Intent(context, EditPhoneActivity.class);
        intent.putExtra("OLD_PHONE_NUM", phoneNum);
        intent.putExtra("OLD_PHONE_AUTH", result.getData().authCode);
        startActivity(intent);
        finish();
    }

    /**
     * Wrapper around dismissLoading, used by showCheckResult.
     */
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void showGraphicCode(GraphicCodeResp graphicCodeResp) {
        //展示图形验证码
        if (graphicCodeResp.getData() == null || TextUtils.isEmpty(graphicCodeResp.getData().getCaptcha())) {
            // Nothing happens when the response has no image.
            return;
        }
        // The key is saved before showing, so the next submit pairs with this image; an open
        // dialog is reused and only its image is replaced.
        graphicCaptchaKey = graphicCodeResp.getData().getCaptchaKey();
        if (!captchaDialog.isShowing()) captchaDialog.show();
        captchaDialog.setGraphic(BitmapUtils.base64ToBitmap(graphicCodeResp.getData().getCaptcha()));

        ResponseErrorHandler.handleErrorCode("10117");
    }

    @Override
    public void showCheckResult(CheckVerifyAndGCResp result) {
        // Same hand-off as onCheckVerifyCodeResult, but with the auth code from the combined SMS
        // and captcha check.
        hideLoading();
        Intent intent = new Intent(context, EditPhoneActivity.class);
        intent.putExtra("OLD_PHONE_NUM", phoneNum);
        intent.putExtra("OLD_PHONE_AUTH", result.getData().authCode);
        startActivity(intent);
        finish();
    }

    public void requestGraphicCode() {
        // Requests an image for SessionStore's phone, not phoneNum.
        graphicPresenter.getGraphicCode(SessionStore.getPhone());
    }

    /**
     * Only exactly 4 characters go on to the combined check, which is sent for SessionStore's
     * phone rather than phoneNum; other lengths leave the dialog open.
     */
    public void onCaptchaConfirmed(String graphicCaptchaKey, String inputGraphic) {
        //得到图形验证码
        if (inputGraphic.length() == 4) {
            captchaDialog.dismiss();
            submitWithCaptcha(SessionStore.getPhone(), verifyCodeEdit.getText().toString(), graphicCaptchaKey, inputGraphic);
        }
    }

    private void submitWithCaptcha(String phoneNum, String verifyCode, String graphicCaptchaKey, String graphicCaptcha) {
        // No loading is shown for this request, though showCheckResult still calls hideLoading.
        CheckVerifyAndGCReq req = new CheckVerifyAndGCReq(phoneNum, verifyCode, graphicCaptchaKey, graphicCaptcha);
        graphicPresenter.checkVerifyAndGc(req);
    }

    /**
     * Enables next once the code has 6 or more characters, e.g. "12345" keeps it disabled and
     * "123456" enables it; the text is not otherwise checked.
     */
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(verifyCodeEdit.getText().toString().length()<6){
                nextButton.setEnabled(false);
            }else{
                nextButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
