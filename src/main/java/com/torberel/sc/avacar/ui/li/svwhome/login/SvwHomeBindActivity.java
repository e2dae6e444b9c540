/*
 * Screen where the user enters an account and password, accepts the terms and binds through
 * LoginPresenter, which calls back through BindView2. The login button's look and clickability
 * follow the two text fields and the agreement checkbox, while the presenter separately toggles
 * its enabled state during a request. A login or identity-check result starts the next activity
 * and finishes this one. The terms and privacy links open an H5 page only when the network is
 * available.
 */
package com.torberel.sc.avacar.ui.li.svwhome.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.log.TextStyler;
import com.torberel.sc.avacar.ui.li.svwhome.chekidentity.SvwHomeCheckActivity;
import com.torberel.sc.avacar.ui.maindrive.H5Activity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.ui.user.BackgroundHelper;
import com.torberel.sc.avacar.url.ShareUrls;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;

/**
 * Registers itself as text watcher, click listener, checkbox listener and presenter view, so all
 * input events and presenter callbacks end up in this class.
 */
public class SvwHomeBindActivity extends BaseLocationActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, BindView2 {

    private EditText accountInput;
    private EditText passwordInput;
    private View loginButton;
    private CheckBox agreeCheckBox;
    private TextView privacyView;
    private TextView userTermsView;
    private LoginPresenter presenter;

    private TextView backView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_svw_home_login;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Created before the views are bound; the presenter only reads from the view when login
        // runs.
        presenter = new LoginPresenter(this);
        initTitle();
        bindViews();
        TextStyler.setUnderline(userTermsView, getString(R.string.user_terms), 0, 8);
        TextStyler.setUnderline(privacyView, getString(R.string.privacy_policy), 0, 4);
        ImageView bg = findViewById(R.id.background);
        BackgroundHelper.applyBackground(bg);
    }

    private void initTitle() {
        TextView titleView = findViewById(R.id.tv_title_ble);
        titleView.setText(getString(R.string.svw_home_login));
    }

    private void bindViews() {
        accountInput = findViewById(R.id.et_acc);
        passwordInput = findViewById(R.id.et_psw);
        agreeCheckBox = findViewById(R.id.checkBox);
        privacyView = findViewById(R.id.privacy_policy);
        userTermsView = findViewById(R.id.user_terms);
        loginButton = findViewById(R.id.login);
        backView = findViewById(R.id.tv_back_ble);
        // setOnClickListener makes a view clickable, so the setClickable(false) below has to come
        // after the login button's listener is attached, or the button would start out clickable.
        backView.setOnClickListener(this);

        loginButton.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        userTermsView.setOnClickListener(this);
        accountInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        loginButton.setClickable(false);

        // The account saved by a previous successful login prefills the field and moves focus and
        // the soft keyboard to the password. setText also fires afterTextChanged, which works here
        // because the checkbox is already bound.
        String account = SessionStore.getHomeUserAcc();
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        agreeCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public String getAccount() {
        // Trimmed, so an input of only spaces counts as empty both for the button state and for
        // the login request.
        return accountInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordInput.getText().toString().trim();
    }

    @Override
    public void setLoginEnabled(boolean enabled) {
        // Enabled state is separate from the clickable flag set in updateLoginButton; a tap logs
        // in only when both allow it.
        loginButton.setEnabled(enabled);
    }

    @Override
    public void onLoginSuccess() {
        // Finishing here means the hideLoading call the presenter posts 1500 ms later runs against
        // an already finishing activity.
        MainShowActivity.start(this, false);
        finish();
    }

    @Override
    public void navigateToCheck(String phone, String uuid, String authCode) {
        SvwHomeCheckActivity.start(this, phone, uuid, authCode);
        finish();
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void showError(Object error) {
        // A String is treated as a server error code and a Throwable as a network error; any other
        // value, including null, is ignored.
        if (error instanceof String) {
            ResponseErrorHandler.handleErrorCode((String) error);
        } else if (error instanceof Throwable) {
            NetworkErrorHandler.handleNetworkError((Throwable) error);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the four views given this listener in bindViews reach this switch; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.user_terms: {
                openTerms();
                break;
            }
            case R.id.privacy_policy: {
                openPrivacy();
                break;
            }
            case R.id.login: {
                login();
                break;
            }
            case R.id.tv_back_ble: {
                finish();
                break;
            }
        }
    }

    private void openTerms() {
        openH5Page(ShareUrls.getInstance().getTermsUrl(), MyApplication.instance.getString(R.string.user_terms));
    }

    private void openPrivacy() {
        openH5Page(ShareUrls.getInstance().getPrivacyUrl(), MyApplication.instance.getString(R.string.privacy_policy));
    }

    private void login() {
        presenter.login();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateLoginButton();
    }

    private void updateLoginButton() {
        // Example: account "abc", password "x" and an unchecked box gives the grey background and
        // an unclickable button; ticking the box re-runs this check and turns it on.
        if (!TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(getPassword()) && agreeCheckBox.isChecked()) {
            loginButton.setBackgroundResource(R.mipmap.common_btnbg);
            loginButton.setClickable(true);
        } else {
            loginButton.setBackgroundResource(R.mipmap.common_btnbgn);
            loginButton.setClickable(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateLoginButton();
    }

    private void openH5Page(String url, String title) {
        // Without a network only a toast is shown and no page opens.
        if (!NetworkUtil.getInstance().isNetworkAvailable(context))
            ToastUtils.showToast(getString(R.string.please_openmobilenet));
        else
            H5Activity.start(this, url, false);
    }
}
