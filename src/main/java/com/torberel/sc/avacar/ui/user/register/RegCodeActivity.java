/*
 * First registration step: the user types a phone number, requests an SMS code and submits it. A
 * successful check, followed by a server uniqueness check of the phone, opens RegSetActivity with
 * the phone and the returned auth code. The SMS send, code check and uniqueness check call
 * ServiceApi through RxJava, subscribed on the IO scheduler and observed on the main thread. When
 * the server answers error code 10117, an image code is requested through the AccountPresenter and
 * shown in a CodeInputDialog. The typed image code is then sent with the phone and SMS code, and
 * showCheckResult continues to the same uniqueness step. One 60-second CountDownTimer blocks
 * resending and is cancelled on success or on destroy.
 */
package com.torberel.sc.avacar.ui.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.util.Logger;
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

public class RegCodeActivity extends BaseLocationActivity implements View.OnClickListener, VerifyCaptchaView {
    /**
     * Accepts exactly 11 digits whose first digit is 1: a 1 followed by ten digits matches, while
     * a 10-digit or 12-digit entry fails.
     */
    private Pattern phonePattern = Pattern.compile("^1[0-9]{10}$");
    private String phone;
    private String captcha;
    /**
     * Non-null only while the resend countdown runs; startCountDown and cancelCountDown keep at
     * most one timer here, and captchaWatcher reads it to keep the send button dimmed.
     */
    private CountDownTimer countDownTimer;
    private LinearLayout titleLayout;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;
    private EditText phoneEdit;
    private EditText captchaEdit;
    private TextView getCaptchaText;
    private LinearLayout nextLayout;

    private ImageView backgroundImage;

    //图形验证码弹框
    private CodeInputDialog graphicCodeDialog;
    //图形验证码key
    private String graphicCodeKey;
    /**
     * Set by submitCheckVerify just before the presenter call and read back by showCheckResult.
     */
    private String checkedPhone;
    /**
     * Built with this activity as its view; getGraphicCode and checkVerifyAndGc are issued through
     * it, and the VerifyCaptchaView overrides at the end of the class handle what comes back.
     */
    private AccountPresenter presenter = new AccountPresenterImpl(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_regcode;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleLayout = (LinearLayout) findViewById(R.id.layout_regcodetitle);
        phoneEdit = (EditText) findViewById(R.id.register_phone);
        captchaEdit = (EditText) findViewById(R.id.register_captcha);
        backgroundImage = (ImageView) findViewById(R.id.background);
        // Both fields share one watcher, so editing either one re-evaluates the send button and
        // the next button together.
        phoneEdit.addTextChangedListener(captchaWatcher);
        captchaEdit.addTextChangedListener(captchaWatcher);
        getCaptchaText = (TextView) findViewById(R.id.register_get_captcha);
        nextLayout = (LinearLayout) findViewById(R.id.layout_regnext);
        getCaptchaText.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        initTitleBar();
        BackgroundHelper.applyBackground(backgroundImage);
        // Created once and reused: refresh fetches a new image for whatever is in the phone field,
        // and submit pairs the typed code with the key saved by showGraphicCode.
        graphicCodeDialog = new CodeInputDialog(this, new CodeInputDialog.CodeInputListener() {
            @Override
            public void onRefresh() {
                requestGraphicCode();
            }

            @Override
            public void onSubmit(String code) {
                onGraphicCodeInput(graphicCodeKey, code);
            }
        });
    }

