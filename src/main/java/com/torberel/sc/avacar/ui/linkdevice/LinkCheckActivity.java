/*
 * Shows a checklist of Bluetooth, network and GPS before binding, and moves on to LinkPinActivity
 * only when all three are on. Three broadcast receivers pass state changes into the three update
 * methods. Each method stores its flag, redraws its row and recomputes the confirm button from all
 * three flags. After registering the receivers, initViews seeds the flags from the current device
 * state. A tap on a failing row offers the matching system settings screen. The support link
 * places a call once CALL_PHONE is granted.
 */
package com.torberel.sc.avacar.ui.linkdevice;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LinkCheckActivity extends BaseLocationActivity
    implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * checkSureButton is the confirm button. Its background shows whether canProceed is set.
     */
    private LinearLayout layoutRoot, checkSureButton;

    private TextView bleText, netText, gpsText;
    private ImageView bleIcon, bleStatusIcon, netIcon, netStatusIcon, gpsIcon, gpsStatusIcon;
    private LinearLayout bleCheckLayout;

    /**
     * Null on a device without Bluetooth. Every use checks for null.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * All four start false. canProceed is true only while bleOk, netOk and gpsOk are all true.
     */
    private boolean bleOk, netOk, gpsOk, canProceed;

    @Override
    public int getLayoutId() {
        return R.layout.activity_linkcheck;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        layoutRoot = (LinearLayout) findViewById(R.id.layout_linkcheck);
        checkSureButton = (LinearLayout) findViewById(R.id.check_sure);
        checkSureButton.setOnClickListener(this);
        TextView cancelLink = (TextView) findViewById(R.id.tv_cancel_link);
        cancelLink.setOnClickListener(this);
        // Must run before the update calls below, because the updaters write to the views it looks
        // up.
        initCheckViews();

        IntentFilter bleFilter = new IntentFilter();
        bleFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receivers are registered before the current state is read, so a change during setup
        // is still delivered.
        registerReceiver(bleReceiver, bleFilter);

        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netReceiver, netFilter);

        IntentFilter gpsFilter = new IntentFilter();
        // This action string is the value of LocationManager.PROVIDERS_CHANGED_ACTION, which
        // gpsReceiver checks.
        gpsFilter.addAction("android.location.PROVIDERS_CHANGED");
        registerReceiver(gpsReceiver, gpsFilter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, updateBleState is never called, so bleOk stays false and the confirm
        // button stays disabled.
        if (bluetoothAdapter != null) {
            updateBleState(bluetoothAdapter.isEnabled());
        }
        updateNetState(NetworkUtil.getInstance().isNetworkAvailable(context));
        final LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (lm != null) {
            // Only the GPS provider counts. Network-based location alone leaves gpsOk false.
            updateGpsState(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        }
    }

    public void initCheckViews() {
        TextView tvLeft = (TextView) layoutRoot.findViewById(R.id.tv_left);
        TextView tvTitle = (TextView) layoutRoot.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.check);
        tvLeft.setVisibility(View.VISIBLE);
        // The back arrow closes only this screen.
        tvLeft.setOnClickListener(v -> finish());

        bleCheckLayout = (LinearLayout) findViewById(R.id.blueToothCheckLL);
        // The whole Bluetooth row shares the label's click case.
        bleCheckLayout.setOnClickListener(this);
        bleText = (TextView) findViewById(R.id.tv_checkble);
        netText = (TextView) findViewById(R.id.tv_checknet);
        gpsText = (TextView) findViewById(R.id.tv_checkloca);
        TextView tvWebsite = (TextView) findViewById(R.id.tv_website);
        TextView tvSupport = (TextView) findViewById(R.id.tv_support);
        bleText.setOnClickListener(this);
        netText.setOnClickListener(this);
        gpsText.setOnClickListener(this);
        tvWebsite.setOnClickListener(this);
        tvSupport.setOnClickListener(this);

        bleIcon = (ImageView) findViewById(R.id.iv_checkble);
        bleStatusIcon = (ImageView) findViewById(R.id.iv_checkble_status);
        netIcon = (ImageView) findViewById(R.id.iv_checknet);
        netStatusIcon = (ImageView) findViewById(R.id.iv_checknet_status);
        gpsIcon = (ImageView) findViewById(R.id.iv_checkloca);
        gpsStatusIcon = (ImageView) findViewById(R.id.iv_checkloca_status);
    }

    /**
     * 广播接受者，接收数据
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the final ON and OFF states update the row. Transitional states are logged, so
            // the row keeps its last state until the switch completes.
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                //蓝牙开关广播
                switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // The default of 0 matches no adapter state, so an intent without the extra
                    // falls to the empty default branch.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF: {
                        updateBleState(false);
                        Logger.info("TAG_BLE", "STATE_OFF");
                    } break;
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        Logger.info("TAG_BLE", "TURNING_ON");
                    } break;
                    case BluetoothAdapter.STATE_ON: {
                        updateBleState(true);
                        Logger.info("TAG_BLE", "STATE_ON");
                    } break;
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        Logger.info("TAG_BLE", "STATE_TURNING_OFF");
                    } break;
                    default: {
                    } break;
                    }
                } break;
                default:{ } break;
                }
            }
        }
    };

    // net network广播
    public BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks no action. Any delivered intent makes it re-read the active network.
            final ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A missing network info object counts as no network, just like an unavailable
                // one.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    updateNetState(true);
                    int type = networkInfo.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        Logger.info("NET STATUE", "当前网络状态为-wifi");
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        Logger.info("NET STATUE", "当前网络状态为-mobile");
                    }
                } else {
                    updateNetState(false);
                    Logger.info("NET STATUE", "无网络连接");
                }
            }
        }
    };

    //gps定位广播
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // Re-reads the GPS provider, because the broadcast does not say which provider
                // changed.
                if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    // 定位开关改变
                    final LocationManager lm = (LocationManager)
                        context.getSystemService(LOCATION_SERVICE);
                    if (lm != null) {
                        updateGpsState(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
                    }
                }
            }

        }
    };

    public void updateBleState(boolean opened) {
        // The label can be clicked only while the check fails, and a click opens the settings
        // prompt.
        bleOk = opened;
        bleText.setClickable(!opened);
        if (opened) {
            bleIcon.setImageResource(R.mipmap.check_ble);
            bleText.setText(getString(R.string.phone_bleing));
            bleText.setTextColor(getResources().getColor(R.color.threes));
            bleStatusIcon.setVisibility(View.VISIBLE);
        } else {
            bleIcon.setImageResource(R.mipmap.check_blen);
            bleText.setText(getString(R.string.phone_bleing_no));
            bleText.setTextColor(getResources().getColor(R.color.nines));
            bleStatusIcon.setVisibility(View.INVISIBLE);
        }
        // Non-short-circuit AND of all three flags. With Bluetooth on, network on and GPS off,
        // true & true & false gives false, and the button stays disabled.
        updateSureButton(bleOk & netOk & gpsOk);
    }

    public void updateNetState(boolean opened) {
        netOk = opened;
        netText.setClickable(!opened);
        if (opened) {
            netIcon.setImageResource(R.mipmap.check_net);
            netText.setText(getString(R.string.phone_neting));
            netText.setTextColor(getResources().getColor(R.color.threes));
            netStatusIcon.setVisibility(View.VISIBLE);
        } else {
            netIcon.setImageResource(R.mipmap.check_netn);
            netText.setText(getString(R.string.phone_neting_no));
            netText.setTextColor(getResources().getColor(R.color.nines));
            netStatusIcon.setVisibility(View.INVISIBLE);
        }
        // Every updater ends with the same recomputation, so the button follows the most recent
        // change in any of the three checks.
        updateSureButton(bleOk & netOk & gpsOk);
    }

    public void updateGpsState(boolean opened) {
        gpsOk = opened;
        gpsText.setClickable(!opened);
        if (opened) {
            gpsIcon.setImageResource(R.mipmap.check_loca);
            gpsText.setText(getString(R.string.phone_locaing));
            gpsText.setTextColor(getResources().getColor(R.color.threes));
            gpsStatusIcon.setVisibility(View.VISIBLE);
        } else {
            gpsIcon.setImageResource(R.mipmap.check_locan);
            gpsText.setText(getString(R.string.phone_locaing_no));
            gpsText.setTextColor(getResources().getColor(R.color.nines));
            gpsStatusIcon.setVisibility(View.INVISIBLE);
        }
        updateSureButton(bleOk & netOk & gpsOk);
    }

    public void updateSureButton(boolean allOk) {
        // canProceed and the background are changed together, so the button's look matches what a
        // tap will do.
        if (allOk) {
            checkSureButton.setBackgroundResource(R.mipmap.common_btnbg);
            canProceed = true;
        } else {
            checkSureButton.setBackgroundResource(R.mipmap.common_btnbgn);
            canProceed = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.tv_website:
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website)));
            startActivity(intent);
            break;

        case R.id.tv_support:
            if (!EasyPermissions.hasPermissions(LinkCheckActivity.this, Manifest.permission.CALL_PHONE)) {
                EasyPermissions.requestPermissions(LinkCheckActivity.this, getString(R.string.call_permission),
                    242, Manifest.permission.CALL_PHONE);
            } else {
                showCallDialog(getString(R.string.tel_support));
            }
            break;

        case R.id.blueToothCheckLL:
        case R.id.tv_checkble:
            // startDiscovery returns false when Bluetooth is not on, so the settings prompt
            // appears only then. When Bluetooth is on, a tap starts a discovery instead.
            if (bluetoothAdapter != null && !bluetoothAdapter.startDiscovery()) {
                showOpenSettingDialog(getString(R.string.open_userble),"BLE");
            }
            break;

        case R.id.tv_checknet:
            // The network prompt is shown with no further check. Its positive button opens the
            // data roaming settings.
            showOpenSettingDialog(getString(R.string.open_usernet),"NET");
            break;

        case R.id.tv_checkloca:
            showOpenSettingDialog(getString(R.string.open_usergps),"GPS");
            break;

        case R.id.check_sure:
            // When any check fails, a tap on the confirm button does nothing.
            if (canProceed) {
                startActivity(new Intent(LinkCheckActivity.this, LinkPinActivity.class));
            }
            break;

        case R.id.tv_cancel_link:
            finish();
            break;

        default:
            break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the three registerReceiver calls in initViews.
        unregisterReceiver(bleReceiver);
        unregisterReceiver(netReceiver);
        unregisterReceiver(gpsReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Once the permission is newly granted, the support number is called at once, with no
        // confirmation dialog.
        Logger.info("权限", "成功获取");
        startActivity(
            new Intent(
                Intent.ACTION_CALL).setData(Uri.parse("tel:"+getString(R.string.tel_support)))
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

    /**
     * The setting tag chooses the settings screen: "BLE", "NET" or "GPS". Any other tag just
     * closes the dialog.
     */
    public void showOpenSettingDialog(String msg,String setting) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("允许", (dialog, which) -> {
            dialog.dismiss();
            if ("BLE".equals(setting)) {
                startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
            } else if ("NET".equals(setting)) {
                startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
            } else if ("GPS".equals(setting)) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled, so the user must pick one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the number and places an ACTION_CALL when the user confirms.
     */
    public void showCallDialog(String tel) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(tel);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("呼叫", (dialog, which) -> {
            dialog.dismiss();
            startActivity(
                new Intent(
                    Intent.ACTION_CALL).setData(Uri.parse("tel:"+tel)));
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
