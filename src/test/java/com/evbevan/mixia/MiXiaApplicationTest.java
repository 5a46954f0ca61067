/*
 * Checks the crash handling that MiXiaApplication.onCreate installs. A test handler is made the
 * JVM default first, the application is created, and then a thread dies with a nested exception.
 * The test expects the same throwable to reach the earlier handler, and one report in crash_logs
 * that gives the message, each cause and its stack.
 */
package com.evbevan.mixia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiXiaApplicationTest {

    @Test
    public void uncaughtExceptionLeavesCrashLogAndReachesPreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> seen = new AtomicReference<>();
        try {
            // Installed before onCreate so the application's handler finds it as the previous one
            // to pass crashes on to.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.set(e));
            MiXiaApplication app = (MiXiaApplication) RuntimeEnvironment.getApplication();
            app.onCreate();

            RuntimeException crash = new RuntimeException("boom", new IllegalStateException("inner"));
            Thread thread = new Thread(() -> { throw crash; });
            thread.start();
            // join returns only after the dying thread has run the default handler, so the log and
            // the captured throwable are in place.
            thread.join();

            assertSame(crash, seen.get());
            File[] logs = new File(app.getExternalFilesDir(null), "crash_logs").listFiles();
            assertEquals(1, logs.length);
            String report = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
            assertTrue(report.contains("Message: boom"));
            assertTrue(report.contains("=== Cause 1 ===\nType: java.lang.IllegalStateException"));
            assertTrue(report.contains("Message: inner\njava.lang.IllegalStateException: inner\n\tat "));
        } finally {
            // The default handler is JVM-wide, so it is restored here to keep later tests from
            // running with this one.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