    public void initTitleBar() {
        leftText = (TextView) titleLayout.findViewById(R.id.tv_left);
        rightText = (TextView) titleLayout.findViewById(R.id.tv_right);
        leftIcon = (ImageView) titleLayout.findViewById(R.id.iv_left);
        rightIcon = (ImageView) titleLayout.findViewById(R.id.iv_right);
        titleText = (TextView) titleLayout.findViewById(R.id.tv_title);
        titleText.setText(R.string.register);
        leftText.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.GONE);
        leftIcon.setImageResource(R.mipmap.logo);
        rightIcon.setVisibility(View.GONE);
        rightIcon.setImageResource(R.mipmap.logo);
        // The left text acts as the back action and only finishes the activity.
        leftText.setOnClickListener(v -> finish());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_captcha: //获取验证码
                // Both cases drop clicks that RapidClickGuard reports as rapid, so a double tap
                // does not send two requests.
                if (!RapidClickGuard.isRapidClick()) {
                    phone = phoneEdit.getText().toString();
                    if (phonePattern.matcher(phone).matches()) {
                        // Grays the button while the request is pending; every outcome of
                        // sendCaptcha, including the offline early return, sets it back to blue.
                        getCaptchaText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorFootGray));
                        sendCaptcha(phone);
                    }
                }
                break;
            case R.id.layout_regnext:
                if (!RapidClickGuard.isRapidClick()) {
                    phone = phoneEdit.getText().toString();
                    captcha = captchaEdit.getText().toString();
                    if (!phonePattern.matcher(phone).matches()) {
                        ToastUtils.showToast(getString(R.string.phone_num_error));
                    } else if (captcha.length() < 6) {
                        ToastUtils.showToast(getString(R.string.error_captcha));
                    } else {
                        verifyPhoneAndCaptcha(phone, captcha);
                    }
                }
                break;
            default:
                break;
        }

    }

    public void sendCaptcha(String phone) {
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.check_net));
            getCaptchaText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorFootBlue));
            return;
        }

        // Requests the SMS code with 1 as the second argument; results are observed on the main
        // thread because they change views.
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .getCaptcha(phone, 1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((respObtainCaptcha) -> {
                    Logger.log("REG_CODE", "RegCode toObtainCaptcha: " + respObtainCaptcha.getErrorCode() + " " + respObtainCaptcha.isSuccess());
                    if (respObtainCaptcha.isSuccess()) {
                        getCaptchaText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorFootBlue));
                        // The countdown starts only after the server accepts the send, so a failed
                        // send leaves the button usable at once.
                        startCountDown();
                    } else {
                        ResponseErrorHandler.handleErrorCode(respObtainCaptcha.getErrorCode());
                        getCaptchaText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorFootBlue));
                        if (respObtainCaptcha.getErrorCode().equals("10117")) {
                            // On error code 10117 the presenter is asked for an image code for the
                            // same phone, and showGraphicCode handles the result.
                            presenter.getGraphicCode(phone);
                        }
                    }

                }, (e) -> {
                    getCaptchaText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorFootBlue));
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                });
    }

    public void verifyPhoneAndCaptcha(String phone, String captcha) {
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.check_net));
            return;
        }
        // The loading indicator is shown only after the network check, so an offline tap leaves
        // nothing to dismiss; the callbacks of checkVerifyCode dismiss it.
        showLoading2();
        checkVerifyCode(phone, captcha);

    }

    /**
     * 请求成功后跳转注册设置界面
     * @param phone
     * @param authCode
     */
    private void goToRegSet(String phone,String authCode){
        // Last gate before the next screen: the phone must pass the server's uniqueness check. On
        // success, RegSetActivity gets the extras userPhone and captcha, and captcha carries the
        // auth code from the check, not the typed SMS code.
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .checkMobileUnique(phone)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((resp) -> {
                    if (resp.isSuccess()) {
                        Intent intent = new Intent(RegCodeActivity.this, RegSetActivity.class);
                        intent.putExtra("userPhone", phone);
                        intent.putExtra("captcha", authCode);
                        startActivity(intent);
                    } else {
                        dismissLoading();
                        ResponseErrorHandler.handleErrorCode(resp.getErrorCode());
                    }
                }, (e) -> {
                    dismissLoading();
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                });

    }

    /**
     * 校验验证码
     * @param phone
     * @param captcha
     */
    private void checkVerifyCode(String phone, String captcha) {
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .checkCaptcha(new ReqCheckCaptcha(phone, captcha))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((respCheckCaptcha) -> {
                    // Loading is dismissed before branching, so both the success and failure
                    // outcomes clear it before goToRegSet issues its own request.
                    dismissLoading();
                    if (respCheckCaptcha.isSuccess()) {
                        // Cancelling here resets the send button through onFinish before the
                        // screen is left.
                        cancelCountDown();
                        goToRegSet(phone, respCheckCaptcha.data.authCode);
                    } else {
                        ResponseErrorHandler.handleErrorCode(respCheckCaptcha.getErrorCode());
                        if (respCheckCaptcha.getErrorCode().equals("10117")) {
                            // On 10117 the check is retried with an image code: requestGraphicCode
                            // reads the phone field, and the dialog's submit path ends in
                            // submitCheckVerify.
                            requestGraphicCode();
                        }
                    }

                }, (e) -> {
                    dismissLoading();
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                });
    }

    /**
     * 发送验证码监听
     */
    TextWatcher captchaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change in either field and recomputes state from both fields' full
            // text, not from s.
            String phone = phoneEdit.getText().toString();
            String captcha = captchaEdit.getText().toString();
            // Below 11 characters the send button is gray and disabled; at 11 or more it is blue
            // and enabled, and onClick still validates the number with phonePattern.
            if (phone.length() < 11) {
                getCaptchaText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorFootGray));
                getCaptchaText.setEnabled(false);
            } else {
                getCaptchaText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorFootBlue));
                getCaptchaText.setEnabled(true);
            }
            // The next button looks active only for exactly 11 phone characters and a code of at
            // least 6, matching the length rule onClick enforces.
            if (phone.length() == 11 && captcha.length() > 5) {
                nextLayout.setBackgroundResource(R.mipmap.common_btnbg);
            } else {
                nextLayout.setBackgroundResource(R.mipmap.common_btnbgn);
            }
            // While a countdown runs the button stays at 0.6 alpha; if the branch above re-enabled
            // it, the timer's next onTick disables it again.
            if (countDownTimer != null) {
                getCaptchaText.setAlpha(0.6f);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 发送验证码后，倒计时
     */
    private void startCountDown() {
        // Cancelling first keeps a single timer, and the old timer's onFinish runs before the new
        // one is assigned.
        cancelCountDown();
        // 60000 ms in total, ticking every 1000 ms.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getCaptchaText != null) {
                    // Shows whole seconds left by integer division: 59999 ms gives 59 followed by
                    // the captcha_text string.
                    getCaptchaText.setText(millisUntilFinished / 1000 + getString(R.string.captcha_text));
                    getCaptchaText.setEnabled(false);
                    getCaptchaText.setAlpha(0.6f);
                }
            }

            @Override
            public void onFinish() {
                // The identity check stops an older timer that has finished from clearing a newer
                // one held in the field.
                if (countDownTimer == this) {
                    countDownTimer = null;
                }
                if (getCaptchaText != null) {
                    getCaptchaText.setEnabled(true);
                    getCaptchaText.setText(getString(R.string.get_captcha));
                    getCaptchaText.setAlpha(1f);
                }
            }
        }.start();
    }

    /**
     * CountDownTimer.cancel does not invoke onFinish, so onFinish is called by hand to restore the
     * text, enabled state and alpha; the local copy keeps the reference while onFinish clears the
     * field.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            CountDownTimer timer = countDownTimer;
            timer.cancel();
            timer.onFinish();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no more ticks arrive once the activity is destroyed.
        cancelCountDown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes explicitly and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 请求图形验证码
     */
    public void requestGraphicCode() {
        // Reads the phone at call time, so a refresh from the dialog uses whatever is typed now.
        presenter.getGraphicCode(phoneEdit.getText().toString());
    }

    /**
     * 图形验证码返回
     *
     * @param key    key
     * @param string 图形验证码
     */
    public void onGraphicCodeInput(String key, String string) {
        // Only a code of exactly 4 characters is submitted; any other length is ignored and the
        // dialog stays open.
        if (string.length() == 4) {
            graphicCodeDialog.dismiss();
            // The phone and SMS code are re-read from the fields and sent with the saved key and
            // the typed image code.
            submitCheckVerify(phoneEdit.getText().toString(), captchaEdit.getText().toString(), key, string);
        }
    }

    private void submitCheckVerify(String phone, String verifyCode, String key, String imgCode) {
        checkedPhone = phone;
        presenter.checkVerifyAndGc(new CheckVerifyAndGCReq(phone, verifyCode, key, imgCode));
    }

    @Override
    public void onSuccess(BaseResp baseResp) {
        // A null response is ignored, and 10117 is left out because showGraphicCode raises that
        // code itself once the image is shown.
        if (baseResp != null) {
            if (!"10117".equals(baseResp.getErrorCode())) {
                ResponseErrorHandler.handleErrorCode(baseResp.getErrorCode());
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        NetworkErrorHandler.handleNetworkError(throwable);
    }

    public void dismissLoading2() {
        // Wraps dismissLoading; showCheckResult calls it.
        dismissLoading();
    }

    @Override
    public void showGraphicCode(GraphicCodeResp resp) {
        // Does nothing unless the response carries a non-empty base64 image; the key is stored for
        // the next submit.
        if (resp.getData() != null && !TextUtils.isEmpty(resp.getData().getCaptcha())) {
            graphicCodeKey = resp.getData().getCaptchaKey();
            // A refresh reuses the dialog that is already open and only swaps its image.
            if (!graphicCodeDialog.isShowing()) {
                graphicCodeDialog.show();
            }
            graphicCodeDialog.setGraphic(BitmapUtils.base64ToBitmap(resp.getData().getCaptcha()));
            // The 10117 message is raised here, after the image is on screen, which is why
            // onSuccess skips that code.
            ResponseErrorHandler.handleErrorCode("10117");
        }
    }

    @Override
    public void showCheckResult(CheckVerifyAndGCResp checkVerifyAndGCResp) {
        // Clears the loading indicator and the countdown before goToRegSet runs the uniqueness
        // check and navigates.
        dismissLoading2();
        cancelCountDown();
        // The phone is the one that was submitted for the check, not re-read from the field.
        goToRegSet(checkedPhone, checkVerifyAndGCResp.getData().authCode);
    }

}
