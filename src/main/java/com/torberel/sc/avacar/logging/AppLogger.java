/*
 * Writes timestamped lines to log files in a folder on external storage named after the app's name
 * resource, and deletes old files from that folder. createDirs builds the folder tree and starts a
 * background cleaner. openLogFile then opens one append stream on today's file, and writeLog
 * reuses that stream for every later line, so writeLog writes nothing until openLogFile has
 * succeeded. writeObdLog instead queues each line to a background task that opens, appends to and
 * closes a file in the OBD folder, and also echoes the line to Logger.
 */
package com.torberel.sc.avacar.logging;

import android.os.AsyncTask;
import android.os.Environment;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.connectivity.helper.DateFormatters;
import com.torberel.sc.avacar.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogger {

    /**
     * Computed once when the class initialises, so MyApplication.instance must already be set
     * before any member of AppLogger is first touched; otherwise class initialisation fails.
     */
    public static final String APP_NAME = MyApplication.instance.getResources().getString(R.string.app_name);

    public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_NAME;
    /**
     * logDir ends with a separator, so callers can append a bare file name to it. The Crash and
     * OBD folders below sit inside it, which puts them under the cleaner's recursive walk.
     */
    public static final String logDir = appDir + File.separator + "Logs" + File.separator;
    public static final String crashDir = logDir + File.separator + "Crash" + File.separator;
    public static final String obdDir = logDir + File.separator + "OBD" + File.separator;

    /**
     * Shared by every writeLog call. It is null until openLogFile succeeds, and stays null if
     * opening fails; writeLog then drops lines without an error.
     */
    private static FileOutputStream logStream;
    /**
     * Gates both write paths. When it is false, writeFile also skips the Logger echo.
     */
    private static boolean enabled = true;

    // seven days
    private static final long MAX_KEEP_TIME = 604800000L;

    /**
     * Creates the app, Logs, Crash and OBD folders where they are missing, ignoring each mkdir
     * result, then starts pruning on its own thread so the caller is not blocked by file listing
     * and deletion.
     */
    public static void createDirs() {

        File dir = new File(AppLogger.appDir);
        if (!dir.exists() && !dir.isDirectory()) {
            // mkdir creates only the last level, while the calls below use mkdirs, which also
            // create missing parents.
            dir.mkdir();
        }

        File logs = new File(AppLogger.logDir);
        if (!logs.exists() && !logs.isDirectory()) {
            logs.mkdirs();
        }

        File crash = new File(AppLogger.crashDir);
        if (!crash.exists() && !crash.isDirectory()) {
            crash.mkdirs();
        }

        File obd = new File(AppLogger.obdDir);
        if (!obd.exists()) {
            obd.mkdirs();
        }

        // Started after the folders exist. Each call to createDirs starts one more cleaner thread.
        new LogCleaner().start();

    }

    /**
     * The file name comes from the local calendar date as "yyyy-MM-dd" plus "-avacar.log", so
     * every call on the same day targets the same file.
     */
    public static void openLogFile() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(System.currentTimeMillis()));

        File log = new File(logDir + date + "-avacar.log");

        if (!log.exists()) {
            try {
                log.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Append mode keeps the lines already written that day when the file is reopened.
            logStream = new FileOutputStream(log, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void writeLog(String tag, String message) {
        if (enabled && logStream != null) {
            // A new SimpleDateFormat is built on each call because that class is not thread-safe.
            // Timestamps carry milliseconds, and bytes use the platform default charset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String dateTime = sdf.format(new Date(System.currentTimeMillis()));
            try {
                logStream.write((dateTime + " " + tag + " " + message + "\n").getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeObdLog(String tag, String message) {
        // AsyncTask.execute(Runnable) runs on AsyncTask's default serial executor, so OBD lines
        // reach the file one at a time, in the order they were submitted.
        AsyncTask.execute(() -> {
            // How many lines share one OBD file depends on the pattern of
            // DateFormatters.isoDateFormat.
            String path = AppLogger.obdDir + DateFormatters.isoDateFormat.format(new Date(System.currentTimeMillis())) +  "_OBD.log";
            File f = new File(path);
            AppLogger.writeFile(f, tag, message);
        });
    }

    /**
     * Opens and closes a stream for every line, so no handle is held between calls. Timestamps
     * have second precision, unlike writeLog's milliseconds.
     */
    private static void writeFile(File f, String tag, String message) {
        if (enabled) {
            Logger.log(tag, message);
            // A createNewFile failure is only printed. The FileOutputStream below still creates
            // the file if its folder exists.
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (fos != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateTime = sdf.format(new Date(System.currentTimeMillis()));
                try {
                    fos.write((dateTime + " " + tag + " " + message + "\n").getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Walks logDir and its subfolders, deleting plain files last modified seven or more days ago;
     * folders themselves are never removed.
     */
    private static class LogCleaner extends Thread {
        @Override
        public void run() {
            try {
                File path = new File(AppLogger.logDir);
                if (path.exists() || path.isDirectory()) {
                    cleanOldFiles(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void cleanOldFiles(File path) {
            try {
                long currentTime = System.currentTimeMillis();
                File[] files = path.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f.isDirectory()) {
                        cleanOldFiles(f);
                    } else  {
                        // Example: a file 8 days old gives 8 × 86,400,000 = 691,200,000 ms, which
                        // is not below 604,800,000, so it is deleted. A file exactly seven days
                        // old is also deleted, because the test is strict.
                        if (currentTime - f.lastModified() < MAX_KEEP_TIME) {
                            Logger.log("DEL_FILE", "time < MAX_KEEP_TIME file: " + f.getName());
                            continue;
                        } else {
                            f.delete();
                            Logger.log("DEL_FILE", "time > MAX_KEEP_TIME file: " + f.getName());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
