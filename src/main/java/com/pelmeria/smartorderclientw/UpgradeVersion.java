/*
 * Downloads an APK from the given URL to posimage/upgrade.apk on external storage, then opens the
 * system package installer on it. The call blocks on the network with 10 s connect and 30 s read
 * timeouts, so it belongs off the main thread. A non-200 reply or any exception is only logged,
 * and no installer is shown.
 */
package com.pelmeria.smartorderclientw;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的APK, 再打开系统的安装程序
 */
public class UpgradeVersion {
    private static final String TAG = "UpgradeVersion";
    private static final String APK_PATH = Environment.getExternalStorageDirectory() + "/posimage/";

    public void installAPK(Context appContext, String apk_url) {
        try {
            File dir = new File(APK_PATH);
            dir.mkdirs();
            // The same file name is used each time, so an earlier download is overwritten.
            File apk = new File(dir, "upgrade.apk");
            HttpURLConnection conn = (HttpURLConnection) new URL(apk_url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != 200) {
                Log.i(TAG, "download apk failed:" + conn.getResponseCode());
                return;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            Log.i(TAG, "apk downloaded:" + apk.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // the apk lies on the shared storage, which the installer reads by its file path
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // NEW_TASK is required because the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            appContext.startActivity(intent);
        } catch (Exception e) {
            Log.i(TAG, "upgrade failed:" + e);
        }
    }
}
