/*
 * Collects a phone number and an SMS code for password recovery and hands them to
 * PwdResetActivity. The phone field is prefilled from the phoneNum extra, and inputWatcher enables
 * the get-code label and the Next layout only at valid lengths. Requesting and checking the SMS
 * code go straight through RetrofitClient and ServiceApi, running on the io scheduler with results
 * on the main thread. A successful request starts a 60-second countdown, and the watcher reads
 * whether countDownTimer is null. When the check fails with 10117, the account presenter fetches a
 * graphic captcha shown in CodeInputDialog, and a four-character entry is checked together with
 * both fields before opening PwdResetActivity.
 */
package com.torberel.sc.avacar.ui.user.forget;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.account.impl2.AccountPresenterImpl;
import com.torberel.sc.avacar.account2.AccountPresenter;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCReq;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCResp;
import com.torberel.sc.avacar.net.entity.account.GraphicCodeResp;
import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.user.BackgroundHelper;
import com.torberel.sc.avacar.ui.user.VerifyCaptchaView;
import com.torberel.sc.avacar.views.CodeInputDialog;

import java.util.regex.Pattern;

public class PwdBackActivity extends BaseLocationActivity implements View.OnClickListener, VerifyCaptchaView {
    private EditText phoneInput;
    private EditText captchaInput;
    private TextView getCaptchaView;
    private ImageView backgroundView;
    private LinearLayout nextButton;
    private LinearLayout titleBar;
    private TextView backView;
    private TextView titleView;
    /**
     * Used only on the graphic captcha path; the plain SMS request and check do not go through it.
     */
    private AccountPresenter captchaPresenter = new AccountPresenterImpl(this);
    /**
     * A 1 followed by exactly ten digits: 13800000000 matches, while 23800000000 and the ten-digit
     * 1380000000 do not.
     */
    private Pattern phonePattern = Pattern.compile("^1[0-9]{10}$");
    private CodeInputDialog captchaDialog;
    private CountDownTimer countDownTimer;
    /**
     * Kept so that onDestroy can dispose the SMS request and its callbacks do not run against a
     * destroyed activity.
     */
    private io.reactivex.disposables.Disposable captchaRequest;
    @Override
    public int getLayoutId() {
        return R.layout.activity_pwdback;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar = (LinearLayout) findViewById(R.id.layout_pwbacktitle);
        backView = (TextView) titleBar.findViewById(R.id.tv_left);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        titleView = (TextView) titleBar.findViewById(R.id.tv_title);
        titleView.setText(R.string.pwd_back);
        // Read early, but written into the phone field only at the end of initViews.
        initialPhone=getIntent().getStringExtra("phoneNum");
        nextButton = (LinearLayout) findViewById(R.id.layout_regnext);
        // Both controls start disabled, and inputWatcher is what turns them on.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.pwdback_phone);
        backgroundView = (ImageView) findViewById(R.id.background);
        captchaInput = (EditText) findViewById(R.id.pwdback_captcha);
        phoneInput.addTextChangedListener(inputWatcher);
        captchaInput.addTextChangedListener(inputWatcher);
        getCaptchaView = (TextView) findViewById(R.id.pwdback_get_captcha);
        getCaptchaView.setEnabled(false);
        getCaptchaView.setOnClickListener(this);
        BackgroundHelper.applyBackground(backgroundView);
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
        // Set last, after both watchers are attached, so the watcher runs and a prefilled 11-digit
        // number enables the get-code label at once.
        phoneInput.setText(initialPhone);
    }

