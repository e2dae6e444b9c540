/*
 * Gives each subclass one setup order: mContext is set, the layout from getLayoutId() is inflated,
 * then initView and initListener run, and only after that is the Bluetooth state receiver
 * registered, so onConnectionChanged never fires before the views exist. The receiver stays
 * registered until onDestroy.
 */
package com.torberel.sc.avacar.ui.base;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the older versions' screens: lays out getLayoutId(), then runs initView and
 * initListener, and tells onConnectionChanged when Bluetooth is switched on or off.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which matches neither STATE_ON nor STATE_OFF. The
            // turning-on and turning-off states are skipped too, so the callback sees only settled
            // states.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                onConnectionChanged(state == BluetoothAdapter.STATE_ON);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        initView(savedInstanceState);
        initListener();
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
    }

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initListener();

    protected abstract void onConnectionChanged(boolean success);
}
