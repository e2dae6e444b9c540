/*
 * Guides the user through phone permission, power and startup settings. Three checkboxes show or
 * hide instruction images, and three set links open security-center and power-keeper screens with
 * this app's package preselected. initViews(Bundle) reads the screen size, finds the views and
 * loads four images, attaches the listeners, then queues a resize of each image. The links appear
 * only when ManufacturerHelper.isXiaomi() returns true; otherwise they are hidden and four text
 * labels are shown instead. Each link opens the general system settings screen when its target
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
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.DensityUtils;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.ManufacturerHelper;
import com.torberel.sc.avacar.util.ScreenUtils;

public class XMSettingGuide extends BaseLocationActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox cbProtect;
    private CheckBox cbBattery;
    private CheckBox cbAutoOpen;
    private TextView protectSet;
    private TextView batterySet;
    private TextView autoOpenSet;
    private TextView tvBack;
    private ImageView ivAutoOpen;
    private ImageView ivLocation;
    private ImageView ivSilent;
    /**
     * Filled from ScreenUtils in initViews(Bundle); index 0 is the width that every posted resize
     * subtracts the margin from.
     */
    private int[] screenSize;
    /**
     * The lock image is loaded and resized but is tied to no checkbox.
     */
    private ImageView ivLock;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_xm_guide;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Read first, because the runnables queued by adjustImageSizes use screenSize.
        screenSize = ScreenUtils.getScreenSize(this);
        initViews();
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

        ivLocation = (ImageView) findViewById(R.id.location);
        ivSilent = (ImageView) findViewById(R.id.shenyin);
        ivAutoOpen = (ImageView) findViewById(R.id.open);
        ivLock = (ImageView) findViewById(R.id.clear);
        ImageLoader.load(ivAutoOpen, R.mipmap.avacar_xiaomi_auopen);
        ImageLoader.load(ivLocation, R.mipmap.avacar_xiaomi_location1);
        ImageLoader.load(ivSilent, R.mipmap.avacar_xiaomi_shenyin);
        ImageLoader.load(ivLock, R.mipmap.avacar_xiaomi_lock);
        // These four labels and the three links are mutually exclusive: exactly one group is
        // visible, decided by the manufacturer check below.
        TextView no = findViewById(R.id.no);
        TextView no1 = findViewById(R.id.no1);
        TextView no2 = findViewById(R.id.no2);
        TextView no3 = findViewById(R.id.no3);
        // When the check is false the links are GONE, so their click handlers cannot fire, and the
        // labels take their place.
        if (!ManufacturerHelper.isXiaomi()) {
            no.setVisibility(View.VISIBLE);
            no1.setVisibility(View.VISIBLE);
            no2.setVisibility(View.VISIBLE);
            no3.setVisibility(View.VISIBLE);
            protectSet.setVisibility(View.GONE);
            batterySet.setVisibility(View.GONE);
            autoOpenSet.setVisibility(View.GONE);
        } else {
            no.setVisibility(View.GONE);
            no1.setVisibility(View.GONE);
            no2.setVisibility(View.GONE);
            no3.setVisibility(View.GONE);
            protectSet.setVisibility(View.VISIBLE);
            batterySet.setVisibility(View.VISIBLE);
            autoOpenSet.setVisibility(View.VISIBLE);
        }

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
        // Each checkbox drives one image. cbProtect goes through updateLocation and toggles
        // ivAutoOpen, cbAutoOpen goes through updateAutoOpen and toggles ivLocation, and cbBattery
        // goes through updateSilent and toggles ivSilent. Check these pairs together when changing
        // either the checkboxes or the images.
        if (buttonView == cbProtect) {
            updateLocation(isChecked);
        } else if (buttonView == cbBattery) {
            updateSilent(isChecked);
        } else if (buttonView == cbAutoOpen) {
            updateAutoOpen(isChecked);
        }
    }

    private void updateAutoOpen(boolean isChecked) {
        if (isChecked) {
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            ivLocation.setVisibility(View.GONE);
        }
    }

    private void updateSilent(boolean isChecked) {
        if (isChecked) {
            ivSilent.setVisibility(View.VISIBLE);
        } else {
            ivSilent.setVisibility(View.GONE);
        }
    }

    private void updateLocation(boolean isChecked) {
        if (isChecked) {
            ivAutoOpen.setVisibility(View.VISIBLE);
        } else {
            ivAutoOpen.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // protectSet opens the auto-start list, batterySet the per-app power screen and
        // autoOpenSet the permission editor, so look at the target method, not the control name,
        // before changing one.
        if (v == protectSet) {
            openAutoStart();
        } else if (v == batterySet) {
            openPowerKeeper();
        } else if (v == autoOpenSet) {
            openPermissionEditor();
        } else if (v == tvBack) {
            finish();
        }
    }

    private void openPermissionEditor() {
        // The action and the explicit class name together pick the permission editor, and
        // extra_pkgname tells it which app to show. context is not declared here, so it comes from
        // the base activity.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        try {
            // If no activity matches, startActivity throws, and the catch opens the general
            // settings screen instead.
            startActivity(intent);
        } catch (Exception e) {
            Intent localIntent = new Intent("android.settings.SETTINGS");
            startActivity(localIntent);
        }
    }

    private void openPowerKeeper() {
        Intent intent = new Intent();
        try {
            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
            // package_name and package_label identify this app to the target screen; the label
            // comes from AppInfoUtil.
            intent.putExtra("package_name", this.getPackageName());
            intent.putExtra("package_label", AppInfoUtil.getAppLabel());

            this.startActivity(intent);
            // The flag is added after startActivity has already run, so the launched intent does
            // not carry it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            Intent localIntent = new Intent("android.settings.SETTINGS");
            startActivity(localIntent);
        }
    }

    private void openAutoStart() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The component string has a full class name after the slash, so unflattenFromString uses
        // it as given. NEW_TASK, set above, applies to this intent but not to the fallback.
        try {
            intent.setComponent(ComponentName.unflattenFromString("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"));
            startActivity(intent);
        } catch (Exception e) {
            Intent localIntent = new Intent("android.settings.SETTINGS");
            startActivity(localIntent);
        }
    }

    // Scale each guide image to the screen width minus margins, keeping its aspect ratio
    private void adjustImageSizes() {
        // The sizing matches the other guide screen but uses the ratio 1100 / 1095, so each image
        // comes out slightly taller than it is wide. Example: on a 1080 px screen where 24 dp
        // converts to 72 px, width is 1008 and height is 1008 * 1100 / 1095 = 1012 after integer
        // truncation.
        ivLocation.post(() -> {
            int width = screenSize[0] - DensityUtils.dp2px(XMSettingGuide.this, 24.0F);
            int height = width * 1100 / 1095;
            ViewGroup.LayoutParams layoutParams = ivLocation.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            ivLocation.setLayoutParams(layoutParams);
        });
        // Each runnable computes the same width and height and differs only in its target view;
        // each runs later on the UI thread through post().
        ivSilent.post(() -> {
            int width = screenSize[0] - DensityUtils.dp2px(XMSettingGuide.this, 24.0F);
            int height = width * 1100 / 1095;
            ViewGroup.LayoutParams layoutParams = ivSilent.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            ivSilent.setLayoutParams(layoutParams);
        });
        ivAutoOpen.post(() -> {
            int width = screenSize[0] - DensityUtils.dp2px(XMSettingGuide.this, 24.0F);
            int height = width * 1100 / 1095;
            ViewGroup.LayoutParams layoutParams = ivAutoOpen.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            ivAutoOpen.setLayoutParams(layoutParams);
        });
        ivLock.post(() -> {
            int width = screenSize[0] - DensityUtils.dp2px(XMSettingGuide.this, 24.0F);
            int height = width * 1100 / 1095;
            ViewGroup.LayoutParams layoutParams = ivLock.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            ivLock.setLayoutParams(layoutParams);
        });
    }
}
