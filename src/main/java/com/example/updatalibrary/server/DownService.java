/*
 * Downloads an APK in the background, saves it under
 * StorageConfig.externalStorageDir/<appName>/app/, and opens the system installer once the file is
 * complete. A caller binds to the service and calls startDownload on the returned DownloadBinder,
 * which stores the settings in service fields and starts a DownloadTask. The task's main-thread
 * callbacks update the shared fields progress and downloading and refresh one status-bar
 * notification. Its background step picks the HTTP or HTTPS path, each of which reports progress
 * and errors through EventBus. When the task finishes, the service calls stopSelf; onDestroy
 * cancels a task that is still running.
 */
package com.example.updatalibrary.server;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.util.Log;

import com.example.updatalibrary.Model.EBDownLoadStata;
import com.example.updatalibrary.Model.EBDownevent;
import com.example.updatalibrary.http.StorageConfig;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

/**
 * 下载更新包并在下载完成后安装的服务
 */
public class DownService extends Service {


    /**
     * Set to null in startDownload when showNotification is false, so every notify and cancel call
     * checks for null and the notification stays hidden for that run.
     */
    private NotificationManager notificationManager;//通知管理者
    private String downloadUrl;//下载地址
    private DownloadTask downloadTask;//下载线程对象
    /**
     * Byte count received so far, written only in executeDownload and onProgressUpdate; it stays
     * null until the first download starts.
     */
    private Integer progress;//下载进度
    /**
     * True from onPreExecute until onPostExecute or cancelDownload; startDownload ignores calls
     * while it is true, so only one task runs at a time.
     */
    private boolean downloading;//下载状态
    private boolean showNotification;// 是否显示通知
    private String appName = "DemoApp";// app名称
    private Application application;// application对象
    private String fileName;// 文件名称
    private int smallIcon;//状态栏小图标id
    /**
     * Content length from a 200 response, or -1 when the server sends none; it stays 0 until such
     * a response arrives.
     */
    private int totalSize = 0;//文件大小
    /**
     * Replaced at the start of each download path and returned from it, so it describes only the
     * latest attempt.
     */
    private DownloadResult result;//下载结果
    /**
     * Last percentage the copy loop computed; error events carry this value, so they report how
     * far the download got.
     */
    private int percent;//下载百分比

    /**
     * The same id creates the channel and builds each notification, so the two must match for
     * notifications to show on Android 8.0 and later.
     */
    private final String channelId = "cool_drive_updata";
    //供Activity调用参数，有下载进度，是否正在下载
    public class DownloadBinder extends Binder {


        public int getProgress() {
            // Checking totalSize first means progress is never unboxed while it may still be null;
            // for example, 2,500,000 of 10,000,000 bytes gives 25.
            return totalSize == 0? 0: (int )((float)progress/totalSize*100);
        }

        public boolean isDownloading() {
            return downloading;
        }

