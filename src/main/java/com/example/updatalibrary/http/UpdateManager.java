/*
 * Checks a server for a newer app version and announces it. checkUpdate appends the installed
 * version name as a verNum query parameter and sends the request through HttpClient. The response
 * is parsed into Version with Gson, and compareVersion sets the shared downloadUrl and compares
 * the dotted version numbers. An EBShowUpdataDialog is then posted on EventBus, and finally the
 * optional UpdateCallback is told the result. getDownloadUrl therefore returns null until some
 * response carrying data has been compared.
 */
package com.example.updatalibrary.http;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.example.updatalibrary.Model.EBShowUpdataDialog;
import com.example.updatalibrary.Model.Version;
import com.example.updatalibrary.callback.UpdateCallback;
import com.example.updatalibrary.prefs.SpUtils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更新管理类
 */

public class UpdateManager {

    private static UpdateManager instance;

    // 网络请求类
    private HttpClient httpClient;

    private Application application;

    private float progress = -1F; // 下载进度

    /**
     * Set from the response's data.address whenever data is present, even when no update is
     * needed.
     */
    private String downloadUrl; //  从官网获取的下载地址

    /**
     * 请使用单例获取实例
     *
     * @param application
     */
    private UpdateManager(Application application) {
        this.application = application;
        // Requests go through a DefaultHttpClient built from the same Application.
        httpClient = new DefaultHttpClient(application);
    }

