/*
 * Switches the UI language through the popup of the language button and follows each restart the
 * switch causes. choose taps a language, asserts that the old activity is finishing, and builds
 * the next MainActivity from the intent it started. The test then checks the button label, the
 * application's curlanguage value and the name of dish 10 after each switch.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelmeria.smartorderclient.R;
import com.zenneria.model.Dish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 12: the language button switches the UI between simplified Chinese, traditional Chinese and English. */
@RunWith(RobolectricTestRunner.class)
public class UiLanguageTest extends AppTest {

    /** Picks a language in the popup of the language button; returns the MainActivity that the app restarts. */
    private MainActivity choose(MainActivity main, int button) {
        main.findViewById(R.id.lang_btn).performClick();
        // The popup is read from the application's shadow, where Robolectric records the latest
        // popup shown.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertTrue(main.isFinishing());
        // Robolectric records the restart intent but does not launch it, so the new activity is
        // built and set up here from that intent.
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity next = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // Runs the main-looper work posted during setup, up to 200 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return next;
    }

    private String dish10() {
        for (Dish d : app.getLsDish()) {
            if (d.getDish_id() == 10) {
                return d.getDish_name();
            }
        }
        // Returns null when dish 10 is not loaded, so the name assertions fail instead of
        // throwing.
        return null;
    }

    private static String langButton(MainActivity main) {
        return ((Button) main.findViewById(R.id.lang_btn)).getText().toString();
    }

    @Test
    public void languageButtonSwitchesTheScreen() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, main.findViewById(R.id.langswitch).getVisibility());
        assertEquals("English", langButton(main));
        assertEquals("Pork dumplings", dish10());

        main = choose(main, R.id.cn_btn);
        assertEquals(main.getString(R.string.cnlang), langButton(main));
        // Both Chinese choices set curlanguage to 1, and English sets it to 0. Only the button
        // label tells the two Chinese variants apart.
        assertEquals(1, app.getCurlanguage());
        assertEquals("猪肉饺子", dish10());

        main = choose(main, R.id.tw_btn);
        assertEquals(main.getString(R.string.twlang), langButton(main));
        assertEquals(1, app.getCurlanguage());

        main = choose(main, R.id.en_btn);
        assertEquals("English", langButton(main));
        assertEquals(0, app.getCurlanguage());
        assertEquals("Pork dumplings", dish10());
    }
}
