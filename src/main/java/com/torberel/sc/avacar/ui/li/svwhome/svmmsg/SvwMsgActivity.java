/*
 * Account-info screen that binds its text views, sets the title and back button, then has
 * MsgPresenter load cached profile data into them through MsgView. Loading happens last in
 * initViews because the repository answers synchronously and the show methods write straight into
 * the bound views.
 */
package com.torberel.sc.avacar.ui.li.svwhome.svmmsg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;

public class SvwMsgActivity extends BaseLocationActivity implements View.OnClickListener, MsgView {

    private TextView backView;
    private TextView codeView;
    private TextView addressView;
    private TextView address2View;
    private TextView nameView;
    private TextView sexView;
    private TextView ageView;
    private TextView scoreView;
    private TextView carTypeView;
    private TextView carTimeView;
    private TextView titleView;
    private MsgPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_svw_msg;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Views must be bound before presenter.load, because its callbacks call setText on them
        // immediately.
        bindViews();
        setTitleText();
        setListeners();
        presenter = new MsgPresenter(this);
        presenter.load();
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title_ble);
        backView = findViewById(R.id.tv_back_ble);
        addressView = findViewById(R.id.tv_address);
        address2View = findViewById(R.id.tv_address2);
        codeView = findViewById(R.id.tv_code);

        nameView = findViewById(R.id.tv_name);
        ageView = findViewById(R.id.tv_age);
        sexView = findViewById(R.id.tv_sex);
        scoreView = findViewById(R.id.tv_score);
        carTypeView = findViewById(R.id.tv_car_type);
        carTimeView = findViewById(R.id.tv_car_time);
    }

    private void setListeners() {
        backView.setOnClickListener(this);
    }

    private void setTitleText() {
        titleView.setText("大众一家账号信息");
    }

    @Override
    public void onClick(View v) {
        // The back view is the only one given this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.tv_back_ble: {
                finish();
                break;
            }
        }
    }

    @Override
    public void showName(String name) {
        // Empty or null values are skipped so the text from the layout stays visible; showGender
        // and showScore follow the same rule.
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
    }

    @Override
    public void showGender(String gender) {
        if (!TextUtils.isEmpty(gender)) {
            sexView.setText(gender);
        }
    }

    @Override
    public void showScore(String score) {
        if (!TextUtils.isEmpty(score)) {
            scoreView.setText(score);
        }
    }
}
