/*
 * Walks the staff path from a tablet with no table to an opened table. staffPin starts the app,
 * waits until the table query reports that the device cannot order, opens the staff login from the
 * table label and submits a PIN. assignT2 builds on that with PIN 1234: it picks the second table
 * entry, saves, and returns the open-table dialog. Tests check the order pos holds for table 2 and
 * the app's order id and code. They also check the refusals for a wrong PIN, for a save with no
 * tables or printers, and for a table pos opened in the meantime.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBHelper;
import com.pelmeria.sqlite.DBView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 and 11: staff assign the tablet to a table behind the PIN, then open the table. */
@RunWith(RobolectricTestRunner.class)
public class TableOpeningTest extends AppTest {

    /**
     * Set by staffPin, or directly in a test, and read by the assertions that follow the helpers.
     */
    private MainActivity main;

    /** Starts the app, waits for the login and its table query (no table yet: cannot order), taps the
     *  table label and enters the PIN; returns the dialog that follows. */
    private Dialog staffPin(String pin) {
        behindPurchaseCheck();
        main = startApp();
        String cantOrder = main.getString(R.string.cantorder);
        // Matching the cantorder text, not just the dialog's existence, ensures the startup query
        // has finished before the table label is tapped.
        waitFor(() -> app.getAskTableInfoDialog() != null && app.getAskTableInfoDialog().isShowing()
                && cantOrder.equals(((TextView) app.getAskTableInfoDialog().findViewById(R.id.textView1)).getText().toString()));
        main.findViewById(R.id.change_table_no).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StaffLoginDialog);
        ((EditText) dialog.findViewById(R.id.d_login_password)).setText(pin);
        dialog.findViewById(R.id.d_login_confirm).performClick();
        waitFor(() -> true);
        // Returns whichever dialog is now latest. That is TableAndRoomSetDialog after a correct
        // PIN, and the login dialog itself after a wrong one, as aWrongStaffPinIsRefused expects.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks table T2 in the table setting and saves it; returns the open-table dialog that follows. */
    private Dialog assignT2() {
        Dialog set = staffPin("1234");
        assertTrue(set instanceof TableAndRoomSetDialog);
        ((Spinner) set.findViewById(R.id.roomandtableset_table_spinner)).setSelection(1);
        // Lets the spinner's selection take effect before save is pressed.
        waitFor(() -> true);
        set.findViewById(R.id.d_login_confirm).performClick();
        assertEquals(main.getString(R.string.toast_uisetFragment_savesuccessful), ShadowToast.getTextOfLatestToast());
        assertTableT2Saved();
        // The open-table dialog appears only after the save, and is read from the application
        // rather than from ShadowDialog.
        waitFor(() -> app.getOpenTableDialog() != null && app.getOpenTableDialog().isShowing());
        return app.getOpenTableDialog();
    }

    @Test
    public void staffAssignTableT2AndOpenItForThree() {
        Dialog open = assignT2();
        ((EditText) open.findViewById(R.id.people_num)).setText("3");
        open.findViewById(R.id.chksend).performClick();
        open.findViewById(R.id.yesbtn2).performClick();
        // Both conditions must hold: pos has an order on table 2, and the app has adopted that
        // order's id.
        waitFor(() -> pos.order(2) != null && pos.order(2).id.equals(app.getCurOrderId()));
        assertEquals(3, pos.order(2).people);
        // The POS gives the new order a four-digit code, and the app must take the same one.
        assertTrue(pos.order(2).code.matches("\\d{4}"));
        assertEquals(pos.order(2).code, app.getCode());
    }

    @Test
    public void withoutTablesOrPrintersTheTableSettingRefusesToSave() {
        behindPurchaseCheck();
        // Tables and printers are emptied and a second room, Terrace, is added. Selecting position
        // 1 in the room spinner therefore picks a room with no table.
        DBHelper.getInstance(app).getDatabase(true).delete("mytable", null, null);
        DBHelper.getInstance(app).getDatabase(true).delete("printer", null, null);
        DBHelper.getInstance(app).getDatabase(true).execSQL("INSERT INTO room(room_id,room_name) values(2,'Terrace')");
        main = startApp();
        Dialog set = new TableAndRoomSetDialog(main, R.style.dialog);
        set.show();
        ((Spinner) set.findViewById(R.id.roomandtableset_room_spinner)).setSelection(1);
        waitFor(() -> true);
        set.findViewById(R.id.d_login_confirm).performClick();
        assertEquals("table id invalid", ShadowToast.getTextOfLatestToast());
        // The saved table id stays 0, the same value as when nothing was ever assigned.
        assertEquals(0, DBView.getInstance(app).queryTableRoomSet().getTable_id());
    }

    @Test
    public void noTablesOfARoomBeforeTheTableListIsLoaded() {
        // startApp is not called here, so no table list is loaded and the lookup returns null
        // rather than an empty list.
        assertNull(app.getTablesByRoom("Main Hall"));
    }

    @Test
    public void aWrongStaffPinIsRefused() {
        Dialog after = staffPin("0000");
        assertTrue(after instanceof StaffLoginDialog);
        assertEquals(main.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DBView.getInstance(app).queryTableRoomSet().getTable_id());
    }

    @Test
    public void aTableOpenedMeanwhileAtThePosIsNotOpenedAgain() {
        Dialog open = assignT2();
        // pos opens table 2 with code 9999 after the open-table dialog is showing but before the
        // guest confirms.
        String orderId = pos.openTable(2, "9999");
        open.findViewById(R.id.chksend).performClick();
        open.findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> "9999".equals(app.getCode()));
        assertEquals(orderId, pos.order(2).id);
        // The order keeps the 2 people pos opened it with, so the confirmed dialog did not open
        // the table a second time.
        assertEquals(2, pos.order(2).people);
        // The app takes the existing code but leaves its own order id empty.
        assertEquals("", app.getCurOrderId());
    }
}
