/*
 * Keeps one app-wide listener, created by init, that turns Bluetooth state events from the default
 * EventBus into notifications. On creation it registers for sticky IntBox events and checks the
 * default adapter. If Bluetooth is off, or the check throws, a prompt to turn it on is posted
 * three seconds later. Each IntBox value then drives NotificationHelper: 1 cancels that prompt,
 * and 3 records a connection and shows a connected notice, plus a permission notice when coarse
 * location is not granted. Values 4 and 5 show their disconnect notices only after a connection.
 * Every handled event is removed from the sticky store.
 */
package com.torberel.sc.avacar.ui.mainshow;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.holders.FlagText;
import com.torberel.sc.avacar.holders.IntBox;
import com.torberel.sc.avacar.ui.log.Logger;
import com.torberel.sc.avacar.util.NotificationHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothStateHelper {
    /**
     * Volatile so that a thread seeing a non-null instance in the unlocked check of init also sees
     * it fully constructed.
     */
    private static volatile BluetoothStateHelper instance;
    private boolean connected = false;
    private NotificationHelper bluetoothConnector;
    private BluetoothStateHelper() {
        EventBus.getDefault().register(this);
        bluetoothConnector=new NotificationHelper(MyApplication.getAppContext());
        //开机判断蓝牙是否开启
        checkAndEnableBluetooth();
    }

    public static void init() {
        if (instance == null) {
            synchronized (BluetoothStateHelper.class) {
                if (instance == null) {
                    instance = new BluetoothStateHelper();
                    Logger.error("蓝牙——初始化蓝牙");
                }
            }
        }
    }
    private void checkAndEnableBluetooth(){
        boolean isOpenBt=false;
        try {
            // getDefaultAdapter returns null on devices without Bluetooth; the catch then leaves
            // isOpenBt false, so the prompt is still shown.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            isOpenBt = bluetoothAdapter.isEnabled();
        }catch (Exception e){
        }
        if(!isOpenBt) {
        // The Handler binds to the calling thread's Looper, so the constructor has to run on a
        // thread that has one.
        new Handler().postDelayed(() -> {
            bluetoothConnector.showBlueOpenNotification();
        }, 3000);}
    }
    /**
     * 监听蓝牙模块可用状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveStateChange(IntBox intBox){
        switch(intBox.value){
            case 1:
                //蓝牙模块可用 取消打开蓝牙提示
                bluetoothConnector.cancelBlueOpenNotification();
                break;
            case 3://蓝牙连接
                connected = true;
                bluetoothConnector.showDeviceConnectedNotification();
                //判断定位权限
                if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    bluetoothConnector.showLocationPermissionNotification();
                }
                EventBus.getDefault().post(new FlagText(true, ""));
                break;
            case 4://蓝牙未连接
                // The flag makes each disconnect notice fire once per connection: a second 4 or 5
                // without a new 3 finds it false and does nothing.
                if(connected) {
                    connected = false;
                    bluetoothConnector.showDeviceDisconnectedNotification();
                }
                break;
            case 5://蓝牙连接失败
                if(connected) {
                    connected = false;
                    bluetoothConnector.showLoseConnectionNotification();
                }
                break;
            default:
                break;
        }
        // Removing the sticky event stops it from being handed again to later registrations,
        // whatever its value was.
        EventBus.getDefault().removeStickyEvent(intBox);
    }

}
