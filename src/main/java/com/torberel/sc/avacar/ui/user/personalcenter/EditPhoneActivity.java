/*
 * Second step of changing the account phone: it takes the old number and its auth code from the
 * intent, sends an SMS code to the new number, and on save has the presenter check that code. A
 * passed check yields a second auth code, sent with the old one in a modify request. If onSuccess
 * receives error code "10117", a graphic captcha dialog opens and the change goes through
 * AccountPresenter's combined check and the captcha form of the request. onPhoneSaved stores the
 * number, blanks cached vehicle and session data and logs out.
 */
package com.torberel.sc.avacar.ui.user.personalcenter;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.event.ImageEventNotifier;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.account2.AccountPresenter;
import com.torberel.sc.avacar.account.impl2.AccountPresenterImpl;
import com.torberel.sc.avacar.personal.contract.PhoneVerifyContract;
import com.torberel.sc.avacar.personal.contract.impl.PhoneVerifyPresenter;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.ui.user.VerifyCaptchaView;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCReq;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCResp;
import com.torberel.sc.avacar.net.entity.account.GraphicCodeResp;
import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.net.entity.personal.CheckVerifyCodeResp;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneNormalReq;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneReq;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeReq;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeResp;
import com.torberel.sc.avacar.views.CodeInputDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 手机号修改界面
 */

public class EditPhoneActivity extends BaseBleActivity implements View.OnClickListener, VerifyCaptchaView, PhoneEditView, EasyPermissions.PermissionCallbacks {
    private EditText phoneEdit;
    private EditText codeEdit; //验证码
    private TextView getCodeView;
    private Button saveButton;

    private TextView backView;
    private TextView titleView;
    private TextView oldPhoneView;
    private TextView callServiceView;

    private String oldPhoneNum = "";
    /**
     * Auth code from the old-number step (OLD_PHONE_AUTH); sent unchanged in both kinds of modify
     * request.
     */
    private String oldPhoneAuth = "";

    /**
     * Set by whichever check succeeded, onCheckCodeSuccess or showCheckResult, just before the
     * modify request that carries it.
     */
    private String authCode = ""; // 验证码校验成功的授权码

    private PhoneVerifyContract presenter = new PhoneVerifyPresenter(this);

    /**
     * Refresh asks for a new image; submit hands the typed text to onCaptchaConfirmed together
     * with the key of the image last shown.
     */
    private CodeInputDialog captchaDialog;

    /**
     * Second presenter, for the graphic captcha: fetching an image ends in showGraphicCode and the
     * combined code check ends in showCheckResult.
     */
    private AccountPresenter captchaPresenter = new AccountPresenterImpl(this);
    private CountDownTimer codeTimer;
    /**
     * Key and text of the graphic captcha last submitted, kept so showCheckResult can add them to
     * ModifyPhoneReq.
     */
    private String captchaKey = "";
    private String captchaValue = "";
    private String graphicCaptchaKey;

    /**
     * Exactly eleven digits starting with 1; e.g. "13800000000" matches, while "23800000000" or
     * any twelve-digit string does not.
     */
    private Pattern phonePattern = Pattern.compile("^1[0-9]{10}$");

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_phone;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        oldPhoneNum = getIntent().getStringExtra("OLD_PHONE_NUM");
        oldPhoneAuth = getIntent().getStringExtra("OLD_PHONE_AUTH");