    /**
     * phone and captcha are overwritten on each click, and captchaKey is set by showGraphicCode.
     */
    private String phone, captcha,initialPhone,captchaKey;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwdback_get_captcha:
                //防止重复点击
                if (RapidClickGuard.isRapidClick()) return;
                phone = phoneInput.getText().toString();
                // A number that fails the pattern is silently ignored: the label keeps its colour
                // and no request is sent.
                if (phonePattern.matcher(phone).matches()) {
                    // Grey marks a request in flight, and every outcome of requestCaptcha sets the
                    // label back to blue.
                    getCaptchaView.setTextColor(ContextCompat.getColor(context, R.color.colorFootGray));
                    requestCaptcha(phone);
                }
                break;
            case R.id.layout_regnext:
                //防止重复点击
                if (RapidClickGuard.isRapidClick()) return;
                phone = phoneInput.getText().toString();
                captcha = captchaInput.getText().toString();
                if (!phonePattern.matcher(phone).matches()) {
                    ToastUtils.showToast(getString(R.string.phone_num_error));
                } else if (captcha.length() < 6) {
                    ToastUtils.showToast(getString(R.string.error_captcha));
                } else {
                    checkCaptchaAndNext(phone, captcha);
                }
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * 请求验证码
     */
    public void requestCaptcha(String phoneNumber) {
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.check_net));
			getCaptchaView.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            return;
        }

        captchaRequest = RetrofitClient.getInstance().createService(ServiceApi.class)
                .getCaptcha(phoneNumber, 2)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(respCheckCode -> {
                    if (respCheckCode.isSuccess()) {
                        getCaptchaView.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
                        // The countdown disables the label, so a second request has to wait for it
                        // to end.
                        startCountDown();
                    } else {
                        // On a server error no countdown starts, so the label stays enabled for
                        // another try.
                        ResponseErrorHandler.handleErrorCode(respCheckCode.getErrorCode());
                        getCaptchaView.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
                    }
                }, throwable -> {
					getCaptchaView.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
                    throwable.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(throwable);
                });
    }

    public void checkCaptchaAndNext(String phoneNumber, String verifyCode) {
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.check_net));
            return;
        }
        showLoading2();
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .checkCaptcha(new ReqCheckCaptcha(phoneNumber,verifyCode))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(respCheckCaptcha -> {
                    dismissLoading();
                    if (respCheckCaptcha.isSuccess()) {
                        // Stopping the countdown resets the label; the activity is not finished,
                        // so coming back to it shows a usable get-code label.
                        cancelCountDown();
                        Intent intent =new Intent(PwdBackActivity.this, PwdResetActivity.class);
                        intent.putExtra("userPhone",phoneNumber);
                        intent.putExtra("captcha",verifyCode);
                        // authCode comes from the response, while captcha is the SMS code the user
                        // typed.
                        intent.putExtra("authCode",respCheckCaptcha.getData().authCode);
                        startActivity(intent);

                    } else {
                        ResponseErrorHandler.handleErrorCode(respCheckCaptcha.getErrorCode());
                        // The code goes to the handler first; for 10117 the account presenter then
                        // fetches a graphic captcha, whose result arrives in showGraphicCode.
                        if(respCheckCaptcha.getErrorCode().equals("10117")){
                            captchaPresenter.getGraphicCode(phoneNumber);
                        }
                    }
                }, throwable -> {
                    dismissLoading();
                    throwable.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(throwable);
                });
    }

    /**
     * 倒计时
     */
    private void startCountDown() {
        // Runs for 60 seconds in one-second ticks; each tick rewrites the label, disables it and
        // dims it to 0.6 alpha.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getCaptchaView != null) {
                    getCaptchaView.setText((millisUntilFinished / 1000) + getString(R.string.captcha_text));
                    getCaptchaView.setEnabled(false);
                    getCaptchaView.setAlpha(0.6f);
                }
            }

            @Override
            public void onFinish() {
                if (getCaptchaView != null) {
                    getCaptchaView.setEnabled(true);
                    getCaptchaView.setText(getString(R.string.get_captcha));
                    getCaptchaView.setAlpha(1);
                }
                // Clearing the field lets inputWatcher enable the label again, because it enables
                // the label only when countDownTimer is null.
                countDownTimer = null;
            }
        }.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // cancel does not fire onFinish, so onFinish is called by hand to restore the label;
            // onFinish has already nulled the field by the next line.
            countDownTimer.onFinish();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops the callbacks of a pending SMS request.
        if (captchaRequest != null) captchaRequest.dispose();
        cancelCountDown();
    }

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = phoneInput.getText().toString();
            String captcha = captchaInput.getText().toString();
            // Under 11 characters the label is grey and disabled; from 11 on it turns blue but
            // stays disabled while a countdown runs.
            if (phone.length() < 11) {
                getCaptchaView.setTextColor(ContextCompat.getColor(context, R.color.colorFootGray));
                getCaptchaView.setEnabled(false);
            } else {
                getCaptchaView.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
                getCaptchaView.setEnabled(countDownTimer == null);
            }
            // Next needs exactly 11 phone characters and at least 6 code characters, for example
            // 13800000000 with 123456.
            if (phone.length() == 11 && captcha.length() > 5) {
                nextButton.setBackgroundResource(R.mipmap.common_btnbg);
                nextButton.setEnabled(true);
            } else {
                nextButton.setBackgroundResource(R.mipmap.common_btnbgn);
                nextButton.setEnabled(false);
            }
            // Keeps the label dimmed during a countdown after the colour changes above.
            if (countDownTimer != null) {
                getCaptchaView.setAlpha(0.6f);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        // finish has already been called, and the key event still goes on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public void requestGraphicCode() {
        captchaPresenter.getGraphicCode(phoneInput.getText().toString());
    }
    public void onGraphicCodeEntered(String key ,String code) {
        // Only four-character codes are submitted; any other length leaves the dialog open.
        if (code.length() == 4) {
            captchaDialog.dismiss();
            submitGraphicCheck(phoneInput.getText().toString(), captchaInput.getText().toString(), key, code);
        }
    }
    private void submitGraphicCheck(String phone, String captcha, String authCode, String graphicCode) {
        captchaPresenter.checkVerifyAndGc(new CheckVerifyAndGCReq(phone, captcha, authCode, graphicCode));
    }
    @Override
    public void onSuccess(BaseResp baseResp) {
        if(baseResp!=null) {
            // 10117 is skipped here because showGraphicCode reports that code itself once the
            // image is on screen.
            if(!"10117".equals(baseResp.getErrorCode())){
                ResponseErrorHandler.handleErrorCode(baseResp.getErrorCode());
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        NetworkErrorHandler.handleNetworkError(throwable);
    }

    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void showGraphicCode(GraphicCodeResp graphicCodeResp) {
        // Without image data no dialog appears, and the user stays on the form.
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
        // Both fields are read again when the result arrives, so PwdResetActivity gets any edits
        // made while the dialog was open.
        cancelCountDown();
        Intent intent =new Intent(PwdBackActivity.this, PwdResetActivity.class);
        intent.putExtra("userPhone",phoneInput.getText().toString());
        intent.putExtra("captcha",captchaInput.getText().toString());
        intent.putExtra("authCode",checkVerifyAndGCResp.getData().authCode);
        startActivity(intent);
    }
}
