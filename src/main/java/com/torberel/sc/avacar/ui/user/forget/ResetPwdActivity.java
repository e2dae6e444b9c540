/*
 * Sets a new password for a user who arrives with a phone number and a verification code in the
 * Intent, and hands the request to a ResetPwdPresenter that reports back through the CaptchaView
 * callbacks. A watcher on the confirmation field disables save while that field has fewer than 6
 * characters. Clicking save checks the network, the match, the length and the composition, then
 * throttles repeat clicks before calling the presenter. onResetSuccess clears cached trip and
 * vehicle data and the session values before logging out, while onSuccess and onFailure send error
 * codes and exceptions to the shared handlers.
 */
package com.torberel.sc.avacar.ui.user.forget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqForgetPwd;
import com.torberel.sc.avacar.personal.contract.ResetPwdContract;
import com.torberel.sc.avacar.personal.contract.impl.ResetPwdPresenter;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity2;
import com.torberel.sc.avacar.ui.user.personalcenter.CaptchaView;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 重置个人用户密码，设置新密码后退出登录
 */

public class ResetPwdActivity extends BaseLocationActivity2
		implements View.OnClickListener, CaptchaView {
	private TextView backButton;
	private TextView titleView;
	private EditText pwdEdit;
	private EditText rePwdEdit;
	private Button saveButton;
	private String phoneNum = "";
	private String verifyCode = "";
	/**
	 * Built in the field initializer with this activity as its view, so it already exists when
	 * initData runs.
	 */
	private ResetPwdContract presenter = new ResetPwdPresenter(this);

	TextWatcher pwdWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only the confirmation field has this watcher; typing "abcde" there leaves save
			// disabled and a sixth character enables it, whatever the first field holds.
			if (rePwdEdit.getText().toString().length() < 6) {
				saveButton.setEnabled(false);
			} else {
				saveButton.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private Pattern pwdPattern = Pattern
			.compile("^(?![A-Z]*$)(?![a-z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S{6,20}$");

	@Override
	public int getLayoutId() {
		return R.layout.activity_reset_pwd;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// These extras replace the empty defaults, and a missing extra yields null.
		phoneNum = intent.getStringExtra("PHONE_NUM");
		verifyCode = intent.getStringExtra("VERIFY_CODE");
		backButton = findViewById(R.id.tv_back);
		backButton.setVisibility(View.VISIBLE);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(R.string.pwd_reset);
		pwdEdit = findViewById(R.id.et_pwd);
		rePwdEdit = findViewById(R.id.et_re_pwd);
		rePwdEdit.addTextChangedListener(pwdWatcher);
		saveButton = findViewById(R.id.btn_save);

		initListeners();
	}

	public void initListeners() {
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save:
			submitNewPassword();
			break;
		case R.id.tv_back:
			finish();
			break;
		}
	}

	private void submitNewPassword() {
		if (!NetworkUtil.getInstance().isNetworkAvailable(activity)) {
			ToastUtils.showToast(getString(R.string.check_net));
			return;
		}

		String pwd = pwdEdit.getText().toString();
		String rePwd = rePwdEdit.getText().toString();
		if (!pwd.equals(rePwd)) {
			ToastUtils.showToast(getString(R.string.pwd_diff));
			return;
		}
		if (pwd.length() < 6) {
			ToastUtils.showToast(getString(R.string.pwd_lengthhint));
			return;
		}

		Matcher matcher = pwdPattern.matcher(pwd);
		if (!matcher.matches()) {
			ToastUtils.showToast(getString(R.string.pwd_lengthhint));
			return;
		}
		// When the guard reports a click within the last 6000 ms, no request is sent.
		if (RapidClickGuard.isRapidClickWithin(6000L)) {
			return;
		}
		// Reads pwdEdit again; it equals rePwd here because of the match check above.
		presenter.resetPassword(
				new ReqForgetPwd(phoneNum, verifyCode, pwdEdit.getText().toString()));
	}

	@Override
	public void onSuccess(BaseResp baseResp) {
		// The response's error code goes to the shared handler; the message after a completed
		// reset is shown by onResetSuccess instead.
		ResponseErrorHandler.handleErrorCode(baseResp.getErrorCode());
	}

	@Override
	public void onFailure(Throwable t) {
		NetworkErrorHandler.handleNetworkError(t);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResetSuccess() {
		ToastUtils.showToast(getString(R.string.avacar_reset_pwd_success));

		// 清除本地缓存
		clearCacheAndLogout();
	}

	/**
	 * 清除本地缓存并退出登录
	 */
	private void clearCacheAndLogout() {
		// Blank strings overwrite the cached parking, trip, location and plate values, so none of
		// them outlive the logout.
		SecurePrefs.putSecureString(activity, "LastParkPlace", "");
		SecurePrefs.putSecureString(activity, "LastParkTime", "");
		SecurePrefs.putSecureString(activity, "LastParkTimeSec", "");
		SecurePrefs.putSecureString(activity, "TripOilWear", "");
		SecurePrefs.putSecureString(activity, "TripMileage", "");
		SecurePrefs.putSecureString(activity, "LastCarLat", "");
		SecurePrefs.putSecureString(activity, "LastCarLng", "");
		SecurePrefs.putSecureString(activity, "PlateNumber", "");
		// The tokens and image references are cleared before logout runs.
		SessionStore.setToken("");
		SessionStore.setWebToken("");
		SessionStore.setUserIcon("");
		SessionStore.setVehicleImg("");
		ResponseErrorHandler.logout();
	}
}
