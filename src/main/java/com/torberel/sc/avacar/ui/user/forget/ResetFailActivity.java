/*
 * Shows a reset-failed screen with two choices. Cancel ends the session through
 * ResponseErrorHandler.logout, while retry finishes this activity and returns to the screen
 * beneath it.
 */
package com.torberel.sc.avacar.ui.user.forget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity2;

/**
 * 重置失败
 */
public class ResetFailActivity extends BaseLocationActivity2
		implements View.OnClickListener {

	@Override
	public int getLayoutId() {
		return R.layout.activity_resetfail;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		TextView cancelButton = findViewById(R.id.resetfail_cancel);
		TextView retryButton = findViewById(R.id.resetfail_retry);
		cancelButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.resetfail_cancel:
			ResponseErrorHandler.logout();
			break;
		case R.id.resetfail_retry:
			// No new activity is started, so the retry happens on whichever screen launched this
			// one.
			finish();
			break;
		}
	}
}
