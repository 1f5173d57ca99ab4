/*
 * Starts the app once on a 1280x800 landscape tablet configuration, with native graphics mode so
 * that views really draw to a bitmap. It then saves a PNG of the whole window and prints every
 * visible, non-empty text. CloudStandIn is started from stubs/cloud before the app and stopped in
 * the finally block whether or not the test fails. The waits between start and drawing give
 * startup work time to post and apply its results.
 */
package com.pelmeria.smartorderclientw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.CloudStandIn;

/**
 * The README's start command (not part of the test run): the app on a landscape tablet, behind the
 * purchase check, against the POS and cloud stand-ins. Leaves target/screenshot.png and prints the
 * texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(new File("stubs/cloud"));
        try {
            behindPurchaseCheck();
            MainActivity main = startApp();
            // The condition is already true, so any effect comes from waitFor itself. It is called
            // before and after the 2 s sleep, so work finishing in the background can still be
            // applied before drawing.
            waitFor(() -> true);
            Thread.sleep(2000);
            waitFor(() -> true);
            View root = main.getWindow().getDecorView();
            // The bitmap matches the decor view's laid-out size. A width or height of 0 would make
            // createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png\nTexts on screen:");
            printTexts(root);
        } finally {
            cloud.stop();
        }
    }

    private static void printTexts(View view) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The walk is depth-first in child order, so texts print in layout-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
