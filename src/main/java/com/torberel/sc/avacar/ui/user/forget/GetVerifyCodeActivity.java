/*
 * Sends an SMS code to the phone number held by SessionStore, checks what the user types, and
 * opens ResetPwdActivity with the auth code returned by the server. Tapping the get-code label
 * disables it until a response arrives, and a successful send starts a 60-second countdown on that
 * label. Six or more typed characters enable Next, which asks the verify-code presenter to check
 * the code. A response with error code 10117 reaching onSuccess instead fetches a graphic captcha
 * through the account presenter and shows it in CodeInputDialog. A four-character entry there is
 * checked together with the SMS code, and that path also leads to ResetPwdActivity.
 */
package com.torberel.sc.avacar.ui.user.forget;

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
import com.torberel.sc.avacar.account.impl2.AccountPresenterImpl;
import com.torberel.sc.avacar.account2.AccountPresenter;
import com.torberel.sc.avacar.personal.contract.VerifyCodeContract;
import com.torberel.sc.avacar.personal.contract.impl.VerifyCodePresenter;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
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
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.ui.user.VerifyCaptchaView;
import com.torberel.sc.avacar.ui.user.personalcenter.VerifyCodeView;
import com.torberel.sc.avacar.views.CodeInputDialog;

public class GetVerifyCodeActivity extends BaseBleActivity implements View.OnClickListener, VerifyCaptchaView, VerifyCodeView {
    /**
     * Both presenters report back to this activity: this one sends and checks the SMS code, the
     * other fetches and checks the graphic captcha.
     */
    private VerifyCodeContract verifyCodePresenter = new VerifyCodePresenter(this);
    private AccountPresenter captchaPresenter = new AccountPresenterImpl(this);
    private TextView backView;
    private TextView titleView;
    private TextView getCodeView;
    private Button nextButton;
    private TextView phoneView;
    private EditText codeInput;
    /**
     * Key from the latest graphic captcha response, sent alongside the typed image code; it stays
     * null until showGraphicCode has received one.
     */
    private String captchaKey;
    private CodeInputDialog captchaDialog;
    private CountDownTimer countDownTimer ;

