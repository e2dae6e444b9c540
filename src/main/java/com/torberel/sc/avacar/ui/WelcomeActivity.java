/*
 * Launch screen: it asks for permissions, stores the device serial and a generated device id, then
 * opens the guide, login or main page. onCreate closes at once if the activity is only being
 * brought to the front; otherwise it shows the background and calls checkPermissions. If
 * write-storage, coarse-location and phone-state are all granted already, it goes straight to
 * navigateNext. Otherwise it asks for all three under request code 1, and
 * onRequestPermissionsResult calls navigateNext whatever the user chose. navigateNext waits 500
 * ms, picks the next page, sends the app-open event off the main thread and finishes this screen.
 */
package com.torberel.sc.avacar.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.ui.prefs.ConfigStore;
import com.torberel.sc.avacar.ui.li.guide.activity.GuideActivity;
import com.torberel.sc.avacar.ui.log.Logger;
import com.torberel.sc.avacar.ui.mainshow.BluetoothStateHelper;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.ui.user.login.LoginActivity;
import com.torberel.sc.avacar.util.AppStatusPrefs;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.MainThreadUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.logging.AppLogger;

import java.util.UUID;

/**
 * 启动页
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this flag set, the app's existing task is just being brought forward, so this new
        // instance closes instead of running the launch flow again.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }
        BluetoothStateHelper.init();
        setContentView(R.layout.activity_welcome);
        // Runs on every launch, so the home page treats its dialog as not yet shown in this run.
        resetMainDialogFlag();
        ImageLoader.load((ImageView) findViewById(R.id.iv_bg), R.drawable.avacar_welcom_bg);

        //6.0以上获取权限
        checkPermissions();
    }

    /**
     * 将首页弹框设置成未显示
     */
    private void resetMainDialogFlag() {
        ConfigStore.setBoolean("key_main_dialog_is_showd", false);
    }

    /**
     * Set true once READ_PHONE_STATE is granted and the serial has been read; a denial in the
     * permission result sets it false.
     */
    private boolean permissionsGranted = false;

    /**
     * 获取权限
     */
    private void checkPermissions(){
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        final int PHONE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if(writePermission == PackageManager.PERMISSION_GRANTED
                && LOCATION == PackageManager.PERMISSION_GRANTED
                && PHONE == PackageManager.PERMISSION_GRANTED){
            permissionsGranted = true;
            // The serial is read only here and in the permission result, both after
            // READ_PHONE_STATE is known to be granted.
            String operationDeviceIdKey = getSerialNumber();
            ConfigStore.setString("key_operation_deviceid_key", operationDeviceIdKey);
            AppLogger.createDirs();
            //跳转到下一页面
            navigateNext();
            return;
        }
        // The request result comes back to onRequestPermissionsResult under request code 1.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            this.requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
            }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1){
            // The array order follows the request, so index 0 is WRITE_EXTERNAL_STORAGE; log
            // folders are created only when it is granted.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLogger.createDirs();
            }
            // Index 2 is READ_PHONE_STATE, which getSerialNumber needs. An empty result, from a
            // cancelled request, counts as denied.
            if(grantResults.length == 0 || grantResults[2] != PackageManager.PERMISSION_GRANTED){
                permissionsGranted = false;
            }else{
                permissionsGranted = true;
                String operationDeviceIdKey = getSerialNumber();
                ConfigStore.setString("key_operation_deviceid_key", operationDeviceIdKey);
                Logger.error("获取到的deviceid:" + operationDeviceIdKey);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Runs for any request code and any outcome, so the launch always moves on, even when
        // permissions are denied.
        navigateNext();
    }

    /**
     * From O on, Build.getSerial() needs READ_PHONE_STATE. The lint warning is suppressed because
     * both callers run only after that permission is granted.
     */
    @SuppressLint("MissingPermission")
    private String getSerialNumber(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
    }

    private void reportAppOpen(){
        // Tracker setup and the event run one after the other in the same pool task, so init
        // always comes before trackEvent.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(()->{
            EventTracker.getInstance().init(getVersionName());
            EventTracker.getInstance().trackEvent("7", 7, "app_open_01");
        });
    }

    private void navigateNext(){
        // The routing decision is made 500 ms after this call, not straight away.
        MainThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isFirstStart = AppStatusPrefs.isFirstStartLink();
                Logger.info("检查token");
                String deviceId = SessionStore.getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    // A device id is created only when none is stored. A random UUID has its
                    // hyphens removed, leaving 32 hex characters, and is kept for later launches.
                    deviceId = UUID.randomUUID().toString().replaceAll("-", "");
                    SessionStore.setDeviceId(deviceId);
                }
                // When AppStatusPrefs.isFirstStartLink() returns false, the guide page opens
                // whatever the stored tokens are.
                if(!isFirstStart){
                    startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
                    reportAppOpen();
                    finish();
                }else{
                    // Both tokens must be non-empty to reach the main page. For example, token
                    // "abc" with an empty web token goes to LoginActivity.
                    Class<?> targetClass = (TextUtils.isEmpty(SessionStore.getToken()) || TextUtils.isEmpty(SessionStore.getWebToken()))
                            ? LoginActivity.class
                            : MainShowActivity.class;
                    startActivity(new Intent(WelcomeActivity.this, targetClass));
                    reportAppOpen();
                    // Each branch finishes this screen after starting the next one, so going back
                    // does not return to the launch screen.
                    finish();
                }
            }
        }, 500L);

    }

    /**
     * Returns the package's versionName, or "" if the package lookup throws; the versionCode it
     * reads is not returned.
     */
    private String getVersionName() {
        String appVersionName = "";
        int appVersionCode = 0;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
    }
}