        callServiceView = (TextView) findViewById(R.id.call_service_num);
        callServiceView.setOnClickListener(this);
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.avacar_personal_edit_phone);

        oldPhoneView = (TextView) findViewById(R.id.tv_old_phone);
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        codeEdit = (EditText) findViewById(R.id.et_verify_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_verify_code);

        oldPhoneView.setText(Utils2.maskMiddle(oldPhoneNum));

        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
        saveButton = (Button) findViewById(R.id.btn_save);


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
        saveButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    @Override
    protected void onBluetoothStateChanged(boolean on) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_save:
                checkVerifyCode();
                break;
            case R.id.tv_get_verify_code:
                sendVerifyCode();
                break;
            case R.id.call_service_num:
                // With CALL_PHONE already granted, the call is placed only after the confirm
                // dialog; otherwise permission is requested with request code 222 and, once
                // granted, onPermissionsGranted dials the support number straight away.
                if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    //有权限，弹框确认后拨打电话
                    showGpsDialog(getString(R.string.avacar_personal_modify_phone_notice_tel));
                } else {
                    //申请权限
                    EasyPermissions.requestPermissions(this, getString(R.string.call_permission), 222, Manifest.permission.CALL_PHONE);
                }
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {

        //发送验证码
        VerifyCodeReq req = new VerifyCodeReq(phoneEdit.getText().toString(), 3);
        // Sends whatever the field holds; phoneWatcher enables the get-code view only for text
        // matching phonePattern, though the countdown's onFinish re-enables it without looking at
        // the text.
        presenter.sendVerifyCode(req);
    }

    private void checkVerifyCode() {

        // The network check comes before the rapid-click guard, so an offline tap shows its toast
        // even when repeated quickly.
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.check_net));
            return;
        }
        // 防止连续点击
        if (RapidClickGuard.isRapidClick()) {
            return;
        }


        // Dismissed by onSuccess, onFailure or onPhoneSaved; onCheckCodeSuccess leaves it showing
        // while the modify request runs.
        showLoading();
        ReqCheckCaptcha req = new ReqCheckCaptcha(phoneEdit.getText().toString(), codeEdit.getText().toString());
        presenter.checkVerifyCode(req);
    }

    /**
     * 网络请求结果
     *
     * @param commonResp base返回值
     */
    @Override
    public void onSuccess(BaseResp commonResp) {
        dismissLoading();
        // Error code "10117" is not shown as an error: it starts the graphic captcha path, which
        // continues in showGraphicCode; any other code goes to handleError.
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
     * 1. 校验验证码结束
     *
     * @param result CheckVerifyCodeResp
     */
    @Override
    public void onCheckCodeSuccess(CheckVerifyCodeResp result) {

        // Plain path: the SMS code was accepted, so the returned auth code and OLD_PHONE_AUTH go
        // into ModifyPhoneNormalReq with the new number read again from the field.
        authCode = result.getData().authCode;
        ModifyPhoneNormalReq req = new ModifyPhoneNormalReq(phoneEdit.getText().toString(), oldPhoneAuth, authCode);
        presenter.modifyPhoneNormal(req);
    }

    /**
     * 验证码获取结束
     *
     * @param result VerifyCodeResp
     */
    @Override
    public void onVerifyCodeSent(VerifyCodeResp result) {
        // The 60-second lock on the get-code view starts only once the server has confirmed the
        // send.
        startCountDown();
    }

    /**
     * 2. 修改完手机号码后保存结果
     */
    @Override
    public void onPhoneSaved() {
        dismissLoading();
        SessionStore.setPhone(phoneEdit.getText().toString());
        ImageEventNotifier.getInstance().notifyImageSaved();
        ToastUtils.showToast(getString(R.string.avacar_save_phone_success));

        clearLocalCache();
    }

    private void clearLocalCache() {
        // Blanks the cached parking, trip, car-position and plate entries by writing empty
        // strings.
        SecurePrefs.putSecureString(context,"LastParkPlace", "");
        SecurePrefs.putSecureString(context,"LastParkTime", "");
        SecurePrefs.putSecureString(context,"LastParkTimeSec", "");
        SecurePrefs.putSecureString(context,"TripOilWear", "");
        SecurePrefs.putSecureString(context,"TripMileage", "");
        SecurePrefs.putSecureString(context,"LastCarLat", "");
        SecurePrefs.putSecureString(context,"LastCarLng", "");
        SecurePrefs.putSecureString(context,"PlateNumber", "");

        // Token, PIN, VIN, web token and image values are emptied in SessionStore before logout()
        // runs.
        SessionStore.setToken("");
        SessionStore.setPin("");
        SessionStore.setVin("");
        SessionStore.setWebToken("");
        SessionStore.setUserIcon("");
        SessionStore.setVehicleImg("");

        ResponseErrorHandler.logout();
    }

    /**
     * Runs on phone edits. Under 11 characters, or 11 or more not matching phonePattern, the
     * get-code view is disabled and grayed and save is disabled. On a match, save is enabled if
     * the code already has 6 or more characters, otherwise the get-code view is enabled and turned
     * blue. Example: "13800000000" with code "12" enables get-code; typing a twelfth digit
     * disables both.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();

            if (phone.length() < 11) {
                getCodeView.setEnabled(false);
                getCodeView.setTextColor(ContextCompat.getColor(context, R.color.colorTextGray));
                saveButton.setEnabled(false);
            } else {
                Matcher matcher = phonePattern.matcher(phone);
                if (matcher.matches()) {
                    // When save is enabled here, the get-code view keeps whatever state it had.
                    if (phone.length() >= 11 && code.length() >= 6) {
                        saveButton.setEnabled(true);
                    } else {
                        getCodeView.setEnabled(true);
                        getCodeView.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
                    }
                } else {
                    getCodeView.setEnabled(false);
                    getCodeView.setTextColor(ContextCompat.getColor(context, R.color.colorTextGray));
                    saveButton.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Runs on code edits: save is enabled only when the code has at least 6 characters and the
     * phone matches phonePattern, e.g. "123456" with "13800000000"; every other case disables it.
     * The get-code view is not touched.
     */
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String code = codeEdit.getText().toString();
            String phone = phoneEdit.getText().toString();

            if (code.length() < 6) {
                saveButton.setEnabled(false);
            } else {
                Matcher pmatcher = phonePattern.matcher(phone);
                if (!pmatcher.matches()){
                    saveButton.setEnabled(false);
                }else {
                    if (phone.length() >= 11 && code.length() >= 6) {
                        saveButton.setEnabled(true);
                    } else {
                        saveButton.setEnabled(false);
                    }
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so later ticks do not update this activity's views after it is
        // destroyed.
        cancelCountDown();
    }

    private void startCountDown() {
        // Cancels a running timer first so two timers never write the get-code label at once.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        codeTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (getCodeView != null) {
                    // Whole seconds left by integer division, e.g. 45300 ms shows "45" followed by
                    // the captcha_text string.
                    getCodeView.setText(millisUntilFinished / 1000 + getString(R.string.captcha_text));
                    getCodeView.setEnabled(false);
                }
            }

            public void onFinish() {
                if (getCodeView != null) {
                    getCodeView.setEnabled(true);
                    getCodeView.setText(getString(R.string.get_captcha));
                    getCodeView.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
                }
            }
        }.start();
    }

    private void cancelCountDown() {
        if (codeTimer != null) {
            // onFinish is called by hand because cancel() alone does not run it, so the view
            // returns to its enabled get-code state before the timer is dropped.
            codeTimer.onFinish();
            codeTimer.cancel();
            codeTimer = null;
        }
    }

    @Override
    public void showGpsDialog(final String tel) {

        // The same tel string is both the dialog message and the value appended to "tel:" when the
        // call button is pressed; setCancelable(false) means back or an outside touch cannot close
        // it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(tel);
        dialog.setNegativeButton("取消", (dialog1, which) -> dialog1.dismiss());
        dialog.setPositiveButton("呼叫", (dialog12, which) -> {
            dialog12.dismiss();
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + tel)));
        });
        AlertDialog mDialog = dialog.create();
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //把申请权限的回调交由EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //权限通过后的回调
        startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + getString(R.string.tel_support))));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanently denied permission leads to the app-settings dialog; an ordinary
        // denial does nothing, and the next tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //权限被永久拒绝时，弹框引导用户去设置页开启
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permission_title)
                    .setRationale(R.string.permission_desc)
                    .setPositiveButton(R.string.permission_yes)
                    .setNegativeButton(R.string.permission_no)
                    .build()
                    .show();
        }

    }

    public void requestGraphicCode() {
        // Requests an image for SessionStore's phone, not for the new number typed here.
        captchaPresenter.getGraphicCode(SessionStore.getPhone());
    }

    /**
     * Only input of exactly 4 characters is accepted; any other length leaves the dialog open and
     * sends nothing.
     */
    public void onCaptchaConfirmed(String graphicCaptchaKey, String inputGraphic) {
        //得到图形验证码
        if (inputGraphic.length() == 4) {
            captchaDialog.dismiss();
            submitWithCaptcha(phoneEdit.getText().toString(), codeEdit.getText().toString(), graphicCaptchaKey, inputGraphic);
        }
    }

    private void submitWithCaptcha(String phoneNum, String verifyCode, String graphicCaptchaKey, String graphicCaptcha) {
        this.captchaKey = graphicCaptchaKey;
        this.captchaValue = graphicCaptcha;

        showLoading();
        CheckVerifyAndGCReq req = new CheckVerifyAndGCReq(phoneNum, verifyCode, graphicCaptchaKey, graphicCaptcha);
        captchaPresenter.checkVerifyAndGc(req);
    }

    @Override
    public void showGraphicCode(GraphicCodeResp graphicCodeResp) {
        //展示图形验证码
        if (graphicCodeResp.getData() == null || TextUtils.isEmpty(graphicCodeResp.getData().getCaptcha())) {
            // A response without image data changes nothing, and the stored key stays as it was.
            return;
        }
        // The key is saved before display so a later submit pairs the typed text with this image.
        graphicCaptchaKey = graphicCodeResp.getData().getCaptchaKey();
        // Refreshing while the dialog is open swaps the image in place instead of opening a second
        // dialog.
        if (!captchaDialog.isShowing()) captchaDialog.show();
        captchaDialog.setGraphic(BitmapUtils.base64ToBitmap(graphicCodeResp.getData().getCaptcha()));

        // After the image is shown, error code "10117" is also passed to ResponseErrorHandler.
        ResponseErrorHandler.handleErrorCode("10117");
    }

    @Override
    public void showCheckResult(CheckVerifyAndGCResp result) {

        // Captcha path: the auth code from the combined check goes into ModifyPhoneReq together
        // with the stored captcha key and text.
        authCode = result.getData().authCode;

        ModifyPhoneReq req = new ModifyPhoneReq(phoneEdit.getText().toString(), oldPhoneAuth, authCode, captchaKey, captchaValue);
        presenter.modifyPhone(req);
    }
}
