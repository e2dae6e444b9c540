/*
 * Base activity for pages that watch location-service state, with no Bluetooth handling. onCreate
 * wraps the subclass layout the same way BaseBleActivity does, calls only initViews and registers
 * a receiver for location-provider changes. On the first onResume outside the welcome, login and
 * guide pages, and on every provider change, handleGpsState either asks for coarse location or
 * shows a settings dialog. That dialog is held in gpsDialog, and a new one is not shown while it
 * is showing. The static MyApplication.debugMode flag is shared with BaseBleActivity, so the
 * resume check runs at most once per process across both base classes.
 */
package com.torberel.sc.avacar.ui.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.StatusBarUtil;
import com.torberel.sc.avacar.views.LoadingDialog;
import com.swipe.back.SwipeBackLayout;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseLocationActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public Context context;
    private LoadingDialog loadingDialog;
    /**
     * The last GPS dialog, kept so showGpsDialog can tell whether one is still on screen.
     */
    private AlertDialog gpsDialog;

    private String pageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        //禁止横屏模式
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View rootView = LayoutInflater.from(this).inflate(getLayoutId(), null, false);
        rootView.setBackgroundColor(Color.WHITE);
        // Same rule as BaseBleActivity: the main, welcome, login and guide pages, and any page
        // while sdkReady is false, get no swipe-back wrapper.
        pageName = getClass().getSimpleName();
        if (pageName.contains("MainShowActivity") || !MyApplication.sdkReady || pageName.contains("WelcomeActivity") || pageName.contains("LoginActivity") || pageName.contains("GuideActivity")) {
            setContentView(rootView);
        } else {
            SwipeBackLayout mSwipeBackLayout = new SwipeBackLayout(this);
            mSwipeBackLayout.addView(rootView,new ViewGroup.LayoutParams(-1, -1));
            mSwipeBackLayout.setDirectionMode(1);
            mSwipeBackLayout.setMaskAlpha(125);
            mSwipeBackLayout.setSwipeBackFactor(0.5f);
            // Inside this branch sdkReady is true, so this always turns on swiping from the edge.
            mSwipeBackLayout.setSwipeFromEdge(MyApplication.sdkReady);
            setContentView(mSwipeBackLayout);
        }
        StatusBarUtil.setStatusBarColor(this, R.color.black);
        this.context = this;

        // This base class has no initData step; subclasses load data inside initViews or later.
        this.initViews(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(locationReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationReceiver != null) unregisterReceiver(locationReceiver);
        // A dialog still showing is dismissed, so none stays attached to the destroyed window.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * Dismisses a dialog that is still showing, then shows a new one that the user can cancel with
     * back.
     */
    public void showLoading2() {
        if (isDestroyed() || context == null) return;
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Cancels the dialog but keeps the reference; the next showLoading2 replaces it.
     */
    public void dismissLoading() {
        if (isDestroyed() || context == null) return;
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    //----------------------------检测位置服务start-------------------

    @Override
    protected void onResume() {
        super.onResume();
        // debugMode is the static flag BaseBleActivity also sets, so a check already done there
        // skips this one.
        if (pageName.contains("WelcomeActivity") || pageName.contains("LoginActivity") || pageName.contains("GuideActivity") || MyApplication.debugMode) {
            return;
        }
        MyApplication.debugMode = true;
        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        assert locationManager != null;
        handleGpsState(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public void handleGpsState(boolean open) {
        if (open) {
            requestLocationPermission();
        } else {
            // showGpsDialog shows no new dialog while this activity's GPS dialog is still showing.
            showGpsDialog(getString(R.string.open_usergps));
        }

    }

    /**
     * 提示打开位置服务，确定后跳转到系统位置设置
     */
    public void showGpsDialog(String string1) {
        // Whenever the previous dialog is closed, a new one is built, so each provider change
        // while GPS is off can prompt again.
        if (gpsDialog != null && gpsDialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(string1);
        builder.setPositiveButton(getString(R.string.sure2), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        });
        gpsDialog = builder.create();
        gpsDialog.setCancelable(true);
        gpsDialog.show();
    }

    /**
     * Asks for coarse location under request code 211 only when it is missing and the device runs
     * M or later.
     */
    public void requestLocationPermission() {
        boolean hasCoarseLocationPermission = EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!hasCoarseLocationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 211);
        }
    }

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // Every provider change checks GPS again, so turning GPS on leads straight to
                    // the permission request.
                    handleGpsState(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Runs for any denied request sent through here. The settings dialog appears only when a
        // permission is permanently denied and coarse location is still missing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) && !EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permission_title)
                    .setRationale(R.string.avacar_location_permission_desc)
                    .setPositiveButton(R.string.avacar_go_open)
                    .build().show();
        }
    }

    @Override
    public void finish() {
        super.finish();

    }
    //----------------------------检测位置服务end-------------------

    /**
     * 初始化控件
     */
    public abstract void initViews(Bundle savedInstanceState);

    /**
     * 布局文件ID
     */
    public abstract int getLayoutId();

}
