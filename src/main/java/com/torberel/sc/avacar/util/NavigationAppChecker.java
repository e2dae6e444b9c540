/*
 * Answers whether the AutoNavi or Baidu map app is installed, from a list of installed package
 * names cached in static fields behind one instance. A call within 3 seconds of the last
 * successful refresh answers at once on the caller's thread. Otherwise a new thread reloads the
 * package list, swaps it in and posts the answer to the main thread.
 */
package com.torberel.sc.avacar.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.torberel.sc.avacar.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class NavigationAppChecker {
    private static PackageManager packageManager = MyApplication.instance.getPackageManager();
    /**
     * Replaced as a whole rather than edited, and volatile, so a reader sees either the whole old
     * list or the whole new one.
     */
    private static volatile List<String> installedPackageNames = new ArrayList<>();
    private static boolean firstLoad = true;
    private static NavigationAppChecker INSTANCE = new NavigationAppChecker();
    private NavigationAppChecker() {
    }
    public static NavigationAppChecker getInstance() {
        return INSTANCE;
    }

    private static long lastUpdateTime = 0;

    /**
     * Type 1 checks com.autonavi.minimap and type 2 com.baidu.BaiduMap; any other type never calls
     * the callback. Since lastUpdateTime starts at 0, the first call refreshes, and calls made
     * before a refresh finishes each start their own thread.
     */
    private void checkInstalled(ResultCallback callback,int type) {
        //每3秒钟更新一次
        if((System.currentTimeMillis()-lastUpdateTime)<3000){
            if (callback != null) {
                switch (type){
                    case 1:
                        callback.onResult(installedPackageNames.contains("com.autonavi.minimap"));
                        break;
                    case 2:
                        callback.onResult(installedPackageNames.contains("com.baidu.BaiduMap"));
                        break;
                }
            }
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Each refresh starts its own thread, builds a new list and then replaces the
                // shared one.
                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
                // If the package list comes back null, the cache and timestamp are kept, so the
                // callback gets the old answer and the next call refreshes again.
                if (packageInfos != null) {
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < packageInfos.size(); i++) {
                        names.add(packageInfos.get(i).packageName);
                    }
                    installedPackageNames = names;
                    lastUpdateTime = System.currentTimeMillis();
                    firstLoad = false;
                }
                // 回调需要在主线程处理
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            switch (type){
                                case 1:
                                    callback.onResult(installedPackageNames.contains("com.autonavi.minimap"));
                                    break;
                                case 2:
                                    callback.onResult(installedPackageNames.contains("com.baidu.BaiduMap"));
                                    break;
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public void resetCache(String packageName, boolean isAdded) {
        firstLoad = true;
    }

    public void isAutoNaviInstalled(ResultCallback callback) {
        checkInstalled(callback,1);
    }
    public void isBaiduMapInstalled(ResultCallback callback) {
        checkInstalled(callback,2);
    }

    public interface ResultCallback {
        void onResult(boolean installed);
    }
}
