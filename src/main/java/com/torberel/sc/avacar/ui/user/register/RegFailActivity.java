/*
 * Screen shown after a rejected registration, offering two choices: cancel calls
 * ResponseErrorHandler.logout, and retry only finishes this activity, returning to whatever
 * activity lies beneath it in the back stack.
 */
package com.torberel.sc.avacar.ui.user.register;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;

/**
 * 注册失败页面
 */

public class RegFailActivity extends BaseLocationActivity implements View.OnClickListener {
    private LinearLayout titleLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_regfail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleLayout = (LinearLayout) findViewById(R.id.layout_regfailtitle);
        initTitle();
        TextView cancelText = (TextView) findViewById(R.id.regfail_cancel);
        TextView retryText = (TextView) findViewById(R.id.regfail_retry);
        cancelText.setOnClickListener(this);
        retryText.setOnClickListener(this);
    }

    /**
     * Only the title text is set; the rest of the title bar keeps its layout defaults.
     */
    public void initTitle() {
        TextView titleText = (TextView) titleLayout.findViewById(R.id.tv_title);
        titleText.setText(R.string.reg_fail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regfail_cancel: //注销登录
                // Logout is left entirely to ResponseErrorHandler, and this activity does not
                // finish itself here.
                ResponseErrorHandler.logout();
                break;
            case R.id.regfail_retry: //关闭页面，重新注册
                finish();
                break;
            default:
                break;
        }

    }
}
