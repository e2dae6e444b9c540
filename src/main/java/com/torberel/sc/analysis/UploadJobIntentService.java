/*
 * Uploads rolled-over event files in the background. onHandleWork reads ServiceParams from the
 * Intent extra EXTRA_KEY_PARAMS, lists files in PointerWriter.getCacheDir() that FileUtils matches
 * against TO_BE_COMPRESSED_FORMAT, and posts each file's text through UploadUtils. The result code
 * then deletes the file, retries it after a 5 s sleep, or discards it. Retry counts live in
 * sendCountMap, keyed by file name and shared by all work that the same service instance handles.
 */
package com.torberel.sc.analysis;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.torberel.sc.analysis.modle.ServiceParams;
import com.torberel.sc.analysis.util.FileUtils;
import com.torberel.sc.analysis.util.NetWorkUtils;
import com.torberel.sc.analysis.util.UploadUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadJobIntentService extends JobIntentService {

    /**
     * JobIntentService needs the same job ID for every enqueue of this class.
     */
    static final int JOB_ID = 10111;

	public static final String EXTRAS_KEY_UPLOAD_MSG = "upload_msg";

	public static final String EXTRA_KEY_PARAMS = "extra_key_params";
	
	private Handler mHandler;

	/** 延迟5s重新上传 */
	public static final int DELAY_TIME = 5000;

	/** 最多重发次数 */
	private static final int MAX_TRY_SEND_TIMES = 3;

	private static final String TAG = UploadJobIntentService.class.getSimpleName();

	/**
	 * Attempts per file name. They persist while the service instance lives and are cleared only
	 * on success.
	 */
	private Map<String, Integer> sendCountMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * Convenience method for enqueuing work in to this service.
	 */
	static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, UploadJobIntentService.class, JOB_ID, work);
	}

	@Override
	protected void onHandleWork(Intent intent) {

		ServiceParams mServiceParams = intent.getParcelableExtra(EXTRA_KEY_PARAMS);

		if (mServiceParams == null) {
			return;
		}

		sendData(mServiceParams);
	}

	private void sendData(ServiceParams mServiceParams) {


		List<File> fileList = FileUtils.getFileList(PointerWriter.getCacheDir(), PointerWriter.TO_BE_COMPRESSED_FORMAT);

		if (fileList == null || fileList.isEmpty()) {
			return;
		}

		for (File file : fileList) {
			upLoad(file, mServiceParams);
		}
	}

	private void upLoad(File file, ServiceParams mServiceParams) {

		// Without a connection the file is skipped and left on disk for a later run.
		if (!NetWorkUtils.isNetworkConnect(PointerApplication.getContext())) {
			return;
		}
		String upLoadMsg = FileUtils.readFile(file, "utf-8");

		// Empty or unreadable content leaves the file in place.
		if (TextUtils.isEmpty(upLoadMsg)) {
			return;
		}

		// 0: 成功, 1: 失败需重试, 2: 丢弃该文件
		int res = UploadUtils.uploadMsg(mServiceParams.getBaseUrl(), mServiceParams.getHeaders(), upLoadMsg, mServiceParams);
		if (res == 0) {
            onUploadSuccess(file);
		} else if (res == 1) {
			onUploadFailed(file, mServiceParams);
		} else if (res == 2) {
            // Code 2 deletes the file but keeps any sendCountMap entry for its name.
            file.delete();
		}
	}

    private void onUploadSuccess(File file) {
        if (file != null && file.exists()) {
            sendCountMap.remove(file.getName());
            file.delete();
        }
    }

    private void onUploadFailed(File file, ServiceParams mServiceParams) {
        // The first failure stores 1 and retries; the fourth stores 4 and stops, so one run makes
        // at most four attempts. A later failing run in the same instance reaches 5 and stops
        // after one try.
        Integer currentTimes = sendCountMap.get(file.getName());
        if (currentTimes == null) {
            currentTimes = 0;
        }
        currentTimes++;
        sendCountMap.put(file.getName(), currentTimes);

        if (currentTimes.intValue() > MAX_TRY_SEND_TIMES) {
            return;
        }

        try {
            // Sleeps on the work thread, holding up the remaining files; an interrupt is logged
            // and the retry goes ahead at once.
            Thread.sleep(DELAY_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        // The retry goes back through upLoad, so the network check and file read happen again.
        upLoad(file, mServiceParams);

    }
}
