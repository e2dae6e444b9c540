/*
 * Guides the user through phone power and startup settings: three checkboxes each show or hide one
 * instruction image, and three set links open a system-manager screen. initViews(Bundle) runs its
 * steps in a needed order: read the screen size, find the views and load four images, attach
 * listeners, then queue a resize of each image to the screen width. All three links end in
 * openHuaweiManager, which opens the general system settings screen when the named component
 * cannot be started.
 */
package com.torberel.sc.avacar.ui.li.settingguide;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.DensityUtils;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.ScreenUtils;

public class HWSettingGuide extends BaseLocationActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox cbProtect;
    private CheckBox cbBattery;
    private CheckBox cbAutoOpen;
    private TextView protectSet;
    private TextView batterySet;
    private TextView autoOpenSet;
    private TextView tvBack;
    private ImageView ivProtect;
    private ImageView ivAutoOpen;
    private ImageView ivBattery;
    private ImageView ivLock;
    /**
     * Filled once in initViews(Bundle); index 0 is the width that every posted resize subtracts
     * the margin from.
     */
    private int[] screenSize;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_hx_guide;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Must run before adjustImageSizes, because its posted runnables read screenSize.
        screenSize = ScreenUtils.getScreenSize(this);
        initViews();
        // Listeners are bound after initViews because the view fields are null until then.
        bindListeners();
        adjustImageSizes();
        setTitle();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.tv_title_ble)).setText(R.string.auto_drive_settings);
    }

    public void initViews() {
        cbProtect = (CheckBox) findViewById(R.id.cb_protect);
        cbBattery = (CheckBox) findViewById(R.id.cb_battary);
        cbAutoOpen = (CheckBox) findViewById(R.id.cb_auopen);
        protectSet = (TextView) findViewById(R.id.protect_set);
        batterySet = (TextView) findViewById(R.id.battary_set);
        autoOpenSet = (TextView) findViewById(R.id.auopen_set);
        tvBack = (TextView) findViewById(R.id.tv_back_ble);

        ivAutoOpen = (ImageView) findViewById(R.id.open);
        ivBattery = (ImageView) findViewById(R.id.battery);
        ivProtect = (ImageView) findViewById(R.id.protect);
        ivLock = (ImageView) findViewById(R.id.clear);
        // The lock image has no checkbox, so only ivAutoOpen, ivBattery and ivProtect change
        // visibility later.
        ImageLoader.load(ivAutoOpen, R.mipmap.avacar_hw_auopen);
        ImageLoader.load(ivBattery, R.mipmap.avacar_hw_batter);
        ImageLoader.load(ivProtect, R.mipmap.avacar_hw_protect);
        ImageLoader.load(ivLock, R.mipmap.avacar_hw_lock);
    }

    private void bindListeners() {
        cbProtect.setOnCheckedChangeListener(this);
        cbBattery.setOnCheckedChangeListener(this);
        cbAutoOpen.setOnCheckedChangeListener(this);
        protectSet.setOnClickListener(this);
        batterySet.setOnClickListener(this);
        autoOpenSet.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == cbProtect) {
            updateProtect(isChecked);
        } else if (buttonView == cbBattery) {
            updateBattery(isChecked);
        } else if (buttonView == cbAutoOpen) {
            updateAutoOpen(isChecked);
        }
    }

    private void updateAutoOpen(boolean isChecked) {
        if (isChecked) {
            ivAutoOpen.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden image takes no space and the content below
            // it moves up.
            ivAutoOpen.setVisibility(View.GONE);
        }
    }

    private void updateBattery(boolean isChecked) {
        if (isChecked) {
            ivBattery.setVisibility(View.VISIBLE);
        } else {
            ivBattery.setVisibility(View.GONE);
        }
    }

    private void updateProtect(boolean isChecked) {
        if (isChecked) {
            ivProtect.setVisibility(View.VISIBLE);
        } else {
            ivProtect.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == protectSet) {
            openProtectGuide();
        } else if (v == batterySet) {
            openBatteryGuide();
        } else if (v == autoOpenSet) {
            openHuaweiManager();
        } else if (v == tvBack) {
            finish();
        }
    }

    private void openHuaweiManager() {
        Intent intent = new Intent();
        // The flag is set on this intent only, so the fallback intent built in the catch block
        // starts without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // unflattenFromString reads the leading dot after the slash as relative to the package
            // name. If no activity matches, startActivity throws ActivityNotFoundException and the
            // catch opens the general settings screen instead.
            intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.mainscreen.MainScreenActivity"));
            startActivity(intent);
        } catch (Exception e) {
            Intent localIntent = new Intent("android.settings.SETTINGS");
            startActivity(localIntent);
        }
    }

    private void openBatteryGuide() {
        openHuaweiManager();
    }

    private void openProtectGuide() {
        openHuaweiManager();
    }

    // Scale each guide image to the screen width minus margins, keeping its aspect ratio
    private void adjustImageSizes() {
        // post() defers each resize to the view's message queue, after the current initialization
        // finishes. Multiplying before dividing keeps the precision; dividing 1008 by 1095 first
        // would give 0. Example: on a 1080 px screen where 24 dp converts to 72 px, width is 1008
        // and height is 1008 * 1016 / 1095 = 935 after integer truncation.
        ivAutoOpen.post(() -> {
            int width = screenSize[0] - DensityUtils.dp2px(HWSettingGuide.this, 24.0F);
            int height = width * 1016 / 1095;
            ViewGroup.LayoutParams layoutParams = ivAutoOpen.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            ivAutoOpen.setLayoutParams(layoutParams);
        });
        ivBattery.post(() -> {
            int width = screenSize[0] - DensityUtils.dp2px(HWSettingGuide.this, 24.0F);
            int height = width * 1016 / 1095;
            ViewGroup.LayoutParams layoutParams = ivBattery.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            ivBattery.setLayoutParams(layoutParams);
        });
        ivProtect.post(() -> {
            int width = screenSize[0] - DensityUtils.dp2px(HWSettingGuide.this, 24.0F);
            int height = width * 1016 / 1095;
            ViewGroup.LayoutParams layoutParams = ivProtect.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            ivProtect.setLayoutParams(layoutParams);
        });
        ivLock.post(() -> {
            int width = screenSize[0] - DensityUtils.dp2px(HWSettingGuide.this, 24.0F);
            int height = width * 1016 / 1095;
            ViewGroup.LayoutParams layoutParams = ivLock.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            ivLock.setLayoutParams(layoutParams);
        });
    }
}
