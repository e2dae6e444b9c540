/*
 * Calls the application's default uncaught-exception handler directly with an exception. It then
 * scans the crash directory for a file named Crash_ whose text holds both the exception line and
 * the package line.
 */
package com.torberel.sc.avacar.log.file;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.logging.AppLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
public class CrashLogTest {

    @Test
    public void anUncaughtExceptionIsWrittenToACrashFile() throws Exception {
        // External storage is set to mounted before the handler runs, so the handler sees mounted
        // storage when it writes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the application installs the handler; the runtime hands it what no one caught
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("trip list out of step"));
        boolean written = false;
        for (File crash : new File(AppLogger.crashDir).listFiles()) {
            String text = new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8);
            // written is ORed over every file, so one matching file passes even when older crash
            // files share the directory.
            written |= crash.getName().startsWith("Crash_") && text.contains("IllegalStateException: trip list out of step")
                    && text.contains("APP--PACK=com.torberel.sc.avacar");
        }
        assertTrue(written);
    }
}
