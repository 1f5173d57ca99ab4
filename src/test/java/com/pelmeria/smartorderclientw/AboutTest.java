/*
 * Drives the about screens from a synced, started app: the about button must show the about menu
 * and the system page, and the restaurant page is then checked with no restaurant picture on
 * storage and again after one is copied there, by reading the width of the bitmap in res_img. The
 * back button must finally return to the dish menu tab.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.pelmeria.smartorderclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Jobs 21 and 22: about the restaurant and about the system. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTest {

    private static Bitmap picture(MainActivity main) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.res_img)).getDrawable()).getBitmap();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Runs the main looper's pending work so fragment changes from the click finish before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutTheSystemThenTheRestaurant() throws Exception {
        behindPurchaseCheck();
        MainActivity main = startApp();
        click(main, R.id.aboutus);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.leftview) instanceof AboutUsMenuFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rightview) instanceof AboutSysFragment);
        assertEquals(480, picture(main).getWidth());

        // no restaurant picture synced: the error placeholder
        File resinfo = new File("/mnt/sdcard/posimage/en/resinfo.png");
        // Removes a file an earlier run may have left; delete just returns false when it is
        // absent.
        resinfo.delete();
        click(main, R.id.abcompany);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rightview) instanceof AboutResFragment);
        assertEquals(96, picture(main).getWidth());

        resinfo.getParentFile().mkdirs();
        // Files.copy throws if the target exists, which the delete above rules out.
        Files.copy(new File("stubs/pos/images/10.png").toPath(), resinfo.toPath());
        try {
            click(main, R.id.aboutsys);
            click(main, R.id.abcompany);
            assertEquals(120, picture(main).getWidth());
        } finally {
            // Runs even if the assert fails, since the shared storage lives on for later tests.
            resinfo.delete();
        }

        click(main, R.id.aboutres_back);
        assertTrue(((RadioButton) main.findViewById(R.id.maindishmenu)).isChecked());
    }
}
