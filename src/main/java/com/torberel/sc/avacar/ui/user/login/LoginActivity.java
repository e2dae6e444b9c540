/*
 * Runs the login screen: a phone and password form that logs in over a Retrofit API and shows a
 * graphic captcha when the server asks for one. On success it stores the session data, restarts
 * background services and opens the main screen. It also shows an app update dialog driven by
 * EventBus events and a bound download service, and may show a one-time power-settings guide.
 * Shared state ties these together: captchaKey passes from the captcha request to the captcha
 * dialog's submit, and downConnection and the update dialog buttons are shared by the update event
 * handlers.
 */
package com.torberel.sc.avacar.ui.user.login;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.updatalibrary.Model.EBDownLoadStata;
import com.example.updatalibrary.Model.EBDownevent;
import com.example.updatalibrary.Model.EBShowUpdataDialog;
import com.example.updatalibrary.http.DownloadHelper;
import com.example.updatalibrary.server.DownService;
import com.example.updatalibrary.prefs.SpUtils;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.holders.FlagBox;
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.AppStatusPrefs;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.StatusBarUtil;
import com.torberel.sc.avacar.util.ManufacturerHelper;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.LogoutHandler;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.RxSchedulers;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqGCLogin;
import com.torberel.sc.avacar.net.entity.req.ReqLogin;
import com.torberel.sc.avacar.net.entity.req.ReqUpLoadLog;
import com.torberel.sc.avacar.net.entity.resp.RespLogin;
import com.torberel.sc.avacar.net.entity.resp.RespObtainGraphicCaptcha;
import com.torberel.sc.avacar.net.entity.resp.RespRegister;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity2;
import com.torberel.sc.avacar.ui.li.svwhome.login.SvwHomeBindActivity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.ui.user.BackgroundHelper;
import com.torberel.sc.avacar.ui.user.forget.PwdBackActivity;
import com.torberel.sc.avacar.ui.user.register.RegCodeActivity;
import com.torberel.sc.avacar.views.LoadingDialog;
import com.torberel.sc.avacar.views.CodeInputDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseLocationActivity2 implements View.OnClickListener {
    private LinearLayout titleLayout;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private LinearLayout loginButton;
    /**
     * Accepts exactly 11 digits starting with 1: "13812345678" matches, while "23812345678" and
     * "1381234567" do not.
     */
    private Pattern phonePattern = Pattern.compile("^1[0-9]{10}$");
    private LoadingDialog loadingDialog;
    private CodeInputDialog codeDialog;
    /**
     * Set by requestGraphicCaptcha from the server response and read by the captcha dialog's
     * submit callback, so a submit sends the key of the most recently fetched image.
     */
    private String captchaKey;
    private DownloadHelper.DownloadCompleteReceiver downloadReceiver;
    private Button sureButton;
    private Button cancelButton;
    private AlertDialog updateDialog;
    /**
     * Holds the connection to the download service from the latest update click; it is unbound
     * before being replaced and again in onDestroy.
     */
    private ServiceConnection downConnection;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The guard keeps a repeated initData from registering twice; being registered is what
        // lets the sticky update event be delivered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Background services and the connection state are reset when the login screen opens;
        // handleLoginSuccess starts the services again after a successful login.
        MyApplication.instance.stopBackgroundServices();
        MyApplication.connectivityHub.resetConnectionState();

        titleLayout = findViewById(R.id.layout_logintitle);
        phoneEdit = findViewById(R.id.login_phone);
        pwdEdit = findViewById(R.id.login_pwd);

        // The same watcher is attached to both fields because its check reads both fields each
        // time, whichever one changed.
        phoneEdit.addTextChangedListener(textWatcher);
        pwdEdit.addTextChangedListener(textWatcher);

        loginButton = findViewById(R.id.layout_tologin);
        TextView login2 = findViewById(R.id.login2);
        loginButton.setOnClickListener(this);
        login2.setOnClickListener(this);

        TextView tvReg = findViewById(R.id.login_reg);
        tvReg.setOnClickListener(this);
        TextView tvForget = findViewById(R.id.login_forget);
        tvForget.setOnClickListener(this);
        initTitleBar();
        initBackground();

        // Prefills the last stored phone number, puts the cursor at its end and moves focus to the
        // password field.
        if (!TextUtils.isEmpty(SessionStore.getPhone())) {
            phoneEdit.setText(SessionStore.getPhone());
            phoneEdit.setSelection(phoneEdit.getText().toString().length());
            pwdEdit.requestFocus();
        }

        StatusBarUtil.setStatusBar(this);

        // The receiver registered here is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new DownloadHelper.DownloadCompleteReceiver();
        this.registerReceiver(downloadReceiver, intentFilter);

        // onRefresh fetches a new captcha image; onSubmit passes the current captchaKey along with
        // the typed code.
        codeDialog = new CodeInputDialog(activity, new CodeInputDialog.CodeInputListener() {
            @Override
            public void onRefresh() {
                requestGraphicCaptcha();
            }

            @Override
            public void onSubmit(String code) {
                onCaptchaEntered(captchaKey, code);
            }
        });

        showXiaomiPowerGuide();

        // This clears the first-start-link flag on every launch of the screen, whatever the power
        // guide does.
        AppStatusPrefs.setFirstStartLink(false);
    }

    private void initBackground() {
        BackgroundHelper.applyBackground((ImageView) findViewById(R.id.background));
    }

    /**
     * Sticky, so an update event posted before this screen registered is still delivered on
     * registration. It returns early while a dialog is already showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getHasUpdata(EBShowUpdataDialog msg) {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        EBShowUpdataDialog event = msg;
            View layout = View.inflate(this, R.layout.app_updata_dialog, null);
            cancelButton = layout.findViewById(R.id.cancle);
            sureButton = layout.findViewById(R.id.sure);
            TextView titleTv = layout.findViewById(R.id.title);
            titleTv.setText(event.versionName + getString(R.string.new_version_notice));
            TextView msgTv = layout.findViewById(R.id.msg);
            msgTv.setText(event.des);

            // A required update hides the cancel button and, through setCancelable below, also
            // blocks dismissing with back.
            if (event.isMust) {
                cancelButton.setVisibility(View.GONE);

            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            // Both buttons are disabled while downloading; getUpdataStata re-enables them on error
            // so the user can retry.
            sureButton.setOnClickListener(v -> {
                sureButton.setEnabled(false);
                cancelButton.setEnabled(false);
                sureButton.setText(R.string.app_updating);
                final Intent intent = new Intent(activity, DownService.class);
                // Unbinding the previous connection first leaves at most one connection from this
                // screen bound to the service.
                if (downConnection != null) unbindService(downConnection);
                downConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        ((DownService.DownloadBinder) binder).startDownload(MyApplication.instance, event.downUrl, true, AppInfoUtil.getAppLabel(), R.mipmap.drive_app_logo);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                };
                // The service is started as well as bound, so it can keep running independently of
                // this binding; the download itself only begins once onServiceConnected hands over
                // the binder.
                startService(intent);
                bindService(intent, downConnection, BIND_AUTO_CREATE);
            });
            cancelButton.setOnClickListener(v -> {
                updateDialog.dismiss();
            });
            updateDialog = new AlertDialog.Builder(this)
                    .setView(layout)
                    .setTitle(null)
                    .setPositiveButton(null, null).setNegativeButton(null, null)
                    .setCancelable(!event.isMust).create();
            updateDialog.setCanceledOnTouchOutside(false);
            if (updateDialog != null && !updateDialog.isShowing()) {
                updateDialog.show();
            }
            // Records the shown version name under "key_new_app_version" in prefs, and removing
            // the sticky event stops it from being delivered again on a later registration.
            Map<String, Boolean> data = new HashMap<>();
            data.put(event.versionName, true);
            SpUtils.putMap(getApplicationContext(), "key_new_app_version", data);
            EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpdataStata(EBDownevent event) {
        if (event.error) {
            sureButton.setEnabled(true);
            cancelButton.setEnabled(true);
            sureButton.setText(R.string.retry);
            Toast.makeText(activity, event.errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpdataProgress(EBDownLoadStata model) {
        if (model != null) {
            String msg = model.process + "%";
            sureButton.setText(msg);
            if (model.process == 100) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    sureButton.setEnabled(true);
                    sureButton.setText(R.string.app_install);
                }
            }
        }
    }

    /**
     * Sets the screen title and shows the logo on the left; the right icon is set but hidden.
     */
    public void initTitleBar() {
        TextView tv_left = titleLayout.findViewById(R.id.tv_left);
        TextView tv_right = titleLayout.findViewById(R.id.tv_right);
        ImageView iv_left = titleLayout.findViewById(R.id.iv_left);
        ImageView iv_right = titleLayout.findViewById(R.id.iv_right);
        TextView tv_title = titleLayout.findViewById(R.id.tv_title);
        tv_title.setText(R.string.login);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.logo);
        iv_right.setVisibility(View.GONE);
        iv_right.setImageResource(R.mipmap.logo);
    }



    @Override
    public void onClick(View v) {
        String phoneNum;
        String pwd;
        // Routes clicks from the register, forgot-password, login and second login views set up in
        // initData.
        switch (v.getId()) {
            case R.id.login_reg:
                Intent intent = new Intent(activity, RegCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.login_forget:
                phoneNum = phoneEdit.getText().toString();
                Intent intent1 = new Intent(activity, PwdBackActivity.class);
                // Passes whatever is in the phone field, even if empty, to the password recovery
                // screen.
                intent1.putExtra("phoneNum", phoneNum);
                startActivity(intent1);
                break;
            case R.id.layout_tologin:
                phoneNum = phoneEdit.getText().toString();
                pwd = pwdEdit.getText().toString();

                // These length checks match the watcher's enabled style: 11 phone characters and
                // at least 6 password characters. Shorter input returns silently, with no toast.
                if (phoneNum.length() != 11 || pwd.length() <= 5) {
                    return;
                }
                // Runs after the length check, so a click with too-short input returns early
                // before the 2000 ms guard is consulted.
                if (RapidClickGuard.isRapidClickWithin(2000L)) {
                    return;
                }
                // Only input that passed the length check reaches the pattern, so this toast
                // appears for 11 characters that are not "1" followed by ten digits.
                if (!phonePattern.matcher(phoneNum).matches()) {
                    ToastUtils.showToast(getString(R.string.phone_num_error));
                    return;
                }
                login(phoneNum, pwd);
                break;
            case R.id.login2:
                navigateToBind();
                break;
            default:
                break;
        }
    }

    private void navigateToBind() {
        Intent intent = new Intent(activity, SvwHomeBindActivity.class);
        startActivity(intent);
    }

    /**
     * Creates the loading dialog once and reuses it; it is cancelable, so the user can dismiss it
     * while a request is still pending.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * Only changes the button background, never its clickability; onClick repeats the same length
     * checks itself.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        int phoneLength = 11;
        int pwdLength = 5;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = phoneEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();
            // The active background needs exactly 11 phone characters and more than 5 password
            // characters, e.g. 11 and 6 gives the active style, 11 and 5 the inactive one.
            if (phone.length() == phoneLength && pwd.length() > pwdLength) {
                loginButton.setBackgroundResource(R.mipmap.common_btnbg);
            } else {
                loginButton.setBackgroundResource(R.mipmap.common_btnbgn);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns with a toast when there is no network. Otherwise it shows the loading dialog and
     * disables the button until the response comes back.
     */
    public void login(String phoneNum, String pwd) {
        if (!NetworkUtil.getInstance().isNetworkAvailable(activity)) {
            ToastUtils.showToast(getString(R.string.check_net));
            return;
        }
        showLoading();
        loginButton.setClickable(false);
        loginButton.setBackgroundResource(R.mipmap.common_btnbgn);
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .login(new ReqLogin(phoneNum, pwd))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(login -> {
                    if (login.success && login.data != null) {
                        handleLoginSuccess(login, phoneNum);
                    } else {
                        loginButton.setClickable(true);
                        loginButton.setBackgroundResource(R.mipmap.common_btnbg);
                        // 10117: the server asks for a graphic captcha
                        if (login.errorCode.equals("10117")) {
                            // The loading dialog stays up here; requestGraphicCaptcha hides it
                            // when its own response arrives.
                            requestGraphicCaptcha();
                        } else {
                            hideLoading();
                            ResponseErrorHandler.handleErrorCode(login.errorCode);
                        }
                    }
                }, e -> {
                    // On a network failure the button is restored and the loading dialog hidden,
                    // so the user can try again.
                    hideLoading();
                    loginButton.setClickable(true);
                    loginButton.setBackgroundResource(R.mipmap.common_btnbg);
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                });
    }

    /**
     * Shared by both login paths. It stores the phone, tokens and user and vehicle fields in
     * SessionStore before starting services and switching screens, so later readers of
     * SessionStore see the new session.
     */
    private void handleLoginSuccess(RespLogin login, String phoneNum) {
        // The logging-out flag is cleared for the new session.
        LogoutHandler.loggingOut = false;
        com.torberel.sc.avacar.util.SessionStore.setPhone(phoneNum);
        RespLogin.DataBean data = login.data;
        if (data != null) {
            RespRegister.DataBean.TokenData token = data.token;
            if (token != null) {
                com.torberel.sc.avacar.util.SessionStore.setWebToken(token.accessTokenForWeb);
                com.torberel.sc.avacar.util.SessionStore.setToken(token.accessToken);
                com.torberel.sc.avacar.util.SessionStore.setRefreshToken(token.refreshToken);
                com.torberel.sc.avacar.util.SessionStore.setExpireTime(token.refreshTokenExprTime);
                // Only the token fields are guarded; when token is null, none of them is stored
                // and no log is uploaded.
                uploadWebToken(token.accessTokenForWeb);
            }

            com.torberel.sc.avacar.util.SessionStore.setUserId(data.flag);
            com.torberel.sc.avacar.util.SessionStore.setNickname(data.nickname);
            com.torberel.sc.avacar.util.SessionStore.setUserIcon(data.userIcon);
            com.torberel.sc.avacar.util.SessionStore.setPin(data.pin);
            com.torberel.sc.avacar.util.SessionStore.setVin(data.vin);
            com.torberel.sc.avacar.util.SessionStore.setVehicleImg(data.vehicleImg);
            com.torberel.sc.avacar.util.SessionStore.setObdMac(data.mac);
        }

        MyApplication.instance.startBackgroundServices();
        // Posted sticky so a subscriber that registers after this point, such as on the next
        // screen, still receives the flag.
        EventBus.getDefault().postSticky(new FlagBox(MyApplication.instance.pushRegistered));
        hideLoading();
        Intent intent = new Intent(activity, MainShowActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so back from the main screen
        // does not return here.
        finish();
    }

    /**
     * Requests the captcha using the phone stored in SessionStore, not the text field, and always
     * hides the loading dialog when the response or error arrives.
     */
    public void requestGraphicCaptcha() {
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .getGraphicCaptcha(com.torberel.sc.avacar.util.SessionStore.getPhone())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    hideLoading();
                    RespObtainGraphicCaptcha.DataBean data = resp.getData();
                    // With no data or an empty image the method returns without showing the
                    // dialog, and captchaKey keeps its previous value.
                    if (null == data || TextUtils.isEmpty(data.getCaptcha())) {
                        return;
                    }
                    captchaKey = data.getCaptchaKey();
                    // Passes the captcha code to the shared error handler so its message for that
                    // code is shown alongside the dialog.
                    ResponseErrorHandler.handleErrorCode("10117");
                    if (!codeDialog.isShowing()) {
                        codeDialog.show();
                    }
                    // The image arrives as base64 text; if decoding gives null the dialog stays
                    // open without a new image.
                    Bitmap bitmap = BitmapUtils.base64ToBitmap(data.getCaptcha());
                    if (bitmap != null) {
                        codeDialog.setGraphic(bitmap);
                    }
                }, e -> {
                    hideLoading();
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                });
    }

    public void onCaptchaEntered(String key, String captcha) {
        // Only a 4-character code is accepted, e.g. "ab3d"; any other length leaves the dialog
        // open and sends nothing.
        if (captcha.length() == 4) {
            if (codeDialog != null) {
                codeDialog.dismiss();
            }
            loginWithCaptcha(key, captcha);
        }
    }

    /**
     * Reads the phone and password again from the fields at submit time, so edits made while the
     * dialog was open are used.
     */
    private void loginWithCaptcha(String key, String captcha) {
        showLoading();
        String phoneNum = phoneEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        ReqGCLogin req = new ReqGCLogin(phoneNum, pwd, key, captcha);
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .loginWithCaptcha(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(login -> {
                    if (login.success && login.data != null) {
                        handleLoginSuccess(login, phoneNum);
                    } else {
                        loginButton.setClickable(true);
                        loginButton.setBackgroundResource(R.mipmap.common_btnbg);
                        // The error handler runs for every failure code here, before the branch,
                        // unlike login(), where the captcha code skips it.
                        ResponseErrorHandler.handleErrorCode(login.errorCode);
                        if (login.errorCode.equals("10117")) {
                            // Another captcha code fetches a fresh image and keeps the loading
                            // dialog up until that response hides it.
                            requestGraphicCaptcha();
                        } else {
                            hideLoading();
                        }
                    }
                }, e -> {
                    // Unlike login(), a network error on this path does not reset the login
                    // button's clickability or background.
                    hideLoading();
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        // Each sure click unbinds the previous connection before replacing downConnection, so
        // only the most recent one is still bound here.
        if (downConnection != null) unbindService(downConnection);
        // Unregisters from EventBus so update events stop reaching this finished screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the lifecycle tracker is paused and stopped and the
        // task is moved to the background.
        super.onBackPressed();
        MyApplication.instance.getLifecycleTracker().pause();
        MyApplication.instance.getLifecycleTracker().stop();

        moveTaskToBack(true);

    }

    /**
     * Shown only when the first-start-guide flag is set and the manufacturer string equals the
     * checked value, ignoring case. Either button clears the first-start-link flag.
     */
    private void showXiaomiPowerGuide() {
        if (AppStatusPrefs.isFirstStartGuide() &&
                ManufacturerHelper.getManufacturer().equalsIgnoreCase("xiaomi")) {
            com.dou361.dialogui.DialogUIUtils.showMdAlert(this, getString(R.string.avacar_link_shenyin_dialog_title),
                    getString(R.string.avacar_link_dialog_shenyin_msg), new com.dou361.dialogui.listener.DialogUIListener() {
                        @Override
                        public void onPositive() {
                            // opens the MIUI battery saver settings for this app
                            Intent intent = new Intent();
                            // Targets a settings activity by explicit package and class, passing
                            // this app's package name and label as extras.
                            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                            intent.putExtra("package_name", getPackageName());
                            intent.putExtra("package_label", AppInfoUtil.getAppLabel());
                            startActivity(intent);
                            AppStatusPrefs.setFirstStartLink(false);
                        }

                        @Override
                        public void onNegative() {
                            AppStatusPrefs.setFirstStartLink(false);
                        }
                    }).show();
        }
    }

    /**
     * Sends a fire-and-forget log entry after login. The result is ignored, and the empty error
     * consumer keeps a failed upload from reaching RxJava's default error handling.
     */
    private void uploadWebToken(String accessTokenForWeb) {
        // the token value itself is not written to the uploaded log
        RetrofitClient.getInstance().createService(ServiceApi.class).uploadLog(new ReqUpLoadLog("1",
                "安卓--登陆成功webToken：" + (TextUtils.isEmpty(accessTokenForWeb) ? "" : "***")))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<BaseResp>() {
                    @Override
                    public void accept(BaseResp resp) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }
}
