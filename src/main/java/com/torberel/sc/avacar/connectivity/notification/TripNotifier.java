/*
 * Keeps one ongoing foreground notification for ObdService up to date from trip and connection
 * events. register() subscribes the singleton to the smooth-drive tracker and the trip tracker,
 * and also to connection stages on Android O and later. Each smooth-drive measurement rebuilds the
 * notification with the current trip mileage. A trip end, or an idle or failed connection stage,
 * falls back to a generic app notification. Both builders post under the same foreground id on the
 * same low-importance channel, so each call replaces the earlier content instead of adding another
 * notification.
 */
package com.torberel.sc.avacar.connectivity.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.connectivity.ConnectionProgress;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.connectivity.smoothdrive.SmoothDriveTracker;
import com.torberel.sc.avacar.connectivity.smoothdrive.TripTracker;
import com.torberel.sc.avacar.receiver.OpenSelfNotifationBroadCastRecever;
import com.torberel.sc.avacar.service.ObdService;
import com.torberel.sc.avacar.table.greendao.model.SmoothDriveMeasurement;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.Utils2;

public class TripNotifier implements SmoothDriveTracker.SmoothDriveListener, TripTracker.TripListener, ConnectionProgress.ProgressListener {

    /**
     * Created eagerly at class load, so MyApplication.instance must already be set: the
     * constructor looks up the notification service and decodes the logo bitmap from it.
     */
    public static TripNotifier INSTANCE = new TripNotifier();
    private Bitmap logoBitmap;
    /**
     * Holds the last notification built by either builder method; each build overwrites it.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    private static final String TRIP_CHANNEL_ID = "trip_notifier";


    private TripNotifier() {
        notificationManager = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        logoBitmap = BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.drive_app_logo);
    }

    /**
     * Nothing is shown until this is called. The stage listener is attached only from API 26, so
     * on older devices connection stages never reach onStageChanged.
     */
    public void register() {
        SmoothDriveTracker.instance.addListener(this);
        TripTracker.INSTANCE.addListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ObdConnectionManager.INSTANCE.addStageListener(this);
        }
    }

    /**
     * Every call uses request code 0 with FLAG_UPDATE_CURRENT, so all notifications share one
     * PendingIntent whose extras are refreshed. Tapping sends a broadcast to
     * OpenSelfNotifationBroadCastRecever.
     */
    private PendingIntent createOpenAppIntent() {
        Intent intent = new Intent(MyApplication.getAppContext(), OpenSelfNotifationBroadCastRecever.class);
        intent.setAction("ACTION_NOTIFATION_OPEN_SELF");
        intent.putExtra("openAvacar", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Registers the channel on every call and returns its id. The platform keeps an existing
     * channel with the same id, so repeat calls leave the user's settings for it in place. Low
     * importance means the frequent mileage updates make no sound.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String tripChannelId() {
        NotificationChannel channel = new NotificationChannel(TRIP_CHANNEL_ID, MyApplication.instance.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
        return TRIP_CHANNEL_ID;
    }


    @Override
    public void onTripStarted(TripData tripData) {

    }

    @Override
    public void onTripResumed(TripData tripData) {

    }

    @Override
    public void onTripEnded(TripData tripData) {
        tryStartForegroundNotification();
    }

    /**
     * Runs for every measurement, so the notification text tracks mileage live. Exceptions are
     * caught here so that a failure to post does not propagate back to the tracker that calls
     * this.
     */
    @Override
    public void onMeasurement(TripData tripData, SmoothDriveMeasurement smoothDriveMeasurement) {
        try {
            showTripMileageNotification(tripData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStageChanged(ConnectionProgress.ProgressStage stage) {
        // Stages not listed leave the current notification as it is.
        switch (stage) {
            case BLUETOOTH_CONNECTION_STARTED:
                showConnectionNotification(R.string.status_connecting, R.drawable.menu_disconnected);
                break;
            case BLUETOOTH_OK_DONGLE_STARTET:
                showConnectionNotification(R.string.status_connecting, R.drawable.menu_disconnected);
                break;
            case BLUETOOTH_OK_DONGLE_OK:
                showConnectionNotification(R.string.status_connected, R.drawable.menu_connected);
                break;
            case AUTHORIZATION_FAILURE:
            case NOT_STARTED:
            case VIN_FAILURE:
                tryStartForegroundNotification();
                break;

        }
    }

    /**
     * Only writes a debug log, so the connecting and connected stages leave the visible
     * notification unchanged.
     */
    public void showConnectionNotification(int stringResId, int icon) {
        Logger.debug("TRIP_NOTIFY", "showConnectionNotification");
    }

    /**
     * Shows the generic app-name notification and moves ObdService to the foreground with it.
     * ObdService.instance must be non-null; any failure surfaces as an exception, which
     * tryStartForegroundNotification prints.
     */
    public void startForegroundNotification() throws Exception {
        Logger.debug("TRIP_NOTIFY", "显示运行通知");
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(MyApplication.getAppContext(), tripChannelId());
        } else {
            builder = new Notification.Builder(MyApplication.getAppContext());
        }
        builder.setContentTitle(MyApplication.instance.getResources().getString(R.string.app_name));
        builder.setContentText(MyApplication.instance.getResources().getString(R.string.avacar_app_notify_desc));
        builder.setLargeIcon(logoBitmap);
        builder.setSmallIcon(R.mipmap.drive_app_logo);
        builder.setAutoCancel(false);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setOngoing(true);
        builder.setContentIntent(createOpenAppIntent());
        notification = builder.build();
        // Uses the same id as showTripMileageNotification, so this replaces the mileage text
        // rather than stacking a second notification.
        ObdService.instance.startForeground(41213, notification);
    }

    /**
     * Does nothing for a null trip. The mileage string that is logged is built separately from the
     * displayed text. The displayed text joins the running-at-present label, the mileage passed
     * through Utils2.roundDouble with 1, and the kilometre suffix.
     */
    public void showTripMileageNotification(TripData tripData) throws Exception {

        if (tripData != null) {
            String mileage = MyApplication.instance.getString(R.string.drive_mileage) + ": " + Utils2.roundDouble(tripData.getTripMileage(), 1);
            Logger.debug("TRIP_NOTIFY", mileage);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(MyApplication.getAppContext(), tripChannelId());
            } else {
                builder = new Notification.Builder(MyApplication.getAppContext());
            }
            Context context = MyApplication.getAppContext();
            builder.setContentTitle(context.getString(R.string.recording_trip));
            builder.setContentText(context.getString(R.string.running_at_present) + ": " + Utils2.roundDouble(tripData.getTripMileage(), 1) + context.getString(R.string.kilometre));
            builder.setLargeIcon(logoBitmap);
            builder.setSmallIcon(R.mipmap.drive_app_logo);
            builder.setAutoCancel(false);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setOngoing(true);
            builder.setContentIntent(createOpenAppIntent());
            notification = builder.build();
            ObdService.instance.startForeground(41213, notification);
        }
    }

    /**
     * Used from the listener callbacks so that a failed foreground start is printed instead of
     * thrown into the caller.
     */
    public void tryStartForegroundNotification() {
        try {
            startForegroundNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
