/*
 * Plays a looping silent WAV asset in response to CarEventNotifier events, which the service
 * observes from creation until destruction. Event index 3 starts playback and index 4 schedules a
 * stop half an hour later; a new start cancels any pending stop. On destruction the service stops
 * playback, cancels notification 3 and leaves the foreground state.
 */
package com.torberel.sc.avacar.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.torberel.sc.avacar.model.IndexedValue;
import com.torberel.sc.avacar.event.CarEventNotifier;
import com.torberel.sc.avacar.util.Logger;

import java.util.Observable;
import java.util.Observer;

public class MuteMusicService extends Service implements Observer {
    /**
     * The player is null whenever nothing is loaded. stopPlay releases and clears it, so the next
     * startPlay builds a fresh player.
     */
    private MediaPlayer player = null;
    private Handler handler = new Handler();
    /**
     * Kept as a single instance so that removeCallbacks can find and cancel the delayed stop
     * posted for index 4.
     */
    private Runnable stopTask = () -> stopPlay();

    @Override
    public void onCreate() {
        super.onCreate();

        CarEventNotifier.getInstance().addObserver(this);
    }

    private void startPlay() {
        // Clears any pending delayed stop, so an index 4 followed by an index 3 keeps the sound
        // playing.
        handler.removeCallbacks(stopTask);
        try {
            if (null != player && player.isPlaying()) {
                stopPlay();
            }
            Logger.info("PLAY_MUTE_MUSIC", "playMuteMusic");
            AssetFileDescriptor afd = getAssets().openFd("mmpsilence.wav");
            player = new MediaPlayer();
            //使用MediaPlayer加载指定的声音文件。
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Closed in finally, so the asset descriptor is released even when setDataSource
                // throws.
                afd.close();
            }
            player.setLooping(true);// 设置循环播放
            player.prepare();//准备播放
            player.start();//开始播放
        } catch (Exception e) {
            Logger.error("PLAY_MUTE_MUSIC", "playMuteMusic error: " + e.getMessage());
        }
    }

    private void stopPlay() {
        if (null != player) {
            Logger.error("PLAY_MUTE_MUSIC", "stopPlay");
            try {
                player.release();
            } catch (Exception e) {
                Logger.error("PLAY_MUTE_MUSIC", "stopPlay error: " + e.getMessage());
            }
            // Clearing the reference makes repeat calls do nothing. One example is a delayed stop
            // that runs after onDestroy.
            player = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting the service does nothing by itself; playback follows the observed events only.
        return START_NOT_STICKY;
    }

    /**
     * 清除指定notification
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(3);
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CarEventNotifier.getInstance().deleteObserver(this);
        stopPlay();
        cancelNotification();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (null != arg && arg instanceof IndexedValue) {
            IndexedValue iv = (IndexedValue) arg;
            handleCommand(iv.index);
        }
    }

    private void handleCommand(int index) {
        switch (index) {
            case 3:
                startPlay();
                break;
            case 4:
                // 30分钟后停止播放
                handler.postDelayed(stopTask, 1800000L);
                break;
            default:
                break;
        }
    }

}
