/*
 * Checks that once the app starts behind the purchase check, two advert images are downloaded and
 * recorded in settings, and that the next splash screen shows an advert and, after 2 s of looper
 * time, starts MainActivity.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.util.KeyValueData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends CloudAppTest {

    @Test
    public void advertsAreDownloadedAndShownOnTheNextStart() {
        behindPurchaseCheck();
        startApp();
        // Polls the main looper every 20 ms for up to 20 s until pic_path holds both file names
        // joined by ";".
        waitFor(() -> "0.jpg;1.jpg".equals(KeyValueData.getSettingStringValueByKey(app, "pic_path", "")));
        assertEquals(1, KeyValueData.getSettingIntValueByKey(app, "advertising", 0));
        File dir = new File(Environment.getExternalStorageDirectory(), "posimage/photo_ad");
        assertTrue(new File(dir, "0.jpg").isFile());
        assertTrue(new File(dir, "1.jpg").isFile());

        // the next start: the splash shows an ad for 2 s, then hands on to the main screen
        HomeAnimationActivity splash = Robolectric.buildActivity(HomeAnimationActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.main_photo_ad)).getDrawable());
        // idleFor advances the looper clock and runs the delayed posts due within those 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