        public void startDownload(Application application, String url, boolean showNotification,String appName,int smallIcon) {
            // Calls made while a download is running are dropped, and their arguments are ignored.
            if (!downloading) {
                downloadUrl = url;
                DownService.this.showNotification = showNotification;
                DownService.this.appName=appName;
                DownService.this.smallIcon=smallIcon;
                DownService.this.application = application;
                int index = downloadUrl.lastIndexOf("/");
                downloadUrl.lastIndexOf(".");
                // The file name is the text after the last slash, so ".../files/app-v2.apk" gives
                // "app-v2.apk"; a URL without a slash yields the whole string.
                fileName = downloadUrl.substring(index + 1);// 获取新文件名

                // The manager is fetched and the channel created only when the field is null,
                // which is the first call or any call after a run with notifications off.
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    setupNotificationChannel(notificationManager,true);
                }
                // Discarding the manager here turns every later notification call into a no-op
                // until the next startDownload fetches it again.
                if (!DownService.this.showNotification) {
                    notificationManager = null;
                }
                executeDownload(downloadUrl);
            }
        }


    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind gets a new binder, but all binders share the one set of service fields.
        return new DownloadBinder();
    }

    // 对于Android O 之上应用状态栏通知的一些设置
    private void setupNotificationChannel(NotificationManager manager, boolean appForegroundApp) {
        // Channels exist only on API 26 and later. Low importance with sound and vibration off
        // keeps the frequent progress updates silent. Re-creating a channel with the same id only
        // updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "更新";
            String description = "这是" + appName + "版本更新下载进度的通知";
            NotificationChannel mChannel = null;
            int importance = NotificationManager.IMPORTANCE_LOW;
            mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(new long[] {0, 500, 500});
            manager.createNotificationChannel(mChannel);
        }
    }

    private void executeDownload(String downloadUrl) {
        // Progress is reset before the task starts, so getProgress does not report a previous run.
        progress = 0;
        downloadTask = new DownloadTask();
        // AsyncTask.execute must be called on the main thread, where onPreExecute then runs at
        // once.
        downloadTask.execute(downloadUrl);
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            // cancel(true) also interrupts the worker thread, so onCancelled runs instead of
            // onPostExecute.
            downloadTask.cancel(true);
        }

        if (notificationManager != null) {
            // cancelAll removes every notification this app has posted, not only the progress
            // notification with id 0.
            notificationManager.cancelAll();
        }
        downloading = false;
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops the background copy from writing into a service that is being
        // destroyed.
        cancelDownload();
        super.onDestroy();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);

    }

    private void showProgressNotification(Integer progress, boolean isInit) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId);
        int schedule=0;
        if (totalSize == 0) {
            schedule=0;
        } else {
            // For example, 3,000,000 of 12,000,000 bytes gives a bar at 25 out of 100.
            schedule=(int) (((float)progress/totalSize)*100);
        }
        builder.setProgress(100, schedule, false);
        builder.setContentInfo( schedule+ "%");
        builder.setPriority(  2);
        // The first notification uses all default effects (-1); later updates pass 0, so they
        // refresh without sound or light.
        if (isInit) {
            builder.setDefaults(-1);
        } else {
            builder.setDefaults(0);
        }
        // Until a content length is known, the text shows a fixed placeholder instead of formatted
        // sizes.
        builder.setContentText(totalSize == 0 ? "0M / --M" : Formatter.formatFileSize(getApplicationContext(), progress) + " / " + Formatter.formatFileSize(getApplicationContext(), totalSize));

        builder.setContentTitle(appName+"正在下载");
        builder.setContentIntent(PendingIntent.getBroadcast(this, 100, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setColor( Color.WHITE);
        builder.setSmallIcon(smallIcon);
        Notification n = builder.build();
        // The channel is registered again before each notify. The fixed id 0 makes each update
        // replace the previous one, and it is the id that onPostExecute and onCancelled cancel.
        if (notificationManager != null) {
            setupNotificationChannel(notificationManager,isInit);
            notificationManager.notify(0, n);
        }
    }

    /**
     * 自动安装apk
     */
    public static void installApk(Application application, String apkPath) {
        //创建代表需要安装的文件路径file
        File apkFile = new File(apkPath);
        // A missing file is silently ignored, and no installer is started.
        if (apkFile.exists()){
            //创建ACTION_VIEW的Intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //为intent添加一个Task栈，值为常量：FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data = null;
            //根据SDK版本和文件路径获取Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(application.getApplicationContext(),
                        application.getPackageName()+".fileprovider",
                        apkFile);
                //为Intent添加对文件的操作权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Before Android 7.0, a plain file Uri is accepted by the installer.
                data = Uri.fromFile(apkFile);
            }
            if (data!=null){
                //设置读数据的路径uri和类型type
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                //启动安装
                application.startActivity(intent);

            }
        }
    }

    public class DownloadTask extends AsyncTask<String, Integer, DownloadResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so callers see downloading as true as
            // soon as execute returns.
            downloading = true;
            showProgressNotification(0, true);
        }

        @Override
        protected DownloadResult doInBackground(String... params) {
            String downloadUrl = params[0];
            // Only a lowercase "https" prefix takes the HTTPS path; every other URL, including
            // "HTTPS…", goes through HttpURLConnection.
            if (downloadUrl.startsWith("https")){
                return downloadHttps(downloadUrl);
            }else{
                return downloadHttp(downloadUrl);
            }
        }
        /**
         * Clears the target folder, reuses a matching file or streams the body to disk, then posts
         * the outcome. This is the same sequence as downloadHttps, so changes must be made in
         * both.
         */
        private DownloadResult downloadHttp(String downloadUrl){
            result = new DownloadResult();
            InputStream is = null;

            FileOutputStream os = null;
            File file = new File(StorageConfig.externalStorageDir + "/"+appName+"/app/" + fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // The folder listing is taken before connecting, so it holds only files that existed
            // before this download.
            File[] files = file.getParentFile().listFiles();
            try {
                URL url = new URL(downloadUrl);
                Log.e("下载地址：",""+downloadUrl);
                // 打开连接
                // URLConnection对象
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Asking for identity encoding keeps the body uncompressed, so the content length
                // matches the bytes written to disk.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setConnectTimeout(600000);//10分钟
                conn.setReadTimeout(600000);//10分钟
                conn.connect();

                // Any status other than 200, including redirects, posts an error event and returns
                // a result with no file path.
                if (conn.getResponseCode() == 200) {
                    totalSize=conn.getContentLength();

                    boolean isHave = false;
                    long apkSize = 0;
                    // Every file in the folder other than the target is deleted. The target is
                    // kept only if its readable size equals the content length: with 8,000,000 on
                    // both sides it is reused; with 5,000,000 on disk it is deleted and downloaded
                    // again.
                    for (File f : files) {
                        if (f.isFile() && f.getAbsolutePath().equals(file.getAbsolutePath())) {
                            FileInputStream fis = new FileInputStream(file);
                            apkSize = fis.available();
                            if (totalSize == apkSize) {
                                isHave = true;
                            } else {
                                f.delete();
                            }
                            fis.close();
                        } else {
                            f.delete();
                        }
                    }

                    result.filePath = file.getAbsolutePath();

                    // A reused file skips the network body entirely: progress is set to full, a
                    // 100 event is posted and the installer opens at once.
                    if (isHave) {//已有安装包,发送安装事件
                        progress= totalSize;
                        percent=100;
                        publishProgress(totalSize);
                        if (application!=null) {
                            EventBus.getDefault().post(new EBDownLoadStata(percent,result.filePath));
                            installApk(application, result.filePath);
                        }
                        return result;
                    }

                    // 获取InputStream
                    is = conn.getInputStream();
                    // Opening the stream truncates any file left at this path.
                    os = new FileOutputStream(file);
                    // 缓存
                    byte buf[] = new byte[1024*4];
                    // 写入到文件
                    int tempSize = 0;
                    long lastTime = System.currentTimeMillis();
                    publishProgress(0);
                    do {
                        int numread = is.read(buf);
                        if (numread == -1) {
                            break;
                        }
                        os.write(buf, 0, numread);
                        tempSize += numread;
                        long nowTime = System.currentTimeMillis();
                        // Updates are sent at most once a second; for example, 4,000,000 of
                        // 10,000,000 bytes gives percent 40.
                        if (nowTime - lastTime >= 1000) {// 1s以上更新一次进度
                            if (totalSize <= 0) {
                                percent = 0;
                            } else {
                               percent = (int) ((float) tempSize / totalSize * 100);
                            }
                            // A full-size count is left to the publish after the loop, so the
                            // final value is not sent twice.
                            if (tempSize != totalSize) {
                                publishProgress(tempSize);// 下载完成的进度在循环结束后发布
                            }
                            // Only events below 100 go out here; the 100 event is posted after the
                            // completion check below.
                            if (percent<100) {
                                EventBus.getDefault().post(new EBDownLoadStata(percent, file.getAbsolutePath()));
                            }
                            lastTime = nowTime;
                        }
                    } while (true);
                    publishProgress(totalSize);

                    result.filePath = file.getPath();
                    // Without a content length (-1) the end of the stream is the end of the file
                    if (totalSize < 0 || tempSize == totalSize) {// 下载完成
                        if (application!=null) {
                             EventBus.getDefault().post(new EBDownLoadStata(100,file.getAbsolutePath()));
                            installApk(application, result.filePath);
                        }
                    }
                } else {
                    result.errorMessage = "服务器繁忙,请稍候再试.";
                    EventBus.getDefault().post(new EBDownevent(percent, result.errorMessage,true,false));
                }

            } catch (Exception e) {
                Log.e("下载","失败"+e.toString());
                // Exceptions are mapped to user-facing messages: a DNS or connect failure means a
                // network problem, a timeout has its own message, and anything else is a generic
                // failure.
                if (e instanceof UnknownHostException || e instanceof ConnectException) {
                    result.errorMessage = "连接服务器失败，请检查当前网络";
                } else if (e instanceof SocketTimeoutException) {
                    result.errorMessage = "连接服务器超时";
                } else {
                    result.errorMessage = "下载失败";
                }
                progress=0;
                // Error events carry the last percent, so the listener knows how far the download
                // got before failing.
                EventBus.getDefault().post(new EBDownevent(percent, result.errorMessage,true,false));
            }finally {
                // Each stream is closed in its own try block, so a failure closing the output does
                // not stop the input from being closed.
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        /**
         * Follows downloadHttp step for step, differing only in the HttpsURLConnection type.
         */
        private DownloadResult downloadHttps(String downloadUrl){
            result = new DownloadResult();
            InputStream is = null;

            FileOutputStream os = null;
            File file = new File(StorageConfig.externalStorageDir + "/"+appName+"/app/" + fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            File[] files = file.getParentFile().listFiles();
            try {
                URL url = new URL(downloadUrl);
                Log.e("下载地址：",""+downloadUrl);
                // 打开连接
                // URLConnection对象
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setConnectTimeout(600000);//10分钟
                conn.setReadTimeout(600000);//10分钟
                conn.connect();

                if (conn.getResponseCode() == 200) {
                    // A missing length (-1) disables both the reuse check and the percent
                    // calculation, and it is why the completion check below accepts a negative
                    // size.
                    totalSize=conn.getContentLength();

                    boolean isHave = false;
                    long apkSize = 0;
                    // Same folder cleanup as the HTTP path: only a target file whose size matches
                    // the content length survives.
                    for (File f : files) {
                        if (f.isFile() && f.getAbsolutePath().equals(file.getAbsolutePath())) {
                            FileInputStream fis = new FileInputStream(file);
                            apkSize = fis.available();
                            if (totalSize == apkSize) {
                                isHave = true;
                            } else {
                                f.delete();
                            }
                            fis.close();
                        } else {
                            f.delete();
                        }
                    }

                    result.filePath = file.getAbsolutePath();

                    if (isHave) {//已有安装包,发送安装事件
                        progress= totalSize;
                        percent=100;
                        publishProgress(totalSize);
                        if (application!=null) {
                            EventBus.getDefault().post(new EBDownLoadStata(percent,result.filePath));
                            installApk(application, result.filePath);
                        }
                        return result;
                    }

                    // 获取InputStream
                    is = conn.getInputStream();
                    os = new FileOutputStream(file);
                    // 缓存
                    byte buf[] = new byte[1024*4];
                    // 写入到文件
                    int tempSize = 0;
                    long lastTime = System.currentTimeMillis();
                    publishProgress(0);
                    do {
                        int numread = is.read(buf);
                        if (numread == -1) {
                            break;
                        }
                        os.write(buf, 0, numread);
                        tempSize += numread;
                        long nowTime = System.currentTimeMillis();
                        if (nowTime - lastTime >= 1000) {// 1s以上更新一次进度
                            if (totalSize <= 0) {
                                percent = 0;
                            } else {
                                percent = (int) ((float) tempSize / totalSize * 100);
                            }
                            if (tempSize != totalSize) {
                                publishProgress(tempSize);// 下载完成的进度在循环结束后发布
                            }
                            if (percent<100) {
                                EventBus.getDefault().post(new EBDownLoadStata(percent, file.getAbsolutePath()));
                            }
                            lastTime = nowTime;
                        }
                    } while (true);
                    // The final publish moves the notification and getProgress to the full size
                    // even when the last chunk came within the one-second throttle window.
                    publishProgress(totalSize);

                    result.filePath = file.getPath();
                    // Without a content length (-1) the end of the stream is the end of the file
                    if (totalSize < 0 || tempSize == totalSize) {// 下载完成
                        if (application!=null) {
                            EventBus.getDefault().post(new EBDownLoadStata(100,file.getAbsolutePath()));
                            installApk(application, result.filePath);
                        }
                    }
                } else {
                    result.errorMessage = "服务器繁忙,请稍候再试.";
                    EventBus.getDefault().post(new EBDownevent(percent, result.errorMessage,true,false));
                }

            } catch (Exception e) {
                Log.e("下载","失败"+e.toString());
                if (e instanceof UnknownHostException || e instanceof ConnectException) {
                    result.errorMessage = "连接服务器失败，请检查当前网络";
                } else if (e instanceof SocketTimeoutException) {
                    result.errorMessage = "连接服务器超时";
                } else {
                    result.errorMessage = "下载失败";
                }
                progress=0;

                // As on the HTTP path, progress is reset to 0 before the error event is posted.
                EventBus.getDefault().post(new EBDownevent(percent, result.errorMessage,true,false));
            }finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread and stores the latest byte count, which the binder's
            // getProgress reads.
            progress = values[0];
            showProgressNotification(values[0], false);

        }

        @Override
        protected void onPostExecute(DownloadResult downloadResult) {
            super.onPostExecute(downloadResult);
            // Runs after both success and error, since each download path returns a result either
            // way. It clears the flag so a new startDownload is accepted.
            downloading = false;
            if (notificationManager != null) {
                notificationManager.cancel(0);
            }
            // A service that clients are still bound to is not destroyed by stopSelf until they
            // unbind.
            stopSelf();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The flag is not cleared here; cancelDownload, which triggers this callback, clears
            // it.
            if (notificationManager != null) {
                notificationManager.cancel(0);
            }
        }
    }
    /**
     * filePath is set once a 200 response arrives, and errorMessage only on failure; either may
     * stay null.
     */
    public static class DownloadResult {
        public String filePath;
        public String errorMessage;
    }
}
