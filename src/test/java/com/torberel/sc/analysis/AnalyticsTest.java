package com.torberel.sc.analysis;

import static com.torberel.sc.avacar.AppFlows.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Environment;

import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.ui.prefs.ConfigStore;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowStatFs;

/** Tracked events are batched in a file that the upload job sends once it is full. */
@RunWith(AppTestRunner.class)
@Config(shadows = AnalyticsTest.JobQueue.class)
public class AnalyticsTest {

    @Test
    public void aFullBatchIsSentByTheUploadJobAndKeptWhileTheServerCantBeReached() throws Exception {
        BackendStandIn backend = AppFlows.startBackend();
        // a phone with free storage that the app may write to, where events are batched in a file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        JobQueue.work.clear();
        EventTracker tracker = EventTracker.getInstance();
        tracker.loadSecretKey(); // as the main screen does; the key goes with every upload
        await(() -> !ConfigStore.getString2("key_secre_key").isEmpty() && !JobQueue.work.isEmpty());
        int queued = JobQueue.work.size();
        for (int i = 0; i < 12; i++) {
            tracker.trackEventWithExtras("9", 1, "home_0" + i, Collections.singletonMap("tab", "home"));
        }
        // one event every three seconds goes to the batch file, which is handed to the job at 5 KB
        await(() -> JobQueue.work.size() > queued && batches().length > 0, 120000);
        Intent work = JobQueue.work.get(JobQueue.work.size() - 1).getIntent();
        File batch = batches()[0];
        String sent = new String(Files.readAllBytes(batch.toPath()), StandardCharsets.UTF_8);

        backend.stop();
        Robolectric.buildService(UploadJobIntentService.class).create().get().onHandleWork(work);
        assertTrue(batch.exists());

        backend.start(URI.create(System.getProperty(ApiUrls.BASE_URL_PROPERTY)).getPort());
        try {
            Robolectric.buildService(UploadJobIntentService.class).create().get().onHandleWork(work);
            assertFalse(batch.exists());
            assertTrue(backend.log().contains("analytics: " + sent));
        } finally {
            backend.stop();
        }
    }

    private static File[] batches() {
        File[] files = new File(PointerWriter.getCacheDir()).listFiles((dir, name) -> name.endsWith(PointerWriter.TO_BE_COMPRESSED_FORMAT));
        return files == null ? new File[0] : files;
    }

    /** The system's job scheduler, which keeps the work handed to a job for the service that runs it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> work = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            return super.enqueue(job, item);
        }
    }
}
