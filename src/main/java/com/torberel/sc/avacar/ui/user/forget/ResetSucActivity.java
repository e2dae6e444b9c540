/*
 * Shows a reset-success screen that moves on to MainShowActivity either when the user taps the
 * button or when a 3-second CountDownTimer ends, whichever comes first. The single countDownTimer
 * field links the two paths. The click cancels the timer before navigating, and onDestroy cancels
 * it so the timer cannot start the main screen after this activity is gone.
 */
package com.torberel.sc.avacar.ui.user.forget;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity2;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.util.RapidClickGuard;

/**
 * 重置成功
 */
public class ResetSucActivity extends BaseLocationActivity2
		implements View.OnClickListener {

	private CountDownTimer countDownTimer;

	@Override
	public int getLayoutId() {
		return R.layout.activity_resetsuc;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		TextView doneButton = findViewById(R.id.resetsuc_click);
		doneButton.setOnClickListener(this);

		startCountDown();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.resetsuc_click:
			// A tap that the guard reports as within 3000 ms of an earlier one is ignored.
			if (RapidClickGuard.isRapidClickWithin(3000L)) {
				return;
			}

			cancelCountDown();

			Intent intent = new Intent(this, MainShowActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void startCountDown() {
		// Runs 3000 ms in total with 1000 ms ticks; the ticks do nothing, so only onFinish
		// matters.
		countDownTimer = new CountDownTimer(3000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				startActivity(new Intent(ResetSucActivity.this, MainShowActivity.class));

				finish();
			}
		}.start();
	}

	private void cancelCountDown() {
		// Nulling the field turns a second call, such as a click followed by onDestroy, into a
		// no-op.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelCountDown();
	}
}
