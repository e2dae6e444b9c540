/*
 * Uploads cached report files one at a time on the IntentService worker thread, using the
 * ServiceParams sent in the start intent. onHandleIntent passes the params to sendData, which
 * walks the cached files and checks the network before each one. upLoad reads a file's text and
 * posts it through UploadUtils. A result of 1 deletes the file; any other result goes to
 * onUploadFailed, which sleeps and then calls upLoad again. sendCountMap, keyed by file name, is
 * the only state shared across these calls and across intents handled by one service instance.
 */
package com.torberel.sc.analysis;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.torberel.sc.analysis.modle.ServiceParams;
import com.torberel.sc.analysis.util.FileUtils;
import com.torberel.sc.analysis.util.NetWorkUtils;
import com.torberel.sc.analysis.util.UploadUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadService extends IntentService {

    /**
     * The first failure is counted as 1, and the file is retried while the count is at most 3, so
     * it gets up to four attempts: counts 1, 2 and 3 retry, and count 4 stops.
     */
    private static final int MAX_TRY_SEND_TIMES = 3;
    public static final int DELAY_TIME = 5000;
    public static final String EXTRAS_KEY_UPLOAD_MSG = "upload_msg";
    public static final String EXTRA_KEY_PARAMS = "extra_key_params";

    /**
     * Entries are removed only on success, so a file that gave up keeps its count and, within the
     * same instance, is not retried on later failures.
     */
    private Map<String, Integer> sendCountMap = new ConcurrentHashMap<>();

    /**
     * The constant is passed as the worker thread name that IntentService requires.
     */
    public UploadService() {
        super(EXTRAS_KEY_UPLOAD_MSG);
    }

    public UploadService(String name) {
        super(name);
    }

    /**
     * 发送失败 准备重发或放弃
     */
    private void onUploadFailed(File file, ServiceParams params) {
        Integer count = sendCountMap.get(file.getName());
        if (count == null) {
            count = 0;
        }
        sendCountMap.put(file.getName(), ++count);
        if (count <= MAX_TRY_SEND_TIMES) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    upLoad(file, params);
                }
            };
            // The retry runs on this worker thread after the delay, so the service stays alive
            // until the retry has finished.
            try {
                Thread.sleep(DELAY_TIME);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and drops the retry, which leaves the file on disk.
                Thread.currentThread().interrupt();
                return;
            }
            task.run();
        }
    }

    private void onUploadSuccess(File file) {
        if (file != null && file.exists()) {
            sendCountMap.remove(file.getName());
            file.delete();
        }
    }


    private void sendData(ServiceParams params) {
        List<File> files = FileUtils.getFileList(PointerWriter.getCacheDir(),"upload.json");
        if (files == null || files.isEmpty()) return;
        int size = files.size();
        for (int i = 0; i < size; i++) {
            // The check runs before every file, so a drop in mid-loop stops the service and leaves
            // the remaining files on disk for a later run.
            if (!NetWorkUtils.isNetworkConnect(PointerApplication.getContext())) {
                // 重新检测网络，如果不可用，则无需继续操作
                stopSelf();
                return;
            }
            upLoad(files.get(i), params);
        }
    }

    /**
     * 上传
     */
    private void upLoad(File file, ServiceParams params) {
        // The variable holds the file's text, not its name; an empty read skips the file without
        // deleting it or counting a failure.
        String filename = FileUtils.readFile(file, "utf-8");
        if (!TextUtils.isEmpty(filename)) {
            int uploadMsg = UploadUtils.uploadMsg(params.getBaseUrl(),params.getHeaders(),filename,params);
            if (uploadMsg == 1) {
                onUploadSuccess(file);
            } else {
                onUploadFailed(file, params);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ServiceParams params = intent.getParcelableExtra(EXTRA_KEY_PARAMS);
        if (params != null) {
            sendData(params);
        }
    }
}
