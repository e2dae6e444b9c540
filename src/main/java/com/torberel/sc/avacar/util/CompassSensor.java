/*
 * Turns orientation-sensor azimuth readings into a rotation for a map Marker. Between register()
 * and unregister(), events are throttled to one accepted update per 100 ms, corrected for screen
 * rotation, normalized into the -180 to 180 range and applied to the marker if one has been set.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

public class CompassSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private Context context;
    private Sensor sensor;
    private float lastAngle;

    private Marker marker;
    private long lastUpdateTime = 0;
    private final int MIN_INTERVAL = 100;//100ms间隔

    public CompassSensor(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void register() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister() {
        sensorManager.unregisterListener(this, sensor);
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // lastUpdateTime is set only after an accepted update, so events dropped by the 3-degree
        // check don't restart the 100 ms window.
        if ((System.currentTimeMillis() - lastUpdateTime) < MIN_INTERVAL) {
            return;
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                int displayRotation = getDisplayRotation(context);

                float deltaAngle = event.values[0];
                // Azimuth 350 with rotation 90 gives 440 % 360 = 80. Java's % keeps the sign, so
                // rotation -90 with azimuth 10 gives -80, which is already in range, and azimuth
                // 300 in portrait gives 300, which becomes -60.
                deltaAngle = (deltaAngle + displayRotation)%360;
                if(deltaAngle>180){
                    deltaAngle -= 360;
                }else if(deltaAngle<-180){
                    deltaAngle += 360;
                }
                if (Math.abs(lastAngle - deltaAngle) < 3) {
                    //角度变化太小了，不要更新
                    return;
                }

                // A NaN reading gets past the 3-degree check, since any comparison with NaN is
                // false, and is stored as 0.
                lastAngle = Float.isNaN(deltaAngle) ? 0 : deltaAngle;
                if (marker != null) {
                    // The marker turns opposite to the heading; a heading of -60 sets an angle of
                    // 420.
                    marker.setRotateAngle(360 - lastAngle);
                }
                lastUpdateTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 获取当前屏幕旋转角度
     *
     * @param context
     * @return 0表示是竖屏; 90表示是左横屏; 180表示是反向竖屏; -90表示是右横屏;
     */
    private static int getDisplayRotation(Context context) {
        int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
        }
        return 0;
    }
}
