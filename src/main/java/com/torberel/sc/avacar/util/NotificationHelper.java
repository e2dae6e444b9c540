/*
 * Posts the app's status notifications (background Bluetooth, device connected or disconnected,
 * lost connection, location permission) and can cancel the Bluetooth one. Every show method goes
 * through createNotification. On API 26 and up it registers the "channel" channel and uses the
 * framework builder; below that it uses NotificationCompat without a channel. The
 * NotificationManager is fetched lazily from the given context and reused. The disconnect and
 * lost-connection notices also send an analytics event describing Bluetooth, call and network
 * state.
 */
package com.torberel.sc.avacar.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.ui.mainservice.ServiceFragment;

public class NotificationHelper {

    private NotificationManager notificationManager;
    private Context context;
    /**
     * Id 90 is used only by the Bluetooth notice. The connection and permission notices all share
     * 91, so each replaces whichever of them is showing.
     */
    public int blueOpenNotifyId = 90;
    public int deviceConnectedNotifyId = 91;

    /**
     * Read from MyApplication.instance when the class loads, so the application instance must
     * exist before NotificationHelper is first used.
     */
    public static final String CHANNEL_NAME = MyApplication.instance.getString(R.string.use_notifation);

    public NotificationHelper(Context context) {
        this.context = context;
    }

    private void createChannel() {
        NotificationChannel notificationChannel = new NotificationChannel("channel", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Called only on API 26 and up, since this Notification.Builder constructor takes a channel
     * id, which must match the id created in createChannel.
     */
    private Notification.Builder buildNotification(String title, String body, Intent intent){
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext(), "channel")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.drive_app_logo)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        // A missing intent becomes an empty Intent so a PendingIntent can still be built; every
        // notification uses request code 0 and no flags.
        if(intent==null){
            intent = new Intent();
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    private NotificationCompat.Builder buildCompatNotification(String title, String body, Intent intent){
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.drive_app_logo)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        if(intent==null){
            intent = new Intent();
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    private Notification createNotification(String title, String body, Intent intent) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel();
            notification = buildNotification(title, body, intent).build();
        } else {
            notification = buildCompatNotification(title, body, intent).build();
        }
        return notification;
    }

    //显示后台蓝选通知
    public void showBlueOpenNotification() {
        // Every show method passes a null title, so only the body text is set.
        getNotificationManager().notify(blueOpenNotifyId, createNotification(null,
                context.getString(R.string.blueopen_notifation_msg), null));
    }

    //取消后台蓝选通知
    public void cancelBlueOpenNotification() {
        getNotificationManager().cancel(blueOpenNotifyId);
    }

    //显示连接通知
    public void showDeviceConnectedNotification() {
        getNotificationManager().notify(deviceConnectedNotifyId,
                createNotification(null, context.getString(R.string.device_connected_notifation_msg), null));
    }

    //显示断开连接通知
    public void showDeviceDisconnectedNotification() {
        getNotificationManager().notify(deviceConnectedNotifyId,
                createNotification(null, context.getString(R.string.device_disconnected_notifation_msg), null));

        // The parts are joined with no separator: Bluetooth off, a stored isCalling of "1" and no
        // Wi-Fi give "Bluetooh:OFF1Mobile".
        StringBuilder result_type = new StringBuilder();
        result_type.append(DongleConnector.INSTANCE.isBluetoothEnabled() ? ("Bluetooh:ON") : ("Bluetooh:OFF"));
        result_type.append(SecurePrefs.getSecureString(MyApplication.getAppContext(), "isCalling"));
        result_type.append(ServiceFragment.wifiConnected ? ("Net:Wifi") : ("Mobile"));

        EventTracker.getInstance().trackEventWithResult("10", 9, "obd_unbinding_01", "0", result_type.toString());
    }

    //显示打开APP提示通知
    public void showLoseConnectionNotification() {
        getNotificationManager().notify(deviceConnectedNotifyId,
                createNotification(null, context.getString(R.string.lose_connect_and_openapp_notifation_msg), null));

        StringBuilder result_type = new StringBuilder();
        result_type.append(DongleConnector.INSTANCE.isBluetoothEnabled() ? ("Bluetooh:ON") : ("Bluetooh:OFF"));
        result_type.append(SecurePrefs.getSecureString(MyApplication.getAppContext(), "isCalling"));
        result_type.append(ServiceFragment.wifiConnected ? ("Net:Wifi") : ("Mobile"));

        EventTracker.getInstance().trackEventWithResult("10", 9, "obd_unbinding_01", "0", result_type.toString());
    }

    //显示位置权限提示通知
    public void showLocationPermissionNotification() {
        // Tapping this notice opens the app's details page in system settings.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", MyApplication.instance.getPackageName(), null);
        intent.setData(uri);
        getNotificationManager().notify(deviceConnectedNotifyId,
                createNotification(null, context.getString(R.string.open_location_premission_notifation_msg), intent));
    }
}
