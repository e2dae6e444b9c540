/*
 * Shows a ranking screen where a two-option radio group switches between mileage and
 * fuel-consumption views, with back and share actions in the title bar. The base activity inflates
 * getLayoutId() and then calls initViews(Bundle). That method finds the views and selects the
 * mileage option before wiring the listeners, so both option changes and clicks are handled by
 * this one activity.
 */
package com.torberel.sc.avacar.ui.li.rank;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.ToastUtils;

public class RankActivity extends BaseLocationActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup rgRank;
    private ImageView ivRightBle;
    private TextView tvTitleBle;
    private TextView tvBackBle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rank;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initViews();
    }

    private void initViews() {
        rgRank = (RadioGroup) findViewById(R.id.rg_rank);
        ivRightBle = (ImageView) findViewById(R.id.iv_right_ble);
        tvTitleBle = (TextView) findViewById(R.id.tv_title_ble);
        tvBackBle = (TextView) findViewById(R.id.tv_back_ble);

        // The mileage option is checked and its data shown before the listener is attached, so
        // check() does not reach onCheckedChanged and showMileageData runs once rather than twice.
        rgRank.check(R.id.rb_milage);
        showMileageData();
        rgRank.setOnCheckedChangeListener(this);
        ivRightBle.setVisibility(View.VISIBLE);
        tvTitleBle.setText(getString(R.string.wind_rank));
        ivRightBle.setOnClickListener(this);
        tvBackBle.setOnClickListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two option ids are handled; any other checked id, including -1 when the group
        // is cleared, falls through with no action.
        switch (checkedId) {
            case R.id.rb_milage:
                showMileageData();
                break;
            case R.id.rb_oil:
                showOilData();
                break;
        }
    }

    /**
     * Both show methods only raise a toast message through ToastUtils and change no view state.
     */
    private void showOilData() {
        ToastUtils.showToast("展示油耗数据");
    }

    private void showMileageData() {
        ToastUtils.showToast("展示里程数据");
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the back text and the share icon register this listener, so
        // any other id does nothing.
        switch (v.getId()) {
            case R.id.tv_back_ble://返回
                finish();
                break;
            case R.id.iv_right_ble://分享
                share();
                break;
        }
    }


    private void share() {
        ToastUtils.showToast("分享");
    }
}
