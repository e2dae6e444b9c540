/*
 * Shows the link-success screen and records a jumpTo value of BindSuc in secure preferences. It
 * then leaves for the main screen, either after a three-second countdown or sooner when the user
 * taps the button. A tap cancels the countdown, so the timer cannot open the main screen a second
 * time.
 */
package com.torberel.sc.avacar.ui.linkdevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.ActivityTracker;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.SecurePrefs;

public class LinkSucActivity extends BaseLocationActivity implements View.OnClickListener {
    private LinearLayout titleLayout;
    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_linksuc;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleLayout = findViewById(R.id.layout_linksuctitle);
        initTitle();
        TextView click = findViewById(R.id.linksuc_click);
        click.setOnClickListener(this);
        SecurePrefs.putSecureString(context, "jumpTo", "BindSuc");
        startTimer();
        MyApplication.instance.foreground = false;
    }

    public void initTitle() {
        TextView title = titleLayout.findViewById(R.id.tv_title);
        title.setText(R.string.link_suc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linksuc_click:
                // Taps within 2000 ms of the previous one are ignored. Cancelling the timer first
                // keeps onFinish from starting the main screen again.
                if (!RapidClickGuard.isRapidClickWithin(2000L)) {
                    cancelTimer();
                    goToMain();
                    finish();
                }
                break;
            default:
        }
    }

    private void startTimer() {
        // Runs for 3000 ms with 1000 ms ticks. Only onFinish acts, so the ticks just pace the
        // countdown to its end at three seconds.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                // nothing
            }

            @Override
            public void onFinish() {
                goToMain();
                finish();
            }
        }.start();
    }

    private void goToMain() {
        startActivity(new Intent(this, MainShowActivity.class));
    }

    private void cancelTimer() {
        // Nulling the field makes later calls do nothing, such as the one in onDestroy after a
        // tap.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes every tracked activity except the main screen before the default back
            // handling runs.
            ActivityTracker.finishAllExcept(MainShowActivity.class);
        }
        return super.onKeyDown(keyCode, event);
    }

}
