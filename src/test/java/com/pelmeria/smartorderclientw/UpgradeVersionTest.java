/*
 * Serves fixed bytes as an APK from a JDK HttpServer on a free loopback port, offers version 9.9
 * through upgradeApp and presses the dialog's yes button. The first case waits for the started
 * activity and checks that it is an ACTION_VIEW of the APK MIME type with FLAG_ACTIVITY_NEW_TASK,
 * pointing at a file that holds exactly the served bytes. The second case requests a path the
 * server lacks, waits for the "download apk failed:404" log and checks that no activity was
 * started.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.pelmeria.smartorderclient.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Job 28: the upgrade dialog's confirm downloads the new APK and starts the installer on it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeVersionTest extends AppTest {

    /**
     * Only compared byte for byte with the downloaded file, so it need not be a working package.
     */
    private static final byte[] APK = "PK\3\4 not a real apk".getBytes();

    private static HttpServer apkServer() throws Exception {
        // Port 0 lets the system choose a free port, read back with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /app.apk has a handler, so /missing.apk gets the server's 404, which the
        // failed-download case waits for.
        server.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, APK.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(APK);
            }
        });
        server.start();
        return server;
    }

    /** Offers version 9.9 from url (as check_auth does through handler message 54) and confirms. */
    private MainActivity confirmUpgrade(String url) {
        behindPurchaseCheck();
        MainActivity main = startApp();
        // Drains the activities started during start-up, so later getNextStartedActivity calls can
        // see only the installer or nothing.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        main.upgradeApp("9.9", url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The click returns before the download finishes, so the callers must wait for its
        // outcome.
        dialog.findViewById(R.id.yesbtn2).performClick();
        return main;
    }

    @Test
    public void confirmingDownloadsTheApkAndStartsTheInstallerOnIt() throws Exception {
        HttpServer server = apkServer();
        try {
            confirmUpgrade("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            // A one-element array lets the lambda hand the intent out.
            Intent[] installer = new Intent[1];
            waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            assertTrue((installer[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // The intent's data path is the local file the app saved.
            File apk = new File(installer[0].getData().getPath());
            assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aFailedDownloadStartsNoInstaller() throws Exception {
        HttpServer server = apkServer();
        try {
            confirmUpgrade("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.apk");
            waitFor(() -> ShadowLog.getLogsForTag("UpgradeVersion").stream().anyMatch(l -> l.msg.equals("download apk failed:404")));
            // Null here shows nothing was started after the drain in confirmUpgrade.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }
}
