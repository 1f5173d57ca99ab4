/*
 * Checks that the default uncaught-exception handler is a CrashHandler, and that a thread dying
 * from an uncaught exception leaves exactly one report under posimage/crash on external storage,
 * naming the thread and the exception.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelmeria.util.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void anUncaughtExceptionLeavesAReportInPosimageCrash() throws Exception {
        // GlobalParam.onCreate, run when the app starts, installed the handler
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The thread's name, worker-1, must show up in the report as "Thread:worker-1".
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom in the kitchen");
        }, "worker-1");
        t.start();
        // The default handler runs in the dying thread, so once join returns the report is
        // written.
        t.join();

        File[] reports = new File(Environment.getExternalStorageDirectory(), "posimage/crash").listFiles();
        // listFiles returns null when the directory does not exist, and then this line throws
        // instead of failing the assertion.
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("Thread:worker-1"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom in the kitchen"));
    }
}
