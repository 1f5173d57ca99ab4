/*
 * Writes log and crash files under external storage. Starting the app must upload
 * posimage/log/log.zip to `cloud` and then delete it. delLog must remove log.txt, log.zip and the
 * whole crash directory.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest extends CloudAppTest {

    /**
     * Creates the parent directories and overwrites any existing file, so each test starts from
     * known contents.
     */
    private static File file(String path, String text) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void startUploadsTheLogZipAndDeletesIt() throws Exception {
        File zip = file("posimage/log/log.zip", "PK zipped log");
        behindPurchaseCheck();
        startApp();
        // The zip is gone once the upload is done, and the last upload must hold its exact bytes.
        waitFor(() -> !zip.exists());
        assertArrayEquals("PK zipped log".getBytes(StandardCharsets.UTF_8), cloud.uploads().get(cloud.uploads().size() - 1));
    }

    @Test
    public void delLogRemovesTheLogsAndCrashReports() throws Exception {
        File txt = file("posimage/log/log.txt", "log");
        File zip = file("posimage/log/log.zip", "zip");
        File crash = file("posimage/crash/crash-1.log", "crash");
        app.delLog();
        assertFalse(txt.exists());
        assertFalse(zip.exists());
        // The crash directory itself must be gone, not only its files.
        assertFalse(crash.getParentFile().exists());
    }
}
