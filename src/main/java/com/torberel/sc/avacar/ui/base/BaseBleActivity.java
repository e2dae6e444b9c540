/*
 * Base activity for pages that follow Bluetooth on/off and location-service state. onCreate
 * inflates the subclass layout and wraps it in a swipe-back container, except on the main,
 * welcome, login and guide pages or while MyApplication.sdkReady is false. It then calls initViews
 * before initData and registers the location and Bluetooth receivers that onDestroy unregisters.
 * The Bluetooth receiver updates bluetoothEnabled and passes the change to
 * onBluetoothStateChanged. The GPS check runs on the first onResume outside the welcome, login and
 * guide pages, and the static MyApplication.debugMode flag it shares with BaseLocationActivity
 * stops it from running again. Permission results go through EasyPermissions to the callbacks
 * here.
 */
package com.torberel.sc.avacar.ui.base;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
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
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.StatusBarUtil;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.views.LoadingDialog;
import com.swipe.back.SwipeBackLayout;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseBleActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Set to this in onCreate; showLoading and dismissLoading do nothing while it is null.
     */
    public Context context;
    /**
     * At most one loading dialog is held; showLoading replaces it and dismissLoading clears it.
     */
    private LoadingDialog loadingDialog;

    /**
     * The simple class name; substring checks on it decide swipe-back wrapping and whether
     * onResume skips the GPS check.
     */
    private String pageName;

    /**
     * 蓝牙开关状态变化
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_STATE_CHANGED is registered for this receiver, but any null or other
            // action is ignored anyway.
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra gives 0, which matches no adapter state and falls to default.
                // Turning states are only logged and leave bluetoothEnabled as it is.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothEnabled = false;
                        onBluetoothStateChanged(false);
                        Logger.log("BLETAG", "STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.log("BLETAG", "TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bluetoothEnabled = true;
                        onBluetoothStateChanged(true);
                        Logger.log("BLETAG", "STATE_ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.log("BLETAG", "STATE_TURNING_OFF");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the saved fragment state before super.onCreate stops the fragment manager from
        // restoring old fragments, so each page builds its fragments again in initViews.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        //禁止横屏模式
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Inflated without a parent, so the view can become the content view directly or a child
        // of the swipe-back layout.
        View rootView = LayoutInflater.from(this).inflate(getLayoutId(), null, false);
        rootView.setBackgroundColor(Color.WHITE);
        pageName = getClass().getSimpleName();
        // For example, a page named "OrderDetailActivity" is wrapped only when sdkReady is true; a
        // page whose name contains "MainShowActivity" is never wrapped.
        if (pageName.contains("MainShowActivity") || !MyApplication.sdkReady || pageName.contains("WelcomeActivity") || pageName.contains("LoginActivity") || pageName.contains("GuideActivity")) {
            setContentView(rootView);
        } else {
            SwipeBackLayout mSwipeBackLayout = new SwipeBackLayout(this);
            // -1 is MATCH_PARENT, so the page fills the swipe-back layout both ways.
            mSwipeBackLayout.addView(rootView,new ViewGroup.LayoutParams(-1, -1));
            mSwipeBackLayout.setDirectionMode(1);
            mSwipeBackLayout.setMaskAlpha(125);
            mSwipeBackLayout.setSwipeBackFactor(0.5f);
            mSwipeBackLayout.setSwipeFromEdge(true);
            setContentView(mSwipeBackLayout);
        }
        StatusBarUtil.setStatusBarColor(this, R.color.black);
        this.context = this;

        // Subclass views and data are set up before either receiver is registered. In this class
        // only the Bluetooth receiver writes bluetoothEnabled, so it stays false until a STATE_ON
        // broadcast arrives.
        this.initViews(savedInstanceState);
        this.initData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(locationReceiver, intentFilter);
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every receiver registered in onCreate is unregistered here, so the system holds no
        // receiver tied to the destroyed activity.
        if (locationReceiver != null) unregisterReceiver(locationReceiver);
        if (bluetoothReceiver != null) unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Passes a non-empty error code to ResponseErrorHandler; an empty code does nothing. baseResp
     * must not be null.
     */
    protected void handleError(BaseResp baseResp) {
        String errorCode = baseResp.getErrorCode();
        if (!Utils2.isEmpty(errorCode)) {
            ResponseErrorHandler.handleErrorCode(errorCode);
        }
    }

    public void showLoading() {
        // Does nothing once the activity is destroyed. Each call cancels any dialog still held and
        // creates a new one in its place.
        if (isDestroyed() || context == null) return;
        if (loadingDialog != null) loadingDialog.cancel();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * Cancels the dialog and drops it, so the next showLoading starts fresh; does nothing when no
     * dialog is held.
     */
    public void dismissLoading() {
        if (isDestroyed() || context == null) return;
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    //----------------------------检测位置服务start-------------------
    protected boolean bluetoothEnabled = false;
    /**
     * Starts true, so the first "GPS off" report shows the dialog. Trace: off on resume → dialog,
     * flag false; another change while still off → no dialog; GPS on → receiver sets true; off
     * again → dialog.
     */
    private boolean gpsEnabled = true;

    @Override
    protected void onResume() {
        super.onResume();
        // debugMode is static and shared, so once any page has run this check, later pages skip it
        // for the rest of the process.
        if (pageName.contains("WelcomeActivity") || pageName.contains("LoginActivity") || pageName.contains("GuideActivity") || MyApplication.debugMode) {
            return;
        }
        // Set before the check runs, so a second onResume on this or another page skips it even if
        // the user leaves GPS off.
        MyApplication.debugMode = true;
        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        assert locationManager != null;
        handleGpsState(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    /**
     * GPS on leads to the location permission request; GPS off shows the settings dialog only
     * while gpsEnabled is still true, then clears it.
     */
    public void handleGpsState(boolean open) {
        if (open) {
            requestLocationPermission();
        } else {
            if (gpsEnabled)
                showGpsDialog(getString(R.string.open_usergps));
            gpsEnabled = false;

        }

    }

    /**
     * 提示打开位置服务，确定后跳转到系统位置设置
     */
    public void showGpsDialog(String string1) {
        // Any exception while building or showing the dialog is printed and the dialog is skipped.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(string1);
            builder.setPositiveButton(getString(R.string.sure2), (dialogInterface, i) -> {
                dialogInterface.dismiss();
                // Confirming opens the system location settings; cancelling only closes the
                // dialog.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for coarse location under request code 211 only when it is missing and the device runs
     * M or later, where runtime requests exist.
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
                    // handleGpsState runs before gpsEnabled is updated, so it still sees the
                    // previous state when deciding whether to show the dialog.
                    handleGpsState(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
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

    /**
     * Nothing more is needed once a permission is granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Runs for any denied request sent through here, including those from subclasses. The
        // settings dialog appears only when a permission is permanently denied and coarse location
        // is still missing.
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

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 蓝牙状态变化
     *
     * @param isConnected true 蓝牙开，false 蓝牙关
     */
    protected abstract void onBluetoothStateChanged(boolean isConnected);
}
