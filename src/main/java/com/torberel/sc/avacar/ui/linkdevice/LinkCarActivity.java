/*
 * Runs the OBD binding screen. A tap on the ready button checks that Bluetooth and the network are
 * on, shows a loading dialog the user cannot cancel, and starts a 70-second timeout. It then asks
 * the connectivity hub to connect and to start discovery. A broadcast that needs a permission
 * reports bind success with pin, VIN, MAC and serial; these are stored in fields and sent to the
 * bind presenter, which holds this activity as its listener. Completion saves them and opens
 * LinkSucActivity, while failure or timeout opens LinkFailActivity with an error code. onDestroy
 * undoes the receiver and EventBus registration made in initViews.
 */
package com.torberel.sc.avacar.ui.linkdevice;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.holders.CounterBox;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.linkdevice.BindOBDReq;
import com.torberel.sc.avacar.linkdevice.impl2.ObdBindPresenterImpl;
import com.torberel.sc.avacar.linkdevice2.ObdBindPresenter;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.views.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 绑定OBD的页面
 */
public class LinkCarActivity extends BaseBleActivity
    implements View.OnClickListener, LinkPinListener,
    EasyPermissions.PermissionCallbacks {

    private final String logTag = "LINK_CAR";
    private LinearLayout layoutRoot;
    /**
     * Read from SecurePrefs in initViews, then replaced by the pin carried in a bind-success
     * broadcast.
     */
    private String carPin;
    /**
     * Starts empty. onInputComplete saves the VIN only when it is non-empty, so a broadcast that
     * sets it to null leaves the stored VIN alone.
     */
    private String carVin = "";
    private String obdMac = null, obdSn = null;
    /**
     * A new timer is built on every startBind. cancelTimeoutTimer checks it for null, so it can
     * run before any bind was started.
     */
    private CountDownTimer timeoutTimer;
    private LoadingDialog loadingDialog2;
    /**
     * Built in initViews with the stored pin and with this activity as its listener.
     */
    private ObdBindPresenter bindPresenter = null;
    /**
     * Handles only the bind-success action. Every other action falls into the empty default
     * branch.
     */
    private final BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) { return; }
            final String action = intent.getAction();
            if (Utils2.isEmpty(action)) { return; }
            switch (action) {
            case "com.torberel.sc.avacar.ACTION_OBD_BIND_SUCCESS": {
                Logger.debug(logTag, "ACTION_OBD_BIND_SUCCESS");
                final String carPin = intent.getStringExtra("CAR_PIN");
                final String carVin = intent.getStringExtra("CAR_VIN");
                final String obdMac = intent.getStringExtra("OBD_MAC");
                LinkCarActivity.this.carPin = carPin;
                LinkCarActivity.this.carVin = carVin;
                LinkCarActivity.this.obdMac = obdMac;
                LinkCarActivity.this.obdSn = intent.getStringExtra("OBD_SN");
                // The request joins the broadcast's pin and VIN with the phone number held in
                // SessionStore.
                bindPresenter.bindObd(new BindOBDReq(carPin, carVin, SessionStore.getPhone()));
            } break;
            default: {
            } break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_linkcar;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Both registrations are paired with the unregister calls in onDestroy.
        EventBus.getDefault().register(this);
        registerBindReceiver();

        // Read before the presenter is built, because the presenter's constructor takes the pin.
        carPin = SecurePrefs.getSecureString(context, getString(R.string.sp_carPin));
        bindPresenter = new ObdBindPresenterImpl(context, carPin, LinkCarActivity.this);

        layoutRoot = (LinearLayout) findViewById(R.id.layout_linkcar);

        LinearLayout readyLink = (LinearLayout) findViewById(R.id.ready_link);
        readyLink.setOnClickListener(this);

        initTitleBar();
        MyApplication.instance.foreground = true;
    }

    public void initTitleBar() {
        TextView tvLeft = (TextView) layoutRoot.findViewById(R.id.tv_left);
        TextView tvTitle = (TextView) layoutRoot.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.device_incar);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setOnClickListener(v -> finish());
        TextView tvWebsite = (TextView) findViewById(R.id.tv_website);
        TextView tvSupport = (TextView) findViewById(R.id.tv_support);
        tvWebsite.setOnClickListener(this);
        tvSupport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.ready_link:
            // Passes the current field values. A bind-success broadcast that arrived earlier will
            // have replaced them.
            startBind(carPin, carVin);
            break;

        case R.id.tv_website:
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website)));
            startActivity(intent);
            break;

        case R.id.tv_support:
            // Request code 242 goes through onRequestPermissionsResult to the EasyPermissions
            // callbacks below.
            if (!EasyPermissions.hasPermissions(LinkCarActivity.this, Manifest.permission.CALL_PHONE)) {
                EasyPermissions.requestPermissions(LinkCarActivity.this, getString(R.string.call_permission),
                    242, Manifest.permission.CALL_PHONE);
            } else {
                // With the permission already held, a confirmation dialog comes before the call to
                // the support number.
                showGpsDialog(getString(R.string.tel_support));
            }
            break;

        default:
            break;

        }
    }

    /**
     * 开始绑定
     */
    private void startBind(final String pin, String packId) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The Bluetooth and network checks come before the rapid-click guard, so their toasts show
        // on every tap.
        if (!bluetoothAdapter.isEnabled()) {
            ToastUtils.showToast(getString(R.string.please_openble));
            return;
        }

        boolean isOpenNet = NetworkUtil.getInstance().isNetworkAvailable(context);
        if (!isOpenNet) {
            ToastUtils.showToast(getString(R.string.please_opennet));
            return;
        }

        // A rapid click inside the 3000 ms window returns before the dialog and the timer are
        // built, so one tap cannot start two timers.
        if (RapidClickGuard.isRapidClickWithin(3000L)) {
            return;
        }
        showLoadingDialog();

        // The timer starts before the connection attempt. If nothing ends the flow, onFinish sends
        // the user to the failure screen.
        startTimeoutTimer();

        MyApplication.connectivityHub.connectOBD2(carPin, null);
        MyApplication.connectivityHub.startBluetoothDiscovery(true);
        MyApplication.instance.foreground = true;

        // Analytics record with the pin and a result of "0".
        Map<String, String> extras = new HashMap<>();
        extras.put("pin", pin);
        extras.put("result", "0");
        EventTracker.getInstance().trackEventWithExtras("9", 9, "obd_bind_01", extras);
    }

    /**
     * Binding timeout in milliseconds: 70,000 ms, that is 70 seconds.
     */
    private static final long TIME_OUT = 70_000;

    private void startTimeoutTimer() {
        // With a 1000 ms interval the timer ticks about 70 times, and onTick ignores every tick.
        // Only onFinish, after 70 s, acts.
        timeoutTimer = new CountDownTimer(TIME_OUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Logger.info(logTag, "CountTimer timeout");
                // onConnTimeout already dismisses the dialog. The second dismiss finds the field
                // null and returns.
                onConnTimeout();
                dismissLoadingDialog();
            }
        }.start();
    }

    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    private void showLoadingDialog() {
        // A new dialog is made on every call and is not cancelable, so it stays until code
        // dismisses it.
        loadingDialog2 = new LoadingDialog(this);
        loadingDialog2.setCanceledOnTouchOutside(false);
        loadingDialog2.setCancelable(false);
        loadingDialog2.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog2 == null) {
            return;
        }
        // The field is reset to null only when a showing dialog is cancelled. An exception from
        // cancel is swallowed.
        if (loadingDialog2.isShowing()) {
            try {
                loadingDialog2.cancel();
                loadingDialog2 = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sends the result to onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        Logger.info("权限", "成功获取");
        startActivity(
            new Intent(
                Intent.ACTION_CALL).setData(Uri.parse("tel:"+ getString(R.string.tel_support)))
        );
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // A plain denial does nothing. Only a permanent denial offers the app settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this)
                .setTitle(R.string.permission_title)
                .setRationale(R.string.permission_desc)
                .setPositiveButton(R.string.permission_yes)
                .setNegativeButton(R.string.permission_no)
                .build().show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the activity and is still passed on to the superclass.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ensures the dialog and receiver don't outlive the activity.
        dismissLoadingDialog();
        unregisterBindReceiver();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onBluetoothStateChanged(boolean isOpened) {

    }

    @Override
    public void showGpsDialog(String tel) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("拨打：" + tel);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("确认", (dialog, which) -> {
            dialog.dismiss();
            startActivity(
                new Intent(
                    Intent.ACTION_CALL).setData(Uri.parse("tel:"+tel)));
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onSuccess(BaseResp result) {
        // Passes the response to handleError. The timer and the dialog are left as they are here.
        handleError(result);
    }

    @Override
    public void onFailure(Throwable throwable) {
        Logger.info(logTag, "LINK_CAR FAILED: " + throwable);
        // Stops the timer first, so it cannot fire onConnTimeout after this activity has moved on.
        cancelTimeoutTimer();
        dismissLoadingDialog();
        Intent intent = new Intent(this, LinkFailActivity.class);
        // Only an HttpException whose message contains "HTTP 500" maps to "1010". A 404 or a
        // timeout exception maps to "1008".
        if (throwable instanceof HttpException &&
            throwable.getMessage() != null && throwable.getMessage().contains("HTTP 500")) {
            intent.putExtra("OBD_ERROR_CODE", "1010");
        } else {
            intent.putExtra("OBD_ERROR_CODE", "1008");
        }
        startActivity(intent);
        finish();
        // Runs after the failure screen has started and this activity has finished.
        NetworkErrorHandler.handleNetworkError(throwable);
    }

    @Override
    public void onInputComplete() {
        // Saves the pin, VIN and MAC that the bind broadcast delivered, then ends the flow on the
        // success screen.
        SessionStore.setPin(carPin);
        if (!TextUtils.isEmpty(carVin)) {
            SessionStore.setVin(carVin);
        }
        SessionStore.setObdMac(obdMac);
        dismissLoadingDialog();
        // Stopping the timer keeps onFinish from opening the failure screen after a success.
        cancelTimeoutTimer();
        Intent intent = new Intent(this, LinkSucActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called when the timer finishes. It broadcasts the timeout, then forwards
     * ObdConnectionManager's current error code to the failure screen.
     */
    public void onConnTimeout() {
        Logger.debug(logTag, "connTimeout");
        sendTimeoutBroadcast();
        dismissLoadingDialog();
        Intent intent = new Intent(this, LinkFailActivity.class);
        intent.putExtra("OBD_ERROR_CODE",
            ObdConnectionManager.INSTANCE.getErrorCode());
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void sendTimeoutBroadcast() {
        sendBroadcast(new Intent("com.torberel.sc.avacar.ACTION_OBD_BIND_TIMEOUT"));
    }

    private void registerBindReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.torberel.sc.avacar.ACTION_OBD_BIND_SUCCESS");
        // Only senders that hold the OBD_BIND permission can deliver this action to the receiver.
        registerReceiver(bindReceiver, filter, "com.torberel.sc.avacar.permission.OBD_BIND", null);
    }

    private void unregisterBindReceiver() {
        // The receiver is a final field set at construction, so this check always passes.
        if (bindReceiver != null) {
            unregisterReceiver(bindReceiver);
        }
    }


    /**
     * Runs on the main thread. Only a count of 1 acts: it stops the timer and shows a toast,
     * leaving the user on this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CounterBox counterBox) {
        if (counterBox == null) { return; }
        switch (counterBox.count) {
        case 1: {
            cancelTimeoutTimer();
            dismissLoadingDialog();//重复绑定就取消loading框
            //已经绑定过了
            ToastUtils.showToast(getString(R.string.obd_is_binded));
        } break;
        default: {
        } break;
        }
    }

}
