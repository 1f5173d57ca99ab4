/*
 * Checks how the app's table query reacts when the app comes back to the foreground. First, a
 * closed table that pos opens meanwhile has its order, placed through an HTTP post, loaded into
 * the device's own order list. Second, a device that pos forgot logs in again. Third, an
 * unreachable POS leads to an error toast and the offline icon. Each test saves a T1 setting
 * before start and then runs the full stop-and-restart lifecycle through leaveAndComeBack.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.zenneria.model.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.PosStandIn;

/** Job 27: AskTableInfo loads the open table's order into my order, or says the table is not open. */
@RunWith(RobolectricTestRunner.class)
public class TableStatusTest extends AppTest {

    /**
     * Returns null when there is no dialog or it is hidden, so conditions such as
     * cantOrder.equals(askTableInfoText()) are simply false instead of throwing.
     */
    private String askTableInfoText() {
        Dialog d = app.getAskTableInfoDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void aClosedTableCannotOrderAndOnResumeTheOpenTablesOrderIsLoaded() throws Exception {
        behindPurchaseCheck();
        DBManager.getInstance(app).updateTableRoomSetting(1, "Main Hall", 1, "T1", 0, 0, 1);
        MainActivity main = startApp();
        String cantOrder = main.getString(R.string.cantorder);
        waitFor(() -> cantOrder.equals(askTableInfoText()));

        // the POS opens table 1, and another device orders two pork dumplings on it
        String orderId = pos.openTable(1, "4321");
        JsonObject line = new JsonObject();
        line.addProperty("dishid", "10");
        line.addProperty("number", "2");
        line.addProperty("totalprice", "17.00");
        line.addProperty("printer", "1");
        line.addProperty("discount", "100");
        line.addProperty("memo", "");
        line.addProperty("additions", "");
        line.addProperty("addtionids", "");
        JsonArray detail = new JsonArray();
        detail.add(line);
        JsonObject order = new JsonObject();
        // The order is posted under this device's own id, so it comes back as the device's own
        // order once loaded.
        order.addProperty("device_id", app.getUniqueAndroidId());
        order.addProperty("table_id", 1);
        order.addProperty("orderId", orderId);
        order.addProperty("orderPay_md5sign", "s1");
        // detail and cookdish are JSON text nested inside string properties, not JSON arrays.
        order.addProperty("detail", detail.toString());
        order.addProperty("cookdish", "[]");
        postToPos("MobileOrderMessage", order.toString());

        // Nothing reloads the order until resume, so the lifecycle has to run before the order id
        // can change.
        leaveAndComeBack(main);
        waitFor(() -> orderId.equals(app.getCurOrderId()));

        assertEquals("4321", app.getCode());
        List<OrderDetail> mine = app.getLsOrderDetails();
        // Exactly one line is loaded, matching the single posted line for dish 10 with quantity 2.
        assertEquals(1, mine.size());
        assertEquals(10, mine.get(0).getDish_id());
        assertEquals(2, mine.get(0).getNumber());
        assertEquals(-1, mine.get(0).getStatus());
    }

    @Test
    public void aPosThatForgotTheDeviceGetsALoginAgainOnResume() {
        behindPurchaseCheck();
        DBManager.getInstance(app).updateTableRoomSetting(1, "Main Hall", 1, "T1", 0, 0, 1);
        String orderId = pos.openTable(1, "4321");
        MainActivity main = startApp();
        waitFor(() -> orderId.equals(app.getCurOrderId()));
        // Emptying pos's login list makes the device unknown to pos, so resume must log in before
        // it can order again.
        pos.loggedIn().clear();
        leaveAndComeBack(main);
        // Both a fresh login for this device's id and isCanorder are awaited, because ordering
        // depends on the login completing.
        waitFor(() -> pos.loggedIn().contains(app.getUniqueAndroidId()) && app.isCanorder());
        assertEquals(orderId, app.getCurOrderId());
    }

    @Test
    public void withThePosDownTheAppSaysSoOnResumeAndGoesOffline() {
        behindPurchaseCheck();
        // Points the app at a different network address, so the requests made on resume end in the
        // network error awaited below.
        DBManager.getInstance(app).updateNetWorkip("127.0.0.2");
        DBManager.getInstance(app).updateTableRoomSetting(1, "Main Hall", 1, "T1", 0, 0, 1);
        MainActivity main = startApp();
        leaveAndComeBack(main);
        String error = main.getString(R.string.toast_logindialog_interneterror);
        waitFor(() -> ShadowToast.showedToast(error));
        // The ivWeb background must be the one created from the offline drawable.
        assertEquals(R.drawable.offline, shadowOf(main.findViewById(R.id.ivWeb).getBackground()).getCreatedFromResId());
        assertFalse(app.isCanorder());
    }

    /** The guest leaves the app and comes back: onStop marks the table to be asked again on resume. */
    private static void leaveAndComeBack(MainActivity main) {
        // The callbacks run in the same order as a real trip to the background and back. Skipping
        // callActivityOnStop would leave the table unmarked, so resume would not ask for the table
        // again.
        Instrumentation instr = ShadowInstrumentation.getInstrumentation();
        instr.callActivityOnPause(main);
        instr.callActivityOnStop(main);
        instr.callActivityOnRestart(main);
        instr.callActivityOnStart(main);
        instr.callActivityOnResume(main);
    }

    private static void postToPos(String method, String content) throws Exception {
        // pos's form endpoint listens on port 5001 at PosStandIn.HOST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + PosStandIn.HOST + ":5001/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is form-encoded, and content is URL-encoded because the JSON holds
            // characters such as & and = that would otherwise break the form fields.
            out.write(("method=" + method + "&content=" + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply. Closing the input stream
        // afterwards releases the connection.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
