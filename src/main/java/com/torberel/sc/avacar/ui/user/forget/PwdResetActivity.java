/*
 * Collects a new password twice, checks it locally, then runs two chained network calls to reset
 * it. Typing in either field decides whether the next button is enabled. Clicking it validates the
 * match, length and composition before resetPassword shows a blocking dialog and calls
 * verifyCaptcha. That first response decides whether submitResetPassword runs, and each path that
 * ends the flow hides the dialog and re-enables the button. The phone number and authCode come
 * from the launching Intent and are sent with the new password, and a successful reset ends in a
 * logout.
 */
package com.torberel.sc.avacar.ui.user.forget;

import android.content.Intent;
import android.os.Bundle;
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
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.entity.req.ReqForgetPwd;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity2;
import com.torberel.sc.avacar.ui.user.BackgroundHelper;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.views.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 重置密码
 */
public class PwdResetActivity extends BaseLocationActivity2
		implements TextWatcher, View.OnClickListener {

	private EditText pwdInputFirst;

	private EditText pwdInputAgain;

	private TextView nextButton;

	private TextView leftButton;

	private LinearLayout titleLayout;

	private TextView titleView;

	private String password;

	private String confirmPassword;

	private String userPhone;

	private String captcha;

	/**
	 * Sent as the code in the reset request; captcha is also read from the Intent but is only
	 * passed along to verifyCaptcha.
	 */
	private String authCode;

	private LoadingDialog loadingDialog;

	private ImageView background;

	/**
	 * Accepts 6 to 20 non-whitespace characters that are not all uppercase, all lowercase, all
	 * digits or all symbols; for example "abcdef" fails the lowercase lookahead, while "abc123"
	 * matches.
	 */
	private Pattern passwordPattern = Pattern
			.compile("^(?![A-Z]*$)(?![a-z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S{6,20}$");

	@Override
	public int getLayoutId() {
		return R.layout.activity_pwdreset;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		titleLayout = findViewById(R.id.layout_pwdresettitle);
		background = findViewById(R.id.background);
		leftButton = titleLayout.findViewById(R.id.tv_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleView = titleLayout.findViewById(R.id.tv_title);
		titleView.setText(R.string.pwd_user_reset);

		nextButton = findViewById(R.id.pwdreset_next);
		nextButton.setOnClickListener(this);
		// Starts disabled; afterTextChanged enables it once both fields hold non-blank text.
		nextButton.setEnabled(false);

		pwdInputFirst = findViewById(R.id.pwdreset_inputfirst);
		pwdInputAgain = findViewById(R.id.pwdreset_inputagain);

		// Both fields share one watcher, so an edit in either one re-checks both.
		pwdInputFirst.addTextChangedListener(this);
		pwdInputAgain.addTextChangedListener(this);

		Intent intent = getIntent();
		userPhone = intent.getStringExtra("userPhone");
		captcha = intent.getStringExtra("captcha");
		authCode = intent.getStringExtra("authCode");

		BackgroundHelper.applyBackground(background);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pwdreset_next:
			// These values are not trimmed, so a password containing spaces fails the pattern,
			// which allows only non-whitespace characters.
			password = pwdInputFirst.getText().toString();
			confirmPassword = pwdInputAgain.getText().toString();
			if (!password.equals(confirmPassword)) {
				ToastUtils.showToast(getString(R.string.pwd_diff));
				return;
			}
			// A password shorter than 6 shows the same hint as a pattern failure; "Ab1" stops
			// here.
			if (password.length() < 6) {
				ToastUtils.showToast(getString(R.string.pwd_lengthhint));
				return;
			}
			Matcher matcher = passwordPattern.matcher(password);
			if (!matcher.matches()) {
				ToastUtils.showToast(getString(R.string.pwd_lengthhint));
				return;
			}
			resetPassword(userPhone, captcha, password);
			break;
		case R.id.tv_left:
			finish();
			break;
		}
	}

	private void showLoading() {
		// Created once and reused; it is not cancelable, so the user cannot dismiss it while a
		// request is running.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		// Does nothing if the dialog was never created.
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	public void resetPassword(String userPhone, String captcha, String password) {
		if (!NetworkUtil.getInstance().isNetworkAvailable(activity)) {
			ToastUtils.showToast(getString(R.string.check_net));
			return;
		}

		showLoading();
		// Disabled for the whole request to block repeat submits; every callback below turns it
		// back on.
		nextButton.setEnabled(false);
		verifyCaptcha(userPhone, captcha, password);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void verifyCaptcha(String userPhone, String captcha,
			String password) {
		// Subscribes on the io scheduler and observes on the main thread, so the callbacks can
		// touch views directly.
		RetrofitClient.getInstance().createService(ServiceApi.class)
				.checkMobileUnique(userPhone).subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(respCheckCaptcha -> {
					// A success response ends the flow with the 10111 message and closes the
					// dialog; any other response falls through to the reset request, which keeps
					// the dialog open until it finishes.
					if (respCheckCaptcha.isSuccess()) {
						hideLoading();
						nextButton.setEnabled(true);
						ToastUtils.showToast(
								getString(R.string.avacar_resp_code_10111));
					} else {
						submitResetPassword(userPhone, password);
					}
				}, throwable -> {
					hideLoading();
					nextButton.setEnabled(true);
					throwable.printStackTrace();
					NetworkErrorHandler.handleNetworkError(throwable);
				});
	}

	/**
	 * 提交重置密码
	 */
	private void submitResetPassword(String userPhone, String password) {
		// Sends the phone number, the authCode from the Intent and the new password.
		RetrofitClient.getInstance().createService(ServiceApi.class)
				.forgetPassword(new ReqForgetPwd(userPhone, authCode, password))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(respResetPwd -> {
					hideLoading();
					nextButton.setEnabled(true);
					if (respResetPwd.isSuccess()) {
						ToastUtils.showToast(
								getString(R.string.avacar_reset_pwd_success));
						// A successful reset ends the session through ResponseErrorHandler instead
						// of returning to an earlier screen.
						ResponseErrorHandler.logout();
					} else {
						// Interpreting a failed response is left to the shared handler, keyed by
						// its error code.
						ResponseErrorHandler
								.handleErrorCode(respResetPwd.getErrorCode());
					}
				}, throwable -> {
					hideLoading();
					nextButton.setEnabled(true);
					throwable.printStackTrace();
					NetworkErrorHandler.handleNetworkError(throwable);
				});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed here, so input made only of whitespace keeps the button disabled.
		String password = pwdInputFirst.getText().toString().trim();
		String confirmPassword = pwdInputAgain.getText().toString().trim();

		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
	}
}
