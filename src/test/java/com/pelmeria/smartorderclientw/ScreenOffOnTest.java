/*
 * Sends screen-off and screen-on broadcasts to a running MainActivity and checks the app state
 * that follows. At an open table, screen off sets the ask-table flag and screen on logs in to the
 * POS again. In order code mode, screen off empties both order lists and the combo temp order, and
 * leaves the flag false.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: the screen going off and on (ScreenObserver). */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffOnTest extends AppTest {

    @Test
    public void screenOffMarksTheTableToAskAgainAndScreenOnReconnects() {
        MainActivity main = startAtOpenTable("");
        // The flag must be false first, so its later true value can only come from the screen-off
        // broadcast.
        waitFor(() -> !app.getIs_asktableinfo());
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> true);
        assertTrue(app.getIs_asktableinfo());

        // Emptying the POS login list means the wait below passes only on a fresh login brought on
        // by screen on.
        pos.loggedIn().clear();
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> !pos.loggedIn().isEmpty());
    }

    @Test
    public void screenOffInOrderCodeModeClearsTheCart() {
        behindPurchaseCheck();
        // Set before startApp, so the app is already in order code mode when it starts.
        DBManager.getInstance(app).updateUisetCodes("order_code_mode", "1");
        MainActivity main = startApp();
        waitFor(() -> firstCell(main.findViewById(R.id.rightview)) != null);
        firstCell(main.findViewById(R.id.rightview)).findViewById(R.id.quick_add_btn).performClick();
        // One quick add gives exactly one fine order line, so the zero counts after screen off
        // show that the cart was cleared.
        waitFor(() -> app.getLsFineOrderDetails().size() == 1);

        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> true);
        assertEquals(0, app.getLsFineOrderDetails().size());
        assertEquals(0, app.getLsOrderDetails().size());
        assertEquals(0, DBView.getInstance(app).getComboTmpOrder().size());
        // Unlike the table case above, screen off in this mode leaves the ask flag false.
        assertFalse(app.getIs_asktableinfo());
    }
}