    /**
     * Lazily creates the single instance; the Application from the first call is kept and any
     * later argument is ignored.
     */
    public static UpdateManager getInstance(Application application) {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager(application);
                }
            }
        }
        return instance;
    }

    /**
     * 检测更新
     *
     * @param url    自定义服务器地址
     * @param params 参数
     */
    public void checkUpdate(String url, Map<String, String> params) {
        // Without a callback, the dialog event is still posted, but request and parse errors are
        // dropped.
        checkUpdate(url, params, null);
    }

    /**
     * 检测更新
     *
     * @param url      自定义服务器地址
     * @param params   参数
     * @param callback 自定义回调
     */
    public void checkUpdate(String url, Map<String, String> params, final UpdateCallback callback) {
        // A URL containing both '?' and '=' is treated as already having a query, so '...?a=1'
        // gains '&verNum=1.2.0', while a URL without a query gains '?verNum=1.2.0'; a null url
        // throws NullPointerException.
        if (url.contains("=") && url.contains("?")) {
            url = url + "&verNum=" + getCurrentVersionName();
        } else {
            url = url + "?verNum=" + getCurrentVersionName();
        }
        httpClient.request(url, params, new DefaultHttpClient.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                parseVersionResponse(response, callback);
            }

            @Override
            public void onError(String msg) {
                if (callback != null) {
                    callback.onError(msg);
                }
            }
        });
    }

    /**
     * 解析json
     *
     * @param response
     */
    private void parseVersionResponse(String response, UpdateCallback callback) {
        Version versionData = null;
        try {
            Gson gson = new Gson();
            // A body that Gson cannot parse reports "jsonformat error" and stops here. A parse
            // that yields null still continues, and compareVersion then returns {false, false}.
            versionData = gson.fromJson(response, Version.class);
        } catch (Exception e) {
            Log.i("更新", "jsonformat error");
            if (callback != null) {
                callback.onError("jsonformat error");
            }
            return;
        }
        boolean[] result = compareVersion(versionData);
        // result[0] can only be true when compareVersion saw non-null data, so reading
        // data.pubRecord here never meets a null data.
        if (result[0] && versionData != null) {
            showUpdateDialog(versionData, result[1], versionData.data.pubRecord);
        }
        // The callback runs whether or not an update was found, and receives the same two flags
        // that decided the dialog.
        if (callback != null) {
            callback.onResult(result, versionData);
        }
    }

    /**
     * 检查是否弹出过更新提示
     *
     * @param versionData    版本数据
     * @param status         强制更新标志
     * @param versionContent 版本日志
     */
    private void showUpdateDialog(Version versionData, boolean status, String versionContent) {
        if (versionData == null || versionData.data == null) {
            return;
        }
        String versionTittle = versionData.data.versionNum;
        // A forced update is posted on every check, ignoring any record of earlier dialogs; being
        // sticky, it also reaches subscribers that register later.
        if (status) {// 如果是强制更新，弹出提示框
            EventBus.getDefault().postSticky(new EBShowUpdataDialog(true, versionContent, versionTittle, versionData.data.address));

        } else {// 否则根据弹出记录来弹出提示
            // Reads a JSON map from version name to Boolean; getMap yields an empty map when
            // nothing is stored or it fails to parse.
            Map<String, Boolean> versionMap = SpUtils.getMap(application, "key_new_app_version", Boolean.class);
            // Only an entry equal to true suppresses the event; a missing or false entry lets the
            // non-forced dialog post and sets the has-new-version flag.
            if (versionMap != null && versionMap.containsKey(versionTittle) && versionMap.get(versionTittle)) {
                return;
            } else {
                // 显示非强制更新Dialog
                EventBus.getDefault().postSticky(new EBShowUpdataDialog(false, versionContent, versionTittle, versionData.data.address));
                // 有新版本的标志
                SpUtils.putBoolean2(application, "key_main_dialog_app_has_newversion", true);
            }
        }
    }

    /**
     * 比较版本号
     *
     * @param versionData 版本数据
     * @return 比较版本号结果  [0] false：新版本无需更新 true：新版本需要更新； [1] true：强制更新
     */
    private boolean[] compareVersion(Version versionData) {
        // Defaults to {false, false}, which is returned unchanged when data is null or parsing a
        // segment throws, for example NumberFormatException on a segment too large for int.
        boolean[] result = new boolean[]{false, false};
        try {
            if (versionData != null && versionData.data != null) {
                boolean needUpdateStatus = false;
                boolean forceUpdateStatus = false;
                downloadUrl = versionData.data.address;
                // Strips every character except digits and dots, so "V1.2.3" becomes "1.2.3"
                // before splitting.
                String regStr = "[^0-9\\.]";
                Pattern p = Pattern.compile(regStr);
                String newVersion = versionData.data.versionNum;
                String currentVersion = getCurrentVersionName();
                Matcher m = p.matcher(newVersion);
                newVersion = m.replaceAll("").trim();
                currentVersion = p.matcher(currentVersion).replaceAll("").trim();

                String[] currentVersionArr = currentVersion.split("\\.");
                String[] newVersionArr = newVersion.split("\\.");
                // 从第一位开始比较，谁大谁小
                for (int i = 0; i < Math.max(currentVersionArr.length, newVersionArr.length); i++) {
                    // An empty current segment, as in "1..2", is skipped without comparing that
                    // position.
                    if (i < currentVersionArr.length && TextUtils.isEmpty(currentVersionArr[i])) {
                        continue;
                    }
                    // A current version with fewer segments counts its missing ones as 0: current
                    // "1.2" against new "1.2.1" compares 0 with 1 at i=2 and needs an update.
                    int currentVersionItem = i < currentVersionArr.length ? Integer.parseInt(currentVersionArr[i]) : 0;
                    // A new version with fewer segments stops with no update: current "1.2.0"
                    // against new "1.2" matches twice, then ends here at i=2.
                    if (i >= newVersionArr.length) {// 如果小于，则够新
                        needUpdateStatus = false;
                        break;
                    }
                    int newVersionItem = 0;
                    if (!TextUtils.isEmpty(newVersionArr[i])) {
                        newVersionItem = Integer.parseInt(newVersionArr[i]);
                    }
                    // The first unequal segment decides: current "1.2.9" against new "1.3.0" ties
                    // at i=0, then 3 > 2 at i=1 sets needUpdate.
                    if (newVersionItem > currentVersionItem) {
                        needUpdateStatus = true;
                        break;
                    } else if (newVersionItem == currentVersionItem) {
                        needUpdateStatus = false;
                        continue;
                    } else {
                        needUpdateStatus = false;
                        break;
                    }
                }
                // The force flag is taken from isForce == 1 independently of the comparison, so
                // result[1] can be true while result[0] is false.
                forceUpdateStatus = versionData.data.isForce == 1;
                result[0] = needUpdateStatus;
                result[1] = forceUpdateStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 获取版本名称
     *
     * @return 返回结果示例： 1.0.0
     */
    private String getCurrentVersionName() {
        String name = "";
        int code = 0;

        // If the package lookup fails, name stays empty.
        PackageManager manager = application.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(application.getPackageName(), 0);
            name = packageInfo.versionName;
            code = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops everything from the first '-', so "1.4.0-debug" becomes "1.4.0".
        if (name.contains("-")) {
            name = name.substring(0, name.indexOf("-"));
        }
        return name;
    }
}
