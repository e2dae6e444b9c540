/*
 * Appends JSON event records to a per-client file in the analysis directory and rolls that file
 * over into a timestamped "_upload.json" file once it reaches the Builder's size limit. enqueue
 * validates and serializes a DataItemDTO on AsyncTask's thread pool, while execute writes an
 * already-built string on the caller's thread. Both funnel into saveFile under the instance
 * monitor, so rollover and append never interleave. On rollover the registered OnFileFullListener
 * receives the renamed file; it must be set before that point or the file just stays in the
 * directory.
 */
package com.torberel.sc.analysis;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torberel.sc.analysis.modle.Headers;
import com.torberel.sc.analysis.modle.ServiceParams;
import com.torberel.sc.analysis.modle.req.ClientDTO;
import com.torberel.sc.analysis.modle.req.DataHelper;
import com.torberel.sc.analysis.modle.req.DataItemDTO;
import com.torberel.sc.analysis.util.DateUtils;
import com.torberel.sc.analysis.util.DeviceUtils;
import com.torberel.sc.analysis.util.L;
import com.torberel.sc.analysis.util.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PointerWriter {

	private static final String LOG_TAG = "PointerWriter";
	
	/** 指定目录名 */
	private static final String DIR_NAME = "analysis";

	private static final String DIR_UPLOAD_NAME = "upload";

	/** 指定文件后缀名 */
	public static final String FILE_FORMAT = ".json";

	/** 待压缩文件后缀名 */
	public static final String TO_BE_COMPRESSED_FORMAT = "upload" + FILE_FORMAT;

	public static final String FILE_NAME = "analysis";

	/** 文件名中间追加的字符串 */
	public static final String FILE_NAME_SUFFIX_DEFAULT = "pointer";

	public static final String UPLOAD_FILE_NAME_SUFFIX_DEFAULT = "upload";

	/** 指定可用容量为1M */
	private static final int AVAILABLE_CAPACITY_VOLUME = 1024 * 1024;

	/**
	 * The constructor always replaces size with the Builder's value, so a Builder without size()
	 * yields 0, not this default.
	 */
	private static final int FILE_MAX_LENGTH_DEFAULT = 256 * 1024;

	private String mFileNameSuffix = FILE_NAME_SUFFIX_DEFAULT;

	/** 分隔符 */
	public static final String DELIMITER = "\n";

	/**
	 * Byte length at which the active file is renamed into an upload file.
	 */
	private int size = FILE_MAX_LENGTH_DEFAULT;

	private OnFileFullListener mOnFileFullListener;

	private Gson mGson;
	
	public PointerWriter(Builder builder) {
		this.size = builder.size;
		this.mGson = new Gson();
	}

	/**
	 * Items are dropped silently when the params are null or PointManager.checkItem rejects them.
	 */
	public void enqueue(final ServiceParams mServiceParams, final Headers headers,final DataItemDTO dataItem) {

		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				if (mServiceParams == null) {
					return;
				}
				if (!PointManager.checkItem(dataItem)) {
					return;
				}
				// Serialization runs outside the lock, so only the file work is serialized between
				// threads.
				String data = mGson.toJson(dataItem);
				synchronized (PointerWriter.this) {
					saveFile(mServiceParams, headers, data);
				}
			}
		});

	}

	/**
	 * Synchronous counterpart of enqueue that skips checkItem; it uses the same monitor, so writes
	 * from both paths never overlap.
	 */
	public void execute(ServiceParams mServiceParams, Headers headers, String data) {
		synchronized (this) {
			saveFile(mServiceParams, headers, data);
		}
	}
	
	private void saveFile(ServiceParams mServiceParams, Headers headers, String data) {

		// Below this free-space floor the item is discarded, not kept for later.
		if (DeviceUtils.getSDAvailableSize() < AVAILABLE_CAPACITY_VOLUME) {
			L.e("磁盘容量不足，文件停止写入");
			return;
		}

		String fileName;
		FileOutputStream fos = null;
		String cacheDir = getCacheDir();
		File dir = new File(cacheDir);
		// 如果目录不存在，创建
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Example: clientId "c42" gives "c42_pointer.json"; a null or empty clientId gives
		// "analysis_pointer.json".
		String id = "analysis";
		if (mServiceParams != null) {
			ClientDTO clientDTO = mServiceParams.getClientDTO();
			if (clientDTO != null &&  !TextUtils.isEmpty(clientDTO.getClientId())){
				id = clientDTO.getClientId();
			}
		}
		fileName = id + "_" + mFileNameSuffix + FILE_FORMAT;

		// The length check below runs before appending, so a file can pass size by one record.
		// With a 256 KiB limit, a 255 KiB file plus a 2 KiB record becomes 257 KiB and is rolled
		// over on the next call.
		File file = new File(dir, fileName);

		// 检查文件是否存在
		checkIfExist(file);


		/*
		 * 1.如果文件长度超过规定长度，将文件重命名并通知监听者 2.重新创建文件用于写入
		 */
		if (file.length() >= size) {

			// Name pattern "yyyyMMdd_HHmmss_upload.json" ends in TO_BE_COMPRESSED_FORMAT, which is
			// the suffix the upload service scans for. If that name is taken, a counter is inserted
			// before "_upload.json".
			final String stamp = DateUtils.getCurDateStr("yyyyMMdd_HHmmss");
			String uploadFileName = stamp + "_"
					+ UPLOAD_FILE_NAME_SUFFIX_DEFAULT + PointerWriter.FILE_FORMAT;
			File uploadFile = new File(dir, uploadFileName);
			// The counter starts at 1 and advances until an unused name is found, e.g.
			// "_1_upload.json", then "_2_upload.json" within the same second.
			for (int i = 1; uploadFile.exists(); i++) {
				uploadFileName = stamp + "_" + i + "_" + UPLOAD_FILE_NAME_SUFFIX_DEFAULT + PointerWriter.FILE_FORMAT;
				uploadFile = new File(dir, uploadFileName);
			}
			file.renameTo(uploadFile);
			if (mOnFileFullListener != null) {
				// The listener gets the renamed target File and the headers passed with this item,
				// not the ones inside mServiceParams.
				mOnFileFullListener.onFull(mServiceParams, uploadFile, headers);
			}
		}

		// After a rollover the original name no longer exists, so it is created again, empty,
		// before appending.
		checkIfExist(file);

		try {
			// The appended record is whatever DataHelper.getMsgBody builds from data; getBytes
			// uses the platform default charset.
			String msgBody = DataHelper.getMsgBody(data);
			fos = new FileOutputStream(file, true);
			fos.write(msgBody.getBytes());
		} catch (Exception e) {
			L.i("PointerWriter埋点数据写入埋点文件异常：" + e.toString());
		} finally {
			closeFOS(fos);
		}

	}

	/**
	 * Uses Downloads/analysis on external storage when SDCardUtils reports it enabled, else the
	 * app's internal files dir plus "analysis".
	 */
	public static String getCacheDir() {
		String cacheDir = SDCardUtils.isSDCardEnable() ? SDCardUtils.getSDCardPath() + File.separator
				+ Environment.DIRECTORY_DOWNLOADS + File.separator + DIR_NAME
				: PointerApplication.getContext().getFilesDir() + File.separator + DIR_NAME;
		return cacheDir;
	}

	/**
	 * Same root as getCacheDir plus an "upload" subfolder, returned with a trailing separator so
	 * callers can append a file name directly.
	 */
	public static String getUploadCacheDir(){
		String cacheDir = SDCardUtils.isSDCardEnable() ? SDCardUtils.getSDCardPath() + File.separator
				+ Environment.DIRECTORY_DOWNLOADS + File.separator + DIR_NAME + File.separator + DIR_UPLOAD_NAME + File.separator:
				PointerApplication.getContext().getFilesDir() + File.separator + DIR_NAME + File.separator + DIR_UPLOAD_NAME + File.separator;
		return cacheDir;
	}

	/**
	 * A creation failure is only logged; the later append opens the path itself.
	 */
	private void checkIfExist(File file) {
		// 检查文件是否存在
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				L.i("PointerWriter创建埋点文件异常：" + e.toString());
			}
		}
	}

	private void closeFOS(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				L.e(e, LOG_TAG);
			}
		}
	}

	public void setOnFileFullListener(OnFileFullListener onFileFullListener) {
		mOnFileFullListener = onFileFullListener;
	}

	public interface OnFileFullListener {

		void onFull(ServiceParams mServiceParams, File file, Headers headers);

	}

	/**
	 * size is the only setting that reaches the writer.
	 */
	public static class Builder {
		private int size;

		Builder baseUrl(String baseUrl) {
			return this;
		}

		public Builder size(int size) {
			this.size = size;
			return this;
		}

		public PointerWriter build() {
			return new PointerWriter(this);
		}

	}

}
