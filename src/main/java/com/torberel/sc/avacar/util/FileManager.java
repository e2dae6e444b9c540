/*
 * Fixes a set of storage paths when the class loads, deletes files and folders recursively, and
 * uploads one file as a multipart POST on a background thread. The static block picks a storage
 * root and derives the app folder paths from it. deleteFile walks a tree children-first.
 * uploadFile sends session headers from SessionStore and reports the outcome through
 * UploadCallback on the main thread.
 */
package com.torberel.sc.avacar.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torberel.sc.avacar.MyApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class FileManager {
    private static String hgreadDir;
    private static String dbDir;
    private static String noMediaPath;
    private static String imageDir;
    private static String cameraDir;
    private static String cacheDir;
    private static String logDir;
    private static String apkDir;
    private static String downloadDir;
    private static String tempDir;
    private static String updateApkName;

    /**
     * Public, and set by the static block before any method runs. Every other path here is built
     * from it.
     */
    public static String storageRoot;

    // 静态代码块会在类加载时执行一次。
    static {
        // 判断是否有sd卡，如果有获取sd卡的目录作为跟目录，使用app的cache目录作为跟目录
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            // 判断有sd卡的情况下是0还是1的分区
            File sdcard = Environment.getExternalStorageDirectory();
            String absolutePath = sdcard.getAbsolutePath();
            // When the external path ends in 0, the same path ending in 1 is preferred if it is a
            // readable, writable directory. For example, a root ending /emulated/0 becomes one
            // ending /emulated/1. Any other ending keeps the path as it is.
            if(absolutePath.endsWith("0")){
                String dirOne = absolutePath.substring(0, absolutePath.length()-1)+"1";
                File sdCardDir = new File(dirOne);
                if(sdCardDir.exists() && (sdCardDir.isDirectory() & sdCardDir.canRead() & sdCardDir.canWrite())){
                    storageRoot = dirOne;
                }else {
                    storageRoot = absolutePath;
                }
            }else {
                storageRoot = absolutePath;
            }
        }else {
            // Without mounted external storage, the app's private cache directory becomes the
            // root, and all derived folders sit under it.
            storageRoot = MyApplication.getAppContext().getCacheDir().getAbsolutePath();
        }
        // These strings are paths only; nothing here creates the folders.
        hgreadDir = storageRoot + "/hgread";                          //hgread文件夹
        dbDir = hgreadDir + "/db";                                      //数据库位置
        noMediaPath = hgreadDir + "/.nomedia";                          //.nomedia文件位置
        imageDir = hgreadDir + "/image";
        cameraDir = storageRoot + "/DCIM/Camera";                          //系统相册目录
        cacheDir = hgreadDir + "/cache";                                //App缓存目录
        logDir = hgreadDir + "/log";
        apkDir = hgreadDir + "/apk";
        downloadDir = hgreadDir + "/download";
        tempDir = hgreadDir + "/temp";                                //临时文件
        updateApkName = "hgread_update.apk";                            //下载的apk名称
    }

    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }

        boolean result;

        // A missing file counts as success, so calling this twice on the same path returns true
        // both times.
        if (!file.exists()) {//如果文件不存在,说明已经成功删除,或者本来就未创建.
            result = true;
        } else {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {

                    // Children are removed first because File.delete only removes empty
                    // directories. Their results are ignored, so the return value reports only
                    // whether the top-level entry went away.
                    for (File childFile : children) {
                        deleteFile(childFile);
                    }
                }
                result = file.delete();
            } else {//删除文件
                result = file.delete();
            }
        }
        return result;
    }

    public interface UploadCallback {
        void onSuccess(String response);
        void onFailure(String errorMsg);
    }

    public static void uploadFile(final File file, final String url, final UploadCallback callback) {
        // All network work runs on a new thread, so this method returns at once and the callback
        // is the only way to learn the outcome.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A random UUID serves as the multipart boundary, which must not occur inside the
                // file bytes. The same value, followed by --, marks the end of the body.
                String BOUNDARY = UUID.randomUUID().toString(); // 边界标识

                try {
                    URL realUrl = new URL(url);

                    HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

                    conn.setReadTimeout(100000000);
                    conn.setConnectTimeout(100000000);

                    conn.setDoInput(true); // 允许输入流
                    conn.setDoOutput(true); // 允许输出流
                    conn.setUseCaches(false); // 不允许使用缓存

                    conn.setRequestMethod("POST"); // 请求方式
                    conn.setRequestProperty("Charset", "utf-8"); // 设置编码
                    conn.setRequestProperty("connection", "keep-alive");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                    //头字段
                    conn.setRequestProperty("deviceId", SessionStore.getDeviceId());
                    // Headers are read from SessionStore when the thread runs, not when uploadFile
                    // is called.
                    conn.setRequestProperty("Authorization", SessionStore.getToken());
                    conn.setRequestProperty("userId", SessionStore.getUserId());
                    conn.setRequestProperty("vin", SessionStore.getVin());

                    if (file != null) {
                        // Body layout: a boundary line, then part headers naming the field image
                        // and giving the file's own name. A blank line follows, then the raw file
                        // bytes, a CRLF and the closing boundary.
                        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                        StringBuilder sb = new StringBuilder();
                        sb.append("--").append(BOUNDARY).append("\r\n");
                        sb.append("Content-Disposition: form-data; name=\"image\"; filename=\"").append(file.getName()).append("\"").append("\r\n");
                        sb.append("Content-Type: application/octet-stream; charset=utf-8").append("\r\n\r\n");

                        byte[] data = sb.toString().getBytes();
                        dos.write(data);

                        InputStream is = new FileInputStream(file);
                        try {
                        int len = 0;
                        byte[] buffer = new byte[1024];

                        // Copies in 1 KB chunks. read may return fewer bytes than the buffer
                        // holds, so only len bytes are written each time.
                        while ((len = is.read(buffer)) != -1) {
                            dos.write(buffer, 0, len);
                        }

                        } finally {
                            is.close();
                        }
                        dos.write("\r\n".getBytes());

                        byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
                        dos.write(end_data);
                        dos.flush();

                        // getResponseCode sends the request and waits for the reply. Only 200
                        // counts as success, so other 2xx codes go to onFailure.
                        int res = conn.getResponseCode();
                        Log.e("uploadFile", "response code:" + res);

                        if (res == 200) {
                            InputStream input = conn.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                            String line;
                            StringBuilder response = new StringBuilder();
                            while ((line = reader.readLine()) != null) {
                                // readLine drops line breaks, so a multi-line response reaches
                                // onSuccess joined into one line.
                                response.append(line);
                            }
                            reader.close();

                            if (callback != null) {
                                // Callbacks are posted to the main looper so they can touch the
                                // UI. onSuccess receives the whole body text.
                                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(response.toString()));
                            }
                        } else {
                            if (callback != null) {
                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("upload failed"));
                            }
                        }
                        dos.close();
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("upload failed"));
                    }
                }
            }
        }.start();
    }

}
