/*
 * Checks the purchase prompt at start, on the CloudAppTest base. A fresh install shows the buy
 * toast and stops there, with no settings, menu or staff loaded. A device that has gone through
 * behindPurchaseCheck also sees the toast, but still logs in to its POS and shows the main menu.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckTest extends CloudAppTest {

    /**
     * Compares only with the latest toast, so any later toast makes it false. waitFor polls it
     * until it holds.
     */
    private boolean pleaseBuyShown() {
        // the text is the language package's when the sync brought one
        String text = app.getLangString("toast_pls_buy_zenneria_menu", app.getString(R.string.toast_pls_buy_zenneria_menu));
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freshInstallIsToldToBuyAndGoesNoFurther() {
        MainActivity main = startApp();
        waitFor(this::pleaseBuyShown);
        // no settings opened, no menu, no staff
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.leftview) instanceof SettingMenuFragment);
        // A getDataint of 0, together with an empty staff list, shows that no sync data was
        // loaded.
        assertEquals(0, DBView.getInstance(app).getDataint());
        assertTrue(DBView.getInstance(app).queryStaff().isEmpty());
    }

    @Test
    public void deviceBehindTheCheckIsToldToBuyAndGoesOnWithItsPos() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        waitFor(this::pleaseBuyShown);
        // The login is awaited after the toast, which shows that the prompt does not block the POS
        // login.
        waitFor(() -> !pos.loggedIn().isEmpty());
        assertTrue(main.findViewById(R.id.mainmenu).isShown());
    }
}
