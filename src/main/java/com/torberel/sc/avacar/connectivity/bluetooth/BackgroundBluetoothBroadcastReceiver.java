/*
 * Reacts to Bluetooth adapter state broadcasts. When the adapter turns on, it starts the
 * ObdService and announces the change on the EventBus. When it turns off, it stops the service and
 * posts an event. It then hands every intent with a non-empty action to BaseBluetoothReceiver,
 * which does the shared discovery, bonding and state tracking. The abstract hooks are empty apart
 * from a discovery-start log, so all other behaviour comes from the base class.
 */
package com.torberel.sc.avacar.connectivity.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.holders.IndexedPayload;
import com.torberel.sc.avacar.holders.IntBox;
import com.torberel.sc.avacar.service.ObdService;
import com.torberel.sc.avacar.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class BackgroundBluetoothBroadcastReceiver extends BaseBluetoothReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

        // An intent with no action is ignored entirely, so the base class handling is skipped as
        // well.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                        Intent obdService = new Intent(context, ObdService.class);
                        obdService.setComponent(new ComponentName(MyApplication.instance.getPackageName(), ObdService.class.getName()));
                        context.startService(obdService);
                        // This is posted sticky, so a subscriber that registers after the adapter
                        // came on still receives the latest IntBox. The stop event below is a
                        // plain post and reaches only current subscribers.
                        EventBus.getDefault().postSticky(new IntBox(1));
                        Logger.d("BackgroundBluetoothBroadcastReceiver", "STARTING SERVICE");
                    } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                        context.stopService(new Intent(context, ObdService.class));
                        EventBus.getDefault().post(new IndexedPayload(1, 1));
                        Logger.d("BackgroundBluetoothBroadcastReceiver", "STOPPING SERVICE");
                    }
                    
                    break;
            }
            // This runs after the service start or stop above, so the base class's tracking and
            // its onBluetoothOn or onBluetoothOff call happen once the service has already been
            // requested.
            super.onReceive(context, intent);
        }
    }

    @Override
    protected void onBluetoothOn() {
        
    }

    @Override
    protected void onBluetoothOff() {
        
    }

    @Override
    public void onDeviceBonded(BluetoothDevice bluetoothDevice) {
        
    }

    @Override
    protected void onDiscoveryStarted() {
        Logger.i("BackgroundBluetoothBroadcastReceiver", "onDiscoveryStarted");
    }

    @Override
    protected void onDiscoveryFinished() {
        
    }

    @Override
    protected void onBondStateChanged(BluetoothDevice bluetoothDevice) {
        
    }
}
