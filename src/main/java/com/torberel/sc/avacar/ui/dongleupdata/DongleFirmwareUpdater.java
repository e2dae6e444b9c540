/*
 * Updates the OBD dongle's firmware from packaged assets. On first use the singleton scans the
 * firmware asset folders and keeps the highest-numbered one; startUpdate then compares it with the
 * version the connected dongle reports and, if newer, launches a background task that copies the
 * firmware and signature files to external storage and passes them to the connection's
 * asynchronous update. The connection reports back through the IUpdateProgressListener methods,
 * which track analytics, update the static updating and updateFinished flags, and relay each event
 * to the current UpdateListener on the main thread.
 */
package com.torberel.sc.avacar.ui.dongleupdata;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.mivanix.datlib.DatlibException;
import com.mivanix.datlib.IUpdateProgressListener;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.MainThreadUtil;
import com.torberel.sc.avacar.util.FileManager;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DongleFirmwareUpdater implements IUpdateProgressListener {

    /**
     * Prefix passed to every Logger call in this class.
     */
    public static String logTag = "dongleupdata||";

    public interface UpdateListener {
        void onProgress(float progress);

        void onUpdateStarted2();

        void onUpdateSuccess2();

        void onUpdateFailed2();


    }

    // 标志正在更新
    public static boolean updating = false;

    // 标志更新完毕
    public static boolean updateFinished = false;

    /**
     * Only the listener from the most recent startUpdate call receives callbacks.
     */
    private UpdateListener listener;


    /**
     * Volatile so the double-checked lazy init in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DongleFirmwareUpdater instance;

    private ObdConnectionManager dongle;
    private String dbVersion;
    private FirmwareUpdateTask updateTask;

    private int retryCount;
    /**
     * Asset folder holding one subfolder per firmware build; each subfolder is expected to contain
     * the firmware file and its signature.
     */
    private final String firmwareAssetDir = "mappingtable/app";

    public static class FirmwareFilePair {
        String firmwareName;
        String signatureName;

        FirmwareFilePair(String firmwareName, String signatureName) {
            this.firmwareName = firmwareName;
            this.signatureName = signatureName;
        }
    }

    public String getVersionName() {
        return TextUtils.isEmpty(versionName) ? "" : versionName;
    }

    /**
     * Chosen once in the constructor: the files, numbers and folder name of the newest packaged
     * build stay fixed for the life of the process.
     */
    private FirmwareFilePair firmwarePair = null;
    /**
     * -1 until a version with digits has been read from the dongle; a negative value makes
     * needsUpdate return false.
     */
    private int localVersion = -1;
    /**
     * 0 means no versioned asset folder was found, which also makes needsUpdate return false.
     */
    private int latestVersion = 0;
    /**
     * Scratch folder on external storage that receives the copied firmware and signature; it is
     * wiped before each copy.
     */
    private String updateDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + AppInfoUtil.getAppLabel() + File.separator + "Dongleupdata";
    private String versionName = "";

    /**
     * Scanning assets here means latestVersion, versionName and firmwarePair are ready before any
     * update check.
     */
    private DongleFirmwareUpdater() {
        dongle = ObdConnectionManager.INSTANCE;
        loadLatestFirmware();
    }

    public static DongleFirmwareUpdater getInstance() {
        if(instance == null) {
            synchronized(DongleFirmwareUpdater.class) {
                if(instance == null) {
                    instance = new DongleFirmwareUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty string when Bluetooth is not connected, null when the query throws,
     * otherwise the dongle's reported version; null is what makes needsUpdate ask startUpdate to
     * retry.
     */
    public String queryDbVersion() {
        String available = "";
        if (!isDongleConnected()) {
            return available;
        }
        try{
            available = dongle.getConnection().getFirmwareStatus()
                    .getDbVersion();
            Logger.log(logTag, "检查dongle版本，设备当前版本号："+available);
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(logTag, "检查dongle版本，设备当前版本号：出现异常："+e.toString());
            return null;
        }

        return available;
    }

    /**
     * Maps each subfolder name to its first two entries, taken as firmware then signature in the
     * order AssetManager.list returns them; subfolders with fewer than two entries are skipped,
     * and an IOException returns whatever was collected so far.
     */
    private Map<String, FirmwareFilePair> listFirmwareAssets() {
        Map<String, FirmwareFilePair> versions = new ArrayMap<>();
        AssetManager assets = MyApplication.getAppContext().getAssets();
        try {
            for (String versionDir : assets.list(firmwareAssetDir)) {
                if (!versions.containsKey(versionDir)) {
                    String[] fw = assets.list(firmwareAssetDir + File.separator + versionDir);
                    if (fw.length > 1) {
                        versions.put(versionDir, new FirmwareFilePair(fw[0], fw[1]));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return versions;
    }

    private boolean autoUpdate = false;


    /**
     * The trigger chooses the mode: one starting with "auto" enables the toasts and file cleanup
     * in the callbacks, one containing "manual" disables them.
     */
    public void startUpdate(final UpdateListener updateListener, final String trigger) {
        if (updating) { // 正在升级则跳过
            return;
        }
        //auto 开头是自动升级，manual开头是手动升级
        if(trigger.startsWith("auto")){
            this.autoUpdate = true;
        }else if(trigger.contains("manual")){
            this.autoUpdate = false;
        }
        // A trigger that neither starts with "auto" nor contains "manual" keeps the previous mode.
        // retryCount is reset by startUpgradeTask and when no update is needed, so only calls made
        // while an earlier attempt is still pending can see it pass 6 and return here.
        if(retryCount > 6) {
            return;//不在进行升级操作
        }
        retryCount++;


        // Set before the version check so overlapping calls return at the guard above.
        updating = true;
        Logger.log(logTag, "开始执行升级程序：" + trigger + "第" + retryCount + "次尝试。");

        // 先拷贝固件到缓存目录，然后调用升级的时候读取缓存目录的文件启动升级
        this.listener = updateListener;
        if (this.needsUpdate()) {
            // Version query failed: retry once a second. Trace: calls 1 to 6 schedule a retry; the
            // 7th raises retryCount to 7 and launches the upgrade even though the version is still
            // unknown.
            if(this.dbVersion == null) {
                if(retryCount > 6) {
                    startUpgradeTask();
                } else {
                    MainThreadUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first because the retry would otherwise be skipped by the
                            // updating guard.
                            updating = false;
                            startUpdate(updateListener, trigger);
                        }
                    }, 1000L);
                }
            } else {
                //版本号查询成功才会走到这里，从而上传
                startUpgradeTask();
            }

        } else {
            Logger.log(logTag, "dongle已经是最新版本" + localVersion);
            updating = false;
            retryCount = 0;
        }
    }

    /**
     * Reports the upgrade start event, then replaces any earlier task. cancel(false) only flags
     * that task and does not interrupt a doInBackground already running.
     */
    private void startUpgradeTask() {
        //上报dongle升级开始事件
        Map<String, String> map = new HashMap<>();
        map.put("dongleLocalVer", "" + localVersion);
        map.put("dongleTabVer", "" + latestVersion);//本地固件版本号
        EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9":"13",9, "obd_bind_05",map);

        Logger.log(logTag, "有更新:version：" + latestVersion + "versionname:" + versionName);
        if (updateTask != null && !updateTask.isCancelled()) {
            updateTask.cancel(false);
        }
        Logger.log(logTag, "开启升级线程");

        updateTask = new FirmwareUpdateTask(true);
        updateTask.execute();
        // Reset so a later startUpdate gets a fresh set of retries.
        retryCount = 0;
    }

    /**
     * Re-queries the dongle on every call and stores the result in dbVersion, which startUpdate
     * reads next. Example: if the digits extracted are "15" and latestVersion is 20, it returns
     * true. If no digits are found, localVersion keeps its earlier value.
     */
    public boolean needsUpdate() {
        dbVersion = queryDbVersion();
        if (dbVersion != null) {
            String numStr = Utils2.extractDigits(dbVersion);
            if (!TextUtils.isEmpty(numStr)) {
                localVersion = Integer.parseInt(numStr);
            }
            return localVersion >= 0 && latestVersion > 0 && localVersion < latestVersion;
        } else {
            // version unknown: treated as needing an update so the caller retries the query
            return true;
        }
    }

    public boolean isDongleConnected() {
        return dongle.isBluetoothConnected();
    }

    /**
     * Runs the file copy and the update hand-off off the main thread.
     */
    private class FirmwareUpdateTask extends AsyncTask {

        boolean autoMode;

        FirmwareUpdateTask(boolean autoMode) {
            this.autoMode = autoMode;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            FileInputStream fw = null, sig = null;
            try {
                // No packaged firmware was found, so updating is released and nothing is sent.
                if (firmwarePair == null) {
                    updating = false;
                    return null;
                }
                AssetManager assets = MyApplication.getAppContext().getAssets();
                // Clears files left by an earlier attempt before the new copies are written.
                FileManager.deleteFile(new File(updateDir));
                // 固件
                InputStream fwIs = assets.open(firmwareAssetDir + File.separator + versionName
                        + File.separator + firmwarePair.firmwareName);
                File fwFile = new File(updateDir, firmwarePair.firmwareName);
                ensureFileExists(fwFile);
                FileOutputStream fwOs = new FileOutputStream(fwFile);
                copyStream(fwIs, fwOs);
                fwOs.close();
                fwIs.close();
                // 签名
                InputStream sigIs = assets.open(firmwareAssetDir + File.separator + versionName
                        + File.separator + firmwarePair.signatureName);
                File sigFile = new File(updateDir, firmwarePair.signatureName);
                ensureFileExists(sigFile);
                FileOutputStream sigOs = new FileOutputStream(sigFile);
                copyStream(sigIs, sigOs);
                sigOs.close();
                sigIs.close();

                // The copies are reopened as file streams because performUpdateAsync takes
                // FileInputStream arguments.
                fw = new FileInputStream(fwFile.getAbsolutePath());
                sig = new FileInputStream(sigFile.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
            }

            // If any copy step threw, at least one stream is null; the flash is skipped and
            // updating is released so a later startUpdate can run.
            if (fw != null && sig != null) {
                performUpdate(fw, sig, DongleFirmwareUpdater.this);
            } else {
                updating = false;
            }

            // Closed once performUpdateAsync has returned.
            try {
                if (fw != null) {
                    fw.close();
                }
                if (sig != null) {
                    sig.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Errors thrown while starting the update are sent to onUpdateFailed, the same path a
         * failure reported by the connection takes.
         */
        void performUpdate(FileInputStream fw, FileInputStream sig, DongleFirmwareUpdater callback) {
            try {
                dongle.getConnection().performUpdateAsync(fw, sig, DongleFirmwareUpdater.this);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onUpdateFailed(e);
            } catch (DatlibException e) {
                e.printStackTrace();
                callback.onUpdateFailed(e);
            }
        }

        /**
         * Creates missing parent folders and an empty file. Failures are only printed, so the
         * FileOutputStream that follows throws and lands in the caller's IOException handler.
         */
        private void ensureFileExists(File file) {
            if(file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                if(!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Copies in 2 KB chunks until read returns -1 at end of stream.
         */
        private void copyStream(InputStream is, OutputStream os) throws IOException {
            int len;
            byte[] buf = new byte[2048];
            while((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        }
    }

    /**
     * Takes the build number from the first segment of the folder name, split on "_", that matches
     * v/V plus digits. For example, "x_v12_y" gives 12. The highest number wins, and on a tie the
     * folder seen first is kept. Folders without such a segment are never chosen.
     */
    private void loadLatestFirmware() {
        Map<String, FirmwareFilePair> dbVerDirs = listFirmwareAssets();
        if (dbVerDirs == null || dbVerDirs.isEmpty()) {
            return;
        }
        Set<String> keys = dbVerDirs.keySet();
        for (String key : keys) {
            String[] segments = key.split("_");
            for (String segment : segments) {
                if (segment.matches("[vV][0-9]+")) {
                    String numStr = Utils2.extractDigits(segment);
                    if (!TextUtils.isEmpty(numStr)) {
                        int pVersion = Integer.parseInt(numStr);
                        if(pVersion > latestVersion) {
                            latestVersion = pVersion;
                            versionName = key;
                        }
                    }
                }
            }
            // Refreshed after each folder, so it always matches the best versionName found so far.
            firmwarePair = dbVerDirs.get(versionName);
        }

    }

    @Override
    public void onProgressChanged(final Float progress) {

        if(progress == 1) {
            updateFinished = true;
        } else {
            updating = true;
            updateFinished = false;
        }

        Logger.log(logTag, "回调，升级进度：" + (int)(progress * 100));
        if(listener != null) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                }
            });
        }
    }

    @Override
    public void onUpdateFailed(Exception e) {
        Logger.log(logTag, "回调，升级失败");
        //上报升级失败事件
        Map<String, String> map = new HashMap<>();
        map.put("dongleLocalVer", "" + localVersion);
        map.put("dongleTabVer", "" + latestVersion);//本地固件版本号
        map.put("isSuccess", "1");//成功为0，失败为1
        EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9":"13",9, "obd_bind_05",map);

        updating = false;
        if(listener != null) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateFailed2();
                }
            });
        }
        if(autoUpdate) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("设备升级失败");
                }
            });
            // 删除固件
            FileManager.deleteFile(new File(updateDir));
        }
    }

    @Override
    public void onUpdateStarted() {
        Logger.log(logTag, "回调，升级开始");
        updating = true;
        if(listener != null) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateStarted2();
                }
            });
        }
        if(autoUpdate) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("设备开始升级");
                }
            });
        }
    }

    @Override
    public void onUpdateSuccess() {
        updating = false;
        Logger.log(logTag, "回调，升级成功");
        //上报升级成功事件
        Map<String, String> map = new HashMap<>();
        map.put("dongleLocalVer", "" + localVersion);
        map.put("dongleTabVer", "" + latestVersion);//本地固件版本号
        map.put("isSuccess", "0");//成功为0，失败为1
        EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9":"13",9, "obd_bind_05",map);
        if(listener != null) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateSuccess2();
                }
            });
        }
        if(autoUpdate) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.dongle_auto_updata_success_notice));
                }
            });
            // 删除固件
            FileManager.deleteFile(new File(updateDir));
        }
    }
}
