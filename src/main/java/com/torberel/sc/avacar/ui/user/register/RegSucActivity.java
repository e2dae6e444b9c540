/*
 * Registration-success screen that sets its title and then, within initViews, starts
 * MainShowActivity and finishes itself, so the page only passes the user through. The click
 * handler performs the same navigation behind a 2000 ms rapid-click guard. A CountDownTimer field
 * is cancelled on that click and on destroy.
 */
package com.torberel.sc.avacar.ui.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.util.RapidClickGuard;

/**
 * 注册成功页面
 */

public class RegSucActivity extends BaseLocationActivity implements View.OnClickListener {
    private LinearLayout titleLayout;
    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_regsuc;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleLayout = (LinearLayout) findViewById(R.id.layout_regsuctitle);
        initTitle();
        TextView clickText = (TextView) findViewById(R.id.regsuc_click);
        clickText.setOnClickListener(this);
        // Navigation is started during setup, right after the listener is attached, and the
        // activity finishes at once.
        startActivity(new Intent(this, MainShowActivity.class));
        finish();
    }

    public void initTitle() {
        TextView titleText = (TextView) titleLayout.findViewById(R.id.tv_title);
        titleText.setText(R.string.reg_suc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regsuc_click:
                // Clicks that the guard flags within 2000 ms are ignored, so one tap opens the
                // main screen once.
                if (!RapidClickGuard.isRapidClickWithin(2000L)) {
                    cancelTimer();
                    startActivity(new Intent(RegSucActivity.this, MainShowActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Cancels and clears the timer only when one is set, so repeated calls do nothing further.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the timer stops when the activity goes away.
        cancelTimer();
    }
}
