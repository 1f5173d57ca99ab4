/*
 * Checks what the app does at start against the POS held in the pos field. One test logs in and
 * marks a dish sold out. The other sees a newer POS menu version, so the app starts a menu sync
 * instead. Each test first calls behindPurchaseCheck, then sets the POS state, then starts the
 * app. It then polls with waitFor, because the outcome only shows after some waiting.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelmeria.smartorderclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 26: the app logs in to the POS, shows online, takes its sold-out list and menu version. */
@RunWith(RobolectricTestRunner.class)
public class PosLoginTest extends AppTest {

    /**
     * Reports which drawable resource the ivWeb background was built from. Tests can then compare
     * it with R.drawable.online or R.drawable.offline instead of reading pixels.
     */
    private static int icon(MainActivity main) {
        View web = main.findViewById(R.id.ivWeb);
        return shadowOf(web.getBackground()).getCreatedFromResId();
    }

    @Test
    public void loginShowsOnlineAndMarksTheSoldOutDishes() {
        behindPurchaseCheck();
        // Dish 12 is put on the POS sold-out list before start, so the login must carry it into
        // the local dishes. Dish 10 is not listed and must stay at 0.
        pos.soldOut().add(12);
        MainActivity main = startApp();
        waitFor(() -> icon(main) == R.drawable.online);
        // The POS knows the device by its Android id, so the login is checked by that id.
        assertTrue(pos.loggedIn().contains(app.getUniqueAndroidId()));
        assertEquals(1, app.getDishByDishid(12).getSoldout());
        assertEquals(0, app.getDishByDishid(10).getSoldout());
    }

    @Test
    public void aNewerMenuOnThePosStartsAMenuSync() {
        behindPurchaseCheck();
        pos.bumpMenuVersion();
        MainActivity main = startApp();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable. Polling stops at the first started activity.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Synclocaldata.class.getName(), next[0].getComponent().getClassName());
        // The extra must be 1, the same renovateType that the compulsory refresh in SettingsTest
        // sends.
        assertEquals(1, next[0].getIntExtra("renovateType", 0));
        // With the menu sync started, the icon is expected to stay offline and not turn online.
        assertEquals(R.drawable.offline, icon(main));
    }
}
