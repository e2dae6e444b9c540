/*
 * Holds the package MIME type and a receiver that opens the installer for a finished
 * DownloadManager download.
 */
package com.example.updatalibrary.http;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Downloads of the new app version made through the system DownloadManager.
 */
public class DownloadHelper {

    public static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * When a download finishes, opens the package installer on the downloaded file.
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                return;
            }
            // -1 marks a missing id. getUriForDownloadedFile returns null for a download that did
            // not succeed, and both cases return without action.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri file = (id == -1 || manager == null) ? null : manager.getUriForDownloadedFile(id);
            if (file == null) {
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(file, APK_MIME);
            // NEW_TASK is needed to start an activity from a receiver's context. The read grant
            // lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(install);
            } catch (ActivityNotFoundException ignored) {
                // no installer on this device
            }
        }
    }
}
