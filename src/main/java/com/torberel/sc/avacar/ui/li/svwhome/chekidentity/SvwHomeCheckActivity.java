/*
 * Identity check screen where the user enters a phone account and password, can request an SMS
 * captcha and submits a login-and-bind request. It implements the view interface itself, so the
 * presenter calls back into it for loading, button state, errors and the countdown. Text changes
 * gate both buttons, and the result dialog either closes this screen or opens the main screen.
 * Launch it through start(), which puts the prefilled account, uuid and authCode into the intent
 * extras.
 */
package com.torberel.sc.avacar.ui.li.svwhome.chekidentity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.ToastUtils;

public class SvwHomeCheckActivity extends BaseLocationActivity implements TextWatcher, View.OnClickListener, CheckIdentityView {
    private EditText et_acc, et_psw;
    private TextView getMsgCode, tv_back_ble;
    private View login;
    private CheckIdentityPresenter presenter;
    /**
     * Taken from the launching intent and passed unchanged to every login request.
     */
    private String uuid, authCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_svw_home_check;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        presenter = new CheckIdentityPresenter(this);
        String phone = getIntent().getStringExtra("phone");
        uuid = getIntent().getStringExtra("uuid");
        authCode = getIntent().getStringExtra("authCode");
        initTitle();
        initViews();
        // setText triggers afterTextChanged, which re-evaluates both buttons for the prefilled
        // account; the cursor is then moved to the end.
        et_acc.setText(TextUtils.isEmpty(phone) ? "" : phone);
        et_acc.setSelection(et_acc.getText().toString().length());
    }

    /**
     * A null account is allowed, because initViews turns a missing or empty phone into empty text.
     */
    public static void start(Context context, String account, String uuid, String authCode) {
        Intent intent = new Intent(context, SvwHomeCheckActivity.class);
        intent.putExtra("phone", account);
        intent.putExtra("uuid", uuid);
        intent.putExtra("authCode", authCode);
        context.startActivity(intent);
    }

    private void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_ble);
        tv_title.setText(R.string.check_identity);
    }

    private void initViews() {
        et_acc = (EditText) findViewById(R.id.et_acc);
        et_psw = (EditText) findViewById(R.id.et_psw);
        getMsgCode = (TextView) findViewById(R.id.getMsgCode);
        tv_back_ble = (TextView) findViewById(R.id.tv_back_ble);
        login = findViewById(R.id.login);
        tv_back_ble.setOnClickListener(this);
        getMsgCode.setOnClickListener(this);
        login.setOnClickListener(this);

        et_acc.addTextChangedListener(this);
        et_psw.addTextChangedListener(this);
        // Both buttons start off, and afterTextChanged turns them on once the fields qualify.
        setCaptchaEnabled(false);
        login.setClickable(false);
    }

    @Override
    public String getAccount() {
        return et_acc.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return et_psw.getText().toString().trim();
    }

    @Override
    public void showMessage(String text) {
        ToastUtils.showToast(text);
    }

    @Override
    public void setCaptchaEnabled(boolean enable) {
        getMsgCode.setEnabled(enable);
        // Enabling also resets the label to the get-captcha text, which afterTextChanged uses to
        // tell an idle button from a running countdown.
        if (enable) getMsgCode.setText(getString(R.string.get_captcha));
    }

    @Override
    public void setLoginEnabled(boolean enable) {
        login.setEnabled(enable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and marks the presenter destroyed so late login replies leave the
        // finished screen alone.
        presenter.release();
    }

    @Override
    public void showLoading() {
        super.showLoading2();
    }

    @Override
    public void hideLoading() {
        super.dismissLoading();
    }

    @Override
    public void showLoginResult(boolean success, boolean userIsBrandNew) {
        showResultDialog(success, userIsBrandNew);
    }

    @Override
    public void showError(Object error) {
        // Strings are server error codes passed by the presenter, and Throwables are network
        // failures; any other type is ignored.
        if (error instanceof String) {
            ResponseErrorHandler.handleErrorCode((String) error);
        } else if (error instanceof Throwable) {
            NetworkErrorHandler.handleNetworkError((Throwable) error);
        }
    }

    public void goToMain() {
        MainShowActivity.start(this, false);
    }

    public void finishPage() {
        this.finish();
    }

    private void showResultDialog(boolean success, boolean userIsBrandNew) {
        // Success for a new user explains the created default account, other successes report the
        // link, and failure reports that verification failed.
        String message = success ?
                (userIsBrandNew ? "身份验证成功，系统使用您输入的手机号生产了一个默认账户，密码默认为您的车友汇的账号密码。" : "关联成功。") :
                "身份验证失败。";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.sure), (DialogInterface.OnClickListener) (dialog, which) -> {
            dialog.dismiss();
            if (!success) {
                finishPage();
            } else {
                goToMain();
            }
        });
        AlertDialog alertDialog = builder.create();
        // The dialog cannot be dismissed by touch or back, so the confirm button is the only exit;
        // it finishes this screen on failure or opens the main screen on success.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The captcha button is enabled only for an 11-character account starting with 1 while the
        // label still reads get-captcha; during a countdown the label shows seconds, so typing
        // cannot re-enable it early.
        if (getAccount().length() == 11 && getAccount().startsWith("1") && getMsgCode.getText().toString().equals(getString(R.string.get_captcha))) {
            setCaptchaEnabled(true);
        } else {
            setCaptchaEnabled(false);
        }
        // Clickability and background follow whether both trimmed fields are non-empty; this is
        // separate from setEnabled, which the presenter toggles during a request.
        if (!TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(getPassword())) {
            login.setClickable(true);
            login.setBackgroundResource(R.mipmap.common_btnbg);
        } else {
            login.setClickable(false);
            login.setBackgroundResource(R.mipmap.common_btnbgn);
        }
    }

    @Override
    public void onClick(View v) {
        // Captcha and login clicks hand off to the presenter, and back simply closes the screen.
        switch (v.getId()) {
            case R.id.getMsgCode:
                //获取验证码
                presenter.requestCaptcha();
                break;

            case R.id.login:
                //登录 绑定
                presenter.login(uuid, authCode);
                break;

            case R.id.tv_back_ble:
                finish();
                break;
        }
    }

    @Override
    public void updateCaptchaCountdown(int seconds) {
        // Positive seconds show the number followed by the captcha text resource, e.g. 42 gives
        // "42" plus that suffix; 0 restores the label and re-enables the button.
        if (seconds > 0) {
            String text = seconds + getString(R.string.captcha_text);
            getMsgCode.setText(text);
        } else {
            getMsgCode.setText(getString(R.string.get_captcha));
            setCaptchaEnabled(true);
        }
    }
}
