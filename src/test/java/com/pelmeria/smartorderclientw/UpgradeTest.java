/*
 * Checks through Robolectric when MainActivity.upgradeApp offers an upgrade, reading the dialog it
 * shows with ShadowDialog. An offer equal to the installed version shows no dialog, while 9.9
 * shows one. Pressing its no button dismisses that dialog and stores 9.9 under the "version"
 * setting. A freshly built activity must then skip 9.9 but still offer 9.10.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 28: an offered version other than the installed one asks to upgrade; no remembers it (yes: UpgradeVersionTest). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends AppTest {

    private static final String APK_URL = "http://127.0.0.1/app.apk";

    @Test
    public void upgradeOfferedOnceDeclinedOrDownloaded() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        // Clears dialogs left by start-up, so a null latest dialog below means upgradeApp showed
        // none.
        ShadowDialog.reset();
        main.upgradeApp(app.getAppversion(), APK_URL);
        assertNull(ShadowDialog.getLatestDialog());

        main.upgradeApp("9.9", APK_URL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.nobtn2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("9.9", DataUtil.getSettingStringValueByKey(app, "version"));

        // the next start does not offer the declined version again, only a newer one
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("action", 0)).setup().get();
        // Reset again so any dialog from the new activity's setup cannot pass for an upgrade
        // offer.
        ShadowDialog.reset();
        main.upgradeApp("9.9", APK_URL);
        assertNull(ShadowDialog.getLatestDialog());
        // 9.10 must be offered after 9.9 was declined, so reading versions as decimals (9.10 below
        // 9.9) would fail here.
        main.upgradeApp("9.10", APK_URL);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