    @Override
    public int getLayoutId() {
        return R.layout.activity_get_verify_code;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.pwd_reset);
        phoneView = (TextView) findViewById(R.id.tv_phone_num);
        codeInput = (EditText) findViewById(R.id.et_verify_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_verify_code);
        codeInput.addTextChangedListener(codeWatcher);
        nextButton = (Button) findViewById(R.id.btn_next);
        phoneView.setText(Utils2.maskMiddle(SessionStore.getPhone()));
        // Built once and reused: refresh asks for a new image, and submit passes the typed code
        // with the current captchaKey.
        captchaDialog = new CodeInputDialog(this, new CodeInputDialog.CodeInputListener() {
            @Override
            public void onRefresh() {
                requestGraphicCode();
            }

            @Override
            public void onSubmit(String code) {
                onGraphicCodeEntered(captchaKey, code);
            }
        });
    }

    public void requestGraphicCode() {
        captchaPresenter.getGraphicCode(SessionStore.getPhone());
    }

    @Override
    public void initData() {
        nextButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    @Override
    protected void onBluetoothStateChanged(boolean connected) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_get_verify_code:
                // Stays disabled until onSuccess, onFailure or onVerifyCodeResult re-enables it,
                // which blocks repeat requests while one is pending.
                getCodeView.setEnabled(false);
                //请求验证码
                sendVerifyCode();
                break;
            case R.id.btn_next:
                verifyCodeAndNext();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }
    //请求验证码
    private void sendVerifyCode(){
        verifyCodePresenter.sendVerifyCode(new VerifyCodeReq(SessionStore.getPhone(),2));
    }
    //验证验证码
    private void verifyCodeAndNext(){
        // Checked before showLoading so that no spinner is left on screen when offline.
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.check_net));
            return;
        }
        showLoading();
        verifyCodePresenter.checkVerifyCode(new ReqCheckCaptcha(SessionStore.getPhone(),codeInput.getText().toString()));
    }

    @Override
    public void onSuccess(BaseResp resp) {
        getCodeView.setEnabled(true);

        // Loading stays up on 10117 because showGraphicCode dismisses it once the image arrives;
        // any other code ends the wait here.
        if (resp.getErrorCode().equals("10117")){
            requestGraphicCode();
        }else {
            dismissLoading();
            handleError(resp);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        dismissLoading();
        getCodeView.setEnabled(true);
        NetworkErrorHandler.handleNetworkError(e);
    }

    @Override
    public void onVerifyCodeResult(VerifyCodeResp verifyCodeResp) {
        // Re-enabled first, then the countdown's first tick disables it again for the 60 seconds.
        getCodeView.setEnabled(true);
        startCountDown();
    }
    public void onGraphicCodeEntered(String key ,String code) {
        // Codes of any other length are ignored and the dialog stays open.
        if (code.length() == 4) {
            captchaDialog.dismiss();
            // The SMS code is read again from the input at submit time, not at the moment the
            // captcha was requested.
            submitGraphicCheck(SessionStore.getPhone(), codeInput.getText().toString(), key, code);
        }
    }
    private void submitGraphicCheck(String phone, String captcha, String authCode, String graphicCode) {
        captchaPresenter.checkVerifyAndGc(new CheckVerifyAndGCReq(phone, captcha, authCode, graphicCode));
    }
    @Override
    public void onCheckVerifyCodeResult(CheckVerifyCodeResp checkVerifyCodeResp) {
        dismissLoading();
        Intent intent =new Intent(context,ResetPwdActivity.class);
        intent.putExtra("PHONE_NUM",SessionStore.getPhone());
        // ResetPwdActivity receives the server's auth code under VERIFY_CODE, not the SMS code the
        // user typed.
        intent.putExtra("VERIFY_CODE",checkVerifyCodeResp.getData().authCode);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountDown();
    }

    //开始计时
    private void startCountDown() {
        // Cancelling an earlier timer keeps two countdowns from writing to the same label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60,000 ms in 1,000 ms steps; with 45,300 ms left, the label shows 45 followed by the
        // captcha_text string.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getCodeView != null) {
                    getCodeView.setText((millisUntilFinished / 1000) + getString(R.string.captcha_text));
                    getCodeView.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                if (getCodeView != null) {
                    getCodeView.setEnabled(true);
                    getCodeView.setText(getString(R.string.get_captcha));
                }
            }
        }.start();
    }

    //结束计时
    private void cancelCountDown(){
        if (countDownTimer != null){
            // CountDownTimer.cancel does not call onFinish, so onFinish is called directly first
            // to restore the label text and enable the label.
            countDownTimer.onFinish();
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void showGraphicCode(GraphicCodeResp graphicCodeResp) {
        dismissLoading();
        // With no data or an empty image string nothing is shown, and loading has already been
        // dismissed above.
        if (graphicCodeResp.getData() != null) {
            if (!TextUtils.isEmpty(graphicCodeResp.getData().getCaptcha())) {
                captchaKey = graphicCodeResp.getData().getCaptchaKey();
                if (!captchaDialog.isShowing()) {
                    captchaDialog.show();
                }
                captchaDialog.setGraphic(BitmapUtils.base64ToBitmap(graphicCodeResp.getData().getCaptcha()));
                ResponseErrorHandler.handleErrorCode("10117");
            }
        }
    }

    @Override
    public void showCheckResult(CheckVerifyAndGCResp checkVerifyAndGCResp) {
        hideLoading();
        Intent intent =new Intent(context,ResetPwdActivity.class);
        intent.putExtra("PHONE_NUM",SessionStore.getPhone());
        intent.putExtra("VERIFY_CODE",checkVerifyAndGCResp.getData().authCode);
        startActivity(intent);
        finish();
    }
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Next is enabled only from six characters on: 12345 keeps it disabled, while 123456
            // enables it.
            if (codeInput.getText().toString().length() < 6){
                nextButton.setEnabled(false);
            }else {
                nextButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
