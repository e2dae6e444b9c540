/*
 * Saves a report for an uncaught exception to a file, then lets the crash carry on. init installs
 * the shared instance as the default handler, keeps the previous handler and prunes old crash
 * files. On a crash, uncaughtException gathers package and Build fields into deviceInfo. It writes
 * them, with the full cause chain, to a timestamped file, then passes the exception to the saved
 * handler or kills the process. init must run before a crash so that context is set.
 */
package com.torberel.sc.avacar.log.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.torberel.sc.avacar.logging.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class CrashHandler implements UncaughtExceptionHandler {
    public static String crashTag = "crash";
    /**
     * Eagerly built single instance. The constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    private UncaughtExceptionHandler defaultHandler;
    private Map<String, String> extraInfo = new HashMap<String, String>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    private Map<String, String> deviceInfo = new HashMap<>();
    private String appName = "";
    private String appVersion = "";

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // The previous default handler is stored before it is replaced, so crashes still reach it
        // after the report is saved.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Pruning runs once at start-up and uses a seven-day cutoff, compared by file name in
        // deleteOldCrashes.
        deleteOldCrashes(7);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean handled = handleException(ex);
        // The crash is saved first. Then the previous handler runs, or the process is ended when
        // there is none.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * 自定义错误捕获
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // Any failure while collecting or writing is swallowed so that the crash still reaches the
        // previous handler. True is returned for every non-null throwable, whether or not a file
        // was written.
        try {
            collectDeviceInfo(context);
            saveCrashInfo(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            // Reads the context set by init, not the ctx argument. Without init the method returns
            // here and collects nothing, including no Build fields.
            if (context == null) {
                return;
            }
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return;
            }
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            String versionName = "";
            String versionCode = "";
            if (pi != null) {
                versionName = pi.versionName == null ? "null" : pi.versionName;
                versionCode = pi.versionCode + "";
                deviceInfo.put("", "-----------------------------");
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
                deviceInfo.put("versionPack", pi.packageName);
                deviceInfo.put("", "-----------------------------");
            }

            // appName and appVersion are rebuilt on each call. For a versionName of 2.1 and a
            // versionCode of 21, appVersion becomes 2.1_21.
            appName = "";
            if (TextUtils.isEmpty(pi.packageName)) {
                appName += "unknownApp";
            } else {
                appName += pi.packageName;
            }
            appVersion = "";
            if (TextUtils.isEmpty(versionName)) {
                appVersion += ("unknownVer");
            } else {
                appVersion += versionName;
            }
            if (TextUtils.isEmpty(versionCode)) {
                appVersion += ("_unknownVerCode");
            } else {
                appVersion += ("_" + versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every declared field of Build, such as MODEL or BRAND, is read by reflection. The
        // argument to get is ignored for static fields, and a field that fails to read is skipped.
        Field[] fields = Build.class.getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    deviceInfo.put(field.getName(), field.get("").toString());
                    Log.d(crashTag, field.getName() + ":" + field.get(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            deviceInfo.put("APP--PACK", context.getPackageName());
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    private String saveCrashInfo(Throwable ex) {
        // The report is the deviceInfo entries as key=value lines with CRLF endings, in HashMap
        // order. After them come the stack trace of ex and then that of each cause in turn.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();
        sb.append(result);
        long timestamp = System.currentTimeMillis();
        String time = dateFormat.format(new Date());
        // The name has one-second resolution, so two crashes in the same second write to the same
        // file, and the later one replaces the earlier.
        String fileName = "Crash_" + time + ".log";

        // Nothing is written, and null is returned, unless external storage is mounted. The
        // directory comes from AppLogger.crashDir and is created if missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String dirPath = AppLogger.crashDir;
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File crashFile = new File(dirPath + File.separator + fileName);
                if (!crashFile.exists()) {
                    crashFile.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(crashFile);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
                // onCrashSaved runs only after the file is fully written and closed. It does
                // nothing here and can be overridden.
                onCrashSaved(dirPath, fileName);
                return fileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void onCrashSaved(String crashDir, String crashFileName) {
        // no-op
    }

    public static String getCrashDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "crash" + File.separator;
    }

    /**
     * Deletes plain files directly in getCrashDir whose base name sorts at or before crash-
     * followed by the date that many days back, in yyyy-MM-dd form. The sign of days is ignored,
     * so 7 and -7 both look back seven days, and the test is plain string order.
     */
    public void deleteOldCrashes(final int days) {
        FileUtils2.deleteFilesIn(getCrashDir(), new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String baseName = FileUtils2.getBaseName(filename);
                String offsetDate = DateUtils2.getDateOffset(days < 0 ? days : days * -1);
                return (("crash-" + offsetDate).compareTo(baseName) >= 0);
            }
        });
    }
}
