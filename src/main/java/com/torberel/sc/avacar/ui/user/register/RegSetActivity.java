/*
 * Second registration step: it collects a nickname and a password typed twice and, once the
 * agreement box is ticked, registers with the phone and auth code received as Intent extras. The
 * fields are checked locally in a fixed order before a single register call. On success, the
 * returned tokens and profile fields go into SessionStore, a masked web token is logged to the
 * server, a sticky FlagBox is posted and the main screen is started. A failure other than error
 * code 10110 moves to RegFailActivity. The terms and privacy links open in H5Activity.
 */
package com.torberel.sc.avacar.ui.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.torberel.sc.ActivityTracker;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.holders.FlagBox;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.RxSchedulers;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqRegister;
import com.torberel.sc.avacar.net.entity.req.ReqUpLoadLog;
import com.torberel.sc.avacar.net.entity.resp.RespRegister;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.log.TextStyler;
import com.torberel.sc.avacar.ui.maindrive.H5Activity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.ui.user.BackgroundHelper;
import com.torberel.sc.avacar.url.ShareUrls;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;

import java.util.regex.Pattern;

public class RegSetActivity extends BaseLocationActivity implements View.OnClickListener {
    private Pattern aliasPattern = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5]{2,20}$");
    /**
     * Allows 6 to 20 non-space characters; the lookaheads reject a password made only of uppercase
     * letters, only lowercase letters, only digits or only other symbols, so 123456 and abcdef
     * fail while abc123 and abcDEF pass.
     */
    private Pattern pwdPattern = Pattern.compile("^(?![A-Z]*$)(?![a-z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S{6,20}$");
    private String userPhone;
    /**
     * Holds the auth code that RegCodeActivity passes as the extra captcha; it is sent as the
     * register request's code.
     */
    private String captcha;
    private String alias;
    private String pwdFirst;
    private String pwdAgain;
    private LinearLayout titleLayout;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;
    private EditText aliasEdit;
    private EditText pwdFirstEdit;
    private EditText pwdAgainEdit;
    private ImageView backgroundImage;
    private TextView userTermsText;
    private TextView privacyText;
    private CheckBox agreeCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_regset;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleLayout = (LinearLayout) findViewById(R.id.layout_regsettitle);
        LinearLayout toServiceLayout = (LinearLayout) findViewById(R.id.layout_toservice);
        toServiceLayout.setOnClickListener(this);
        aliasEdit = (EditText) findViewById(R.id.regset_alias);
        pwdFirstEdit = (EditText) findViewById(R.id.regset_pwdfirst);
        pwdAgainEdit = (EditText) findViewById(R.id.regset_pwdagain);
        userTermsText = (TextView) findViewById(R.id.user_terms);
        privacyText = (TextView) findViewById(R.id.privacy_policy);
        agreeCheckBox = (CheckBox)findViewById(R.id.checkBox);
        backgroundImage = (ImageView) findViewById(R.id.background);
        userTermsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        // Underlines the first 4 characters of each link's text.
        TextStyler.setUnderline(userTermsText, getString(R.string.user_terms), 0, 4);
        TextStyler.setUnderline(privacyText, getString(R.string.privacy_policy), 0, 4);
        Intent intent = getIntent();
        // Both extras are set by RegCodeActivity.goToRegSet.
        userPhone = intent.getStringExtra("userPhone");
        captcha = intent.getStringExtra("captcha");
        initTitleBar();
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
        leftText.setOnClickListener(v -> finish());
        // Strips spaces from the nickname as they are typed or pasted.
        aliasEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 昵称中不允许空格，输入后直接去除
                if (s.toString().contains(" ")) {
                    // Splitting on a space and joining the pieces drops every space, so ab c
                    // becomes abc.
                    String[] str = s.toString().split(" ");
                    String str2 = "";
                    for (String s1 : str) {
                        str2 += s1;
                    }
                    // setText fires this watcher again, but the second pass finds no space and
                    // stops; the cursor returns to where the edit began, so typing a space after
                    // ab leaves ab with the cursor at 2.
                    aliasEdit.setText(str2);
                    aliasEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        BackgroundHelper.applyBackground(backgroundImage);
    }

    private TextWatcher aliasWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_toservice:
                // An unticked agreement box stops here with a toast, before any field is read.
                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(context, "是否同意协议？", Toast.LENGTH_SHORT).show();
                    break;
                }
                alias = aliasEdit.getText().toString();
                pwdFirst = pwdFirstEdit.getText().toString();
                pwdAgain = pwdAgainEdit.getText().toString();
                // Checks run in order and only the first failure is shown: empty nickname,
                // nickname format, password shorter than 6, the two entries differing, then
                // password format; pwd_lengthhint serves both the length and the format failure.
                if (alias.length() < 1) {
                    ToastUtils.showToast(getString(R.string.alias_set_hint));
                } else if (!aliasPattern.matcher(alias).matches()) {
                    ToastUtils.showToast(getString(R.string.alias_lengthhint));
                } else if (pwdFirst.length() < 6) {
                    ToastUtils.showToast(getString(R.string.pwd_lengthhint));
                } else if (!pwdFirst.equals(pwdAgain)) {
                    ToastUtils.showToast(getString(R.string.pwd_diff));
                } else if (!pwdPattern.matcher(pwdFirst).matches()) {
                    ToastUtils.showToast(getString(R.string.pwd_lengthhint));
                } else if (!RapidClickGuard.isRapidClickWithin(6000L)) {
                    register(userPhone, captcha, pwdFirst, alias);
                }
                break;
            case R.id.user_terms:
                String UserTermUrl = ShareUrls.getInstance().getTermsUrl();
                openAgreement(UserTermUrl,MyApplication.instance.getString(R.string.user_terms));
                break;
            case R.id.privacy_policy:
                String PrivacyUrl = ShareUrls.getInstance().getPrivacyUrl();
                openAgreement(PrivacyUrl,MyApplication.instance.getString(R.string.privacy_policy));
                break;
            default:
                break;
        }

    }

    public void register(String phone, String captcha, String pwd, String alias) {
        // Connectivity is checked before the loading indicator appears; both callbacks dismiss it
        // first.
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.check_net));
            return;
        }

        showLoading2();
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .register(new ReqRegister(phone, captcha, pwd, alias))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(respRegister -> {
                    dismissLoading();
                    // Success needs a non-null response, isSuccess and a data payload; anything
                    // else goes to the error branch.
                    if (respRegister != null && respRegister.isSuccess() && respRegister.data != null) {
                        RespRegister.DataBean msg = respRegister.data;
                        RespRegister.DataBean.TokenData tokenData = msg.token;
                        // Tokens are stored only when the payload has them, while the profile
                        // fields below are stored either way.
                        if (tokenData != null) {
                            SessionStore.setToken(tokenData.accessToken);
                            SessionStore.setRefreshToken(tokenData.refreshToken);
                            SessionStore.setExpireTime(tokenData.refreshTokenExprTime);
                            SessionStore.setWebToken(tokenData.accessTokenForWeb);
                            // Sends a masked form of the web token to the log endpoint; its
                            // outcome does not affect this flow.
                            uploadRegisterToken(tokenData.accessTokenForWeb);
                        }

                        SessionStore.setPhone(phone);
                        SessionStore.setUserId(msg.flag);
                        SessionStore.setNickname(msg.nickname);
                        SessionStore.setUserIcon(msg.userIcon);
                        SessionStore.setPin(msg.pin);
                        SessionStore.setVin(msg.vin);

                        // Posted sticky, so a subscriber that registers later still receives the
                        // push-registration flag.
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new FlagBox(MyApplication.instance.pushRegistered));

                        startActivity(new Intent(context, MainShowActivity.class));
                        // Starts the main screen first, then asks ActivityTracker to finish the
                        // others except MainShowActivity.
                        ActivityTracker.finishAllExcept(MainShowActivity.class);
                    } else {
                        ResponseErrorHandler.handleErrorCode(respRegister.getErrorCode());
                        // Error code 10110 leaves the user on this screen; any other failure code
                        // replaces it with RegFailActivity.
                        if (!respRegister.getErrorCode().equals("10110")) {
                            startActivity(new Intent(context, RegFailActivity.class));
                            finish();
                        }
                    }
                }, e -> {
                    dismissLoading();
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes explicitly and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    private void openAgreement(String url,String title) {
        // When offline, only a toast is shown and no page opens.
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.please_openmobilenet));
            return;
        }
        H5Activity.start(RegSetActivity.this, url, false);
    }

    private void uploadRegisterToken(String token) {
        // 只上传token的末尾几位，不上传完整token
        String maskedToken = token == null || token.length() <= 8 ? "****" : "****" + token.substring(token.length() - 4);
        // The token is cut to four asterisks plus its last 4 characters, so a 12-character token
        // ending in 1234 becomes ****1234, and null or 8 characters or fewer gives just ****. Both
        // consumers are empty, so the reply and any error are ignored.
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .uploadLog(new ReqUpLoadLog("1", "安卓--注册成功webToken：" + maskedToken))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<BaseResp>() {
                    @Override
                    public void accept(BaseResp baseResp) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }
}
