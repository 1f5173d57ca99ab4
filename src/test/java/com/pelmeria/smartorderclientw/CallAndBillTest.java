/*
 * Robolectric tests drive MainActivity through the call-for-service screen and the billing tab by
 * clicking views and reading the latest dialog, then check which requests `pos` recorded. Each
 * test starts at table 1, open, with a PIN string; with "" the bill dialog has no PIN field, and
 * with "4321" it has one. Counts of recorded calls are always taken relative to a `before` value,
 * so calls left from earlier steps do not matter. `waitFor` follows each click whose answer
 * arrives later, such as a fragment load or a reply to a request.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmeria.smartorderclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PosStandIn;

/** Jobs 9 (call for service, CallFragment2) and 10 (ask for the bill, the billing tab). */
@RunWith(RobolectricTestRunner.class)
public class CallAndBillTest extends AppTest {

    /**
     * Casts the view with this id to TextView, so the id must name a TextView inside that dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Counts recorded service calls whose method name equals `method` exactly, for example
     * "ServiceCall" or "billCall".
     */
    private int calls(String method) {
        return (int) pos.serviceCalls().stream().filter(c -> c.method().equals(method)).count();
    }

    @Test
    public void callSendsThePickedServiceAndShowsTheAnswer() {
        MainActivity main = startAtOpenTable("");
        main.findViewById(R.id.call).performClick();
        // The call screen loads after the click, so the radio group is read only once it exists.
        waitFor(() -> main.findViewById(R.id.service_radiogroup) != null);
        RadioGroup services = main.findViewById(R.id.service_radiogroup);
        // Two services in this order: child 0 is Water and child 1 is Napkins.
        assertEquals(2, services.getChildCount());
        assertEquals("Water", ((RadioButton) services.getChildAt(0)).getText().toString());
        assertEquals("Napkins", ((RadioButton) services.getChildAt(1)).getText().toString());

        int before = calls("ServiceCall");
        // With nothing picked, sending only shows the noServiceSeleted dialog; the count check at
        // the end of this block shows it records no call.
        main.findViewById(R.id.send_service).performClick();
        assertEquals(main.getString(R.string.noServiceSeleted), text(ShadowDialog.getLatestDialog(), R.id.textView1));
        // Closes the warning so that the next dialog shown becomes the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn2).performClick();

        // Picks Napkins, the second child, which is sent as service_id 2.
        services.getChildAt(1).performClick();
        main.findViewById(R.id.send_service).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yesbtn2).performClick();
        // The confirm dialog stays the latest until the answer dialog replaces it.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertFalse(confirm.isShowing());
        assertEquals(main.getString(R.string.service_sent_success), text(ShadowDialog.getLatestDialog(), R.id.textView1));
        // Exactly one new ServiceCall for the two sends so far.
        assertEquals(before + 1, calls("ServiceCall"));
        PosStandIn.Call call = pos.serviceCalls().get(pos.serviceCalls().size() - 1);
        assertEquals(1, call.tableId());
        assertEquals(2, call.content().get("service_id").getAsInt());
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn2).performClick();

        // the POS closed the table meanwhile: its refusal is shown
        pos.closeTable(1);
        // Napkins is still picked from the step above, so this send goes straight to the confirm
        // dialog.
        main.findViewById(R.id.send_service).performClick();
        Dialog confirm2 = ShadowDialog.getLatestDialog();
        confirm2.findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm2);
        assertEquals(main.getString(R.string.service_sent_failed), text(ShadowDialog.getLatestDialog(), R.id.textView1));
        // The refused request leaves the ServiceCall count unchanged.
        assertEquals(before + 1, calls("ServiceCall"));
    }

    @Test
    public void aCallScreenOpenedAgainShowsTheAnswerOnce() {
        MainActivity main = startAtOpenTable("");
        main.findViewById(R.id.call).performClick();
        waitFor(() -> main.findViewById(R.id.service_radiogroup) != null);
        // Switching to the menu tab removes the call screen; pressing call again builds a new one.
        main.findViewById(R.id.maindishmenu).performClick();
        waitFor(() -> main.findViewById(R.id.service_radiogroup) == null);
        main.findViewById(R.id.call).performClick();
        waitFor(() -> main.findViewById(R.id.service_radiogroup) != null);

        ((RadioGroup) main.findViewById(R.id.service_radiogroup)).getChildAt(1).performClick();
        main.findViewById(R.id.send_service).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        // distinct() keeps one entry per dialog object, so this counts separate showing dialogs
        // with the success text; reopening the screen must still give exactly one.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().distinct().filter(d -> d.isShowing()
                && main.getString(R.string.service_sent_success).equals(text(d, R.id.textView1))).count());
    }

    @Test
    public void billAsksToConfirmSendsBillCallAndRefusesASecondWithinTheLimit() {
        MainActivity main = startAtOpenTable("");
        int before = calls("billCall");
        main.findViewById(R.id.billing).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With an empty PIN the bill dialog has no PIN field, only the confirm button.
        assertTrue(dialog.findViewById(R.id.pin_et) == null);
        dialog.findViewById(R.id.yesbtn2).performClick();
        // The billCall is sent after the confirm, so the test waits until the count rises by one.
        waitFor(() -> calls("billCall") == before + 1);
        PosStandIn.Call call = pos.serviceCalls().get(pos.serviceCalls().size() - 1);
        assertEquals(1, call.tableId());
        // The order id goes out as a string and must equal the app's current order id.
        assertEquals(app.getCurOrderId(), call.content().get("orderid").getAsString());
        assertFalse(dialog.isShowing());
        // After a bill request the main dish tab is checked again.
        assertTrue(((RadioButton) main.findViewById(R.id.maindishmenu)).isChecked());

        main.findViewById(R.id.billing).performClick();
        // A second tap within the time limit only shows a toast: no new dialog opens, so the first
        // one is still the latest.
        assertEquals(main.getString(R.string.toast_call_in_limit_time), ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void billWithAWrongPinSendsNothing() {
        MainActivity main = startAtOpenTable("4321");
        assertEquals("4321", app.getCode());
        int before = calls("billCall");
        main.findViewById(R.id.billing).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_et)).setText("0000");
        dialog.findViewById(R.id.yesbtn2).performClick();
        // The dialog closes even though the PIN is wrong.
        assertFalse(dialog.isShowing());
        // Runs any work posted to the main looper before counting, so a late billCall would be
        // counted too.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, calls("billCall"));
    }

    @Test
    public void billWithTheRightPinForATableNoLongerOpenSaysOpenItFirst() {
        MainActivity main = startAtOpenTable("4321");
        pos.closeTable(1);
        main.findViewById(R.id.billing).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The table has a PIN, so the dialog shows the PIN field.
        assertNotSame(null, dialog.findViewById(R.id.pin_et));
        ((EditText) dialog.findViewById(R.id.pin_et)).setText("4321");
        dialog.findViewById(R.id.yesbtn2).performClick();
        // The PIN is right, but the table is closed, so the answer is the opentablefirst toast.
        waitFor(() -> main.getString(R.string.opentablefirst).equals(ShadowToast.getTextOfLatestToast()));
    }
}
