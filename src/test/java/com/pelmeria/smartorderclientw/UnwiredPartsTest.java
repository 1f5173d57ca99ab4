/*
 * Creates each part the way a caller would and checks what it does. This covers the bill form, the
 * PIN dialog, photo ads, the dishes page and its adapters, the about page, the call page, and
 * JSONParse's parsers. Calls the app makes to pos are counted through calls, against counts taken
 * before each action, so calls made during startup do not affect the results. show replaces the
 * right-hand pane and runs the transaction at once, so the fragment's view can be inspected right
 * away. Most tests start through startAtOpenTable, whose argument is the table's code.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.util.JSONParse;
import com.pelmeria.util.KeyValueData;
import com.zenneria.model.Category;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.PosStandIn;

/** The parts that nothing in the app starts, each created as a caller would (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class UnwiredPartsTest extends AppTest {

    private int calls(String method) {
        // Counts every call pos has recorded with the given method, including calls made earlier
        // in the same test.
        return (int) pos.serviceCalls().stream().filter(c -> c.method().equals(method)).count();
    }

    private static View show(MainActivity main, Fragment fragment) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.rightview, fragment).commit();
        // Without running pending transactions, getView would still be null when the caller reads
        // it.
        main.getSupportFragmentManager().executePendingTransactions();
        return fragment.getView();
    }

    @Test
    public void payBillFormCancelsOrSendsTheBill() {
        MainActivity main = startAtOpenTable("");
        // Taken before the form opens, so the wait below sees exactly one new billCall.
        int before = calls("billCall");
        main.ShowBillForm();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof PayBillFormDialog && form.isShowing());
        form.findViewById(R.id.d_orderform_canclebtn).performClick();
        assertFalse(form.isShowing());

        // A second form is opened because cancel dismissed the first.
        main.ShowBillForm();
        Dialog form2 = ShadowDialog.getLatestDialog();
        form2.findViewById(R.id.d_orderform_confirmbtn).performClick();
        assertFalse(form2.isShowing());
        waitFor(() -> calls("billCall") == before + 1);
        // The newest recorded call must carry the current order id as orderid.
        assertEquals(app.getCurOrderId(), pos.serviceCalls().get(pos.serviceCalls().size() - 1).content().get("orderid").getAsString());
    }

    @Test
    public void inputPinDialogSaysEnterCodeOnAWrongPinAndGoesBackToTheMenuOnTheRightOne() {
        MainActivity main = startAtOpenTable("4321");
        // Leaves the menu first, so the unchecked and then checked state of the menu radio button
        // shows the effect of the PIN.
        main.findViewById(R.id.aboutus).performClick();
        InputPINDialog dialog = new InputPINDialog(main, R.style.dialog);
        dialog.show();
        dialog.findViewById(R.id.pin_et).requestFocus();
        ((EditText) dialog.findViewById(R.id.pin_et)).setText("0000");
        dialog.findViewById(R.id.yesbtn2).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.entercode), ShadowToast.getTextOfLatestToast());
        assertFalse(((RadioButton) main.findViewById(R.id.maindishmenu)).isChecked());

        // Clears earlier toasts, so the null check below proves the right PIN showed none.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.pin_et)).setText("4321");
        dialog.findViewById(R.id.yesbtn2).performClick();
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) main.findViewById(R.id.maindishmenu)).isChecked());
    }

    @Test
    public void photoAdShowsADownloadedPictureAndCloses() throws Exception {
        behindPurchaseCheck();
        MainActivity main = startApp();
        // the state check_advert leaves after downloading two ads
        File dir = new File(Environment.getExternalStorageDirectory(), "posimage/photo_ad");
        dir.mkdirs();
        Files.copy(new File("stubs/cloud/ads/ad1.png").toPath(), new File(dir, "0.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("stubs/cloud/ads/ad2.png").toPath(), new File(dir, "1.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        app.setAdvertising(1);
        app.setPic_path(new String[]{"http://api.menuhub.example/ads/ad1.png", "http://api.menuhub.example/ads/ad2.png"});
        KeyValueData.setSettingIntValueByKey(app, "advertising", 1);
        KeyValueData.setSettingStringValueByKey(app, "pic_path", "0.jpg;1.jpg");

        // handled at once: the ad's 8 s fade would run its course in the next idle of the looper;
        // a few times, as the picture is picked at random: a tap closes it, else the fade does
        for (int i = 0; i < 6; i++) {
            // dispatchMessage runs message 51's handling synchronously on the test thread, so the
            // ad dialog exists right after this call.
            main.myHandler.dispatchMessage(Message.obtain(main.myHandler, 51));
            Dialog ad = ShadowDialog.getLatestDialog();
            assertTrue(ad instanceof PhotoAd && ad.isShowing());
            ImageView picture = ad.findViewById(R.id.main_photo_ad);
            assertNotNull(picture.getDrawable());
            // Five rounds close the ad by a tap and the last round by the 8 s fade, so both ways
            // of closing are covered.
            if (i < 5) {
                picture.performClick();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            }
            assertFalse(ad.isShowing());
        }
    }

    @Test
    public void dishesFragmentPagesACategoryAndItsAddButtonAddsTheDish() {
        MainActivity main = startAtOpenTable("");
        // get() throws if category 1 is missing, so a missing category fails at setup rather than
        // later.
        Category dumplings = app.getLsCategory().stream().filter(c -> c.getCategory_id() == 1).findFirst().get();
        app.setNowCategory(dumplings);
        View page = show(main, new DishesFragment());
        ScrollLayout pages = page.findViewById(R.id.src_layout);
        // Three dishes fit on one page, so there is one grid child and one bottom indicator.
        assertEquals(1, pages.getChildCount());
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.layout_scr_bottom)).getChildCount());
        GridView grid = (GridView) pages.getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        int mushroom = 0;
        // Finds dish 12's position in the grid. If the dish were absent, the loop would run past
        // the end and getItem would throw.
        while (((Dish) grid.getAdapter().getItem(mushroom)).getDish_id() != 12) {
            mushroom++;
        }
        // the table is paid and opened again for the next guests while the page stays on screen
        pos.closeTable(1);
        // pos gives the reopened table a new order id, which the app must adopt before the add
        // button is used.
        String next = pos.openTable(1, "");
        // After message 52 is sent, the test waits until the app's current order id is the
        // reopened table's.
        main.myHandler.sendEmptyMessage(52);
        waitFor(() -> next.equals(app.getCurOrderId()));
        int lines = app.getLsOrderDetails().size();
        // getView builds a fresh row for that position, and its add button must use the current
        // order id, not the one in force when the page was created.
        grid.getAdapter().getView(mushroom, null, grid).findViewById(R.id.quick_add_btn).performClick();
        List<OrderDetail> details = app.getLsOrderDetails();
        assertEquals(lines + 1, details.size());
        assertEquals(12, details.get(details.size() - 1).getDish_id());
        assertEquals(next, details.get(details.size() - 1).getOrder_id());

        // DishAdapter: a plain list of the same dishes, name and price
        ListView list = new ListView(main);
        // The list uses the same position as the grid, so both must list category 1's dishes in
        // the same order.
        list.setAdapter(new DishAdapter(main, app.getDishByCategory(1)));
        Dish dish = (Dish) grid.getAdapter().getItem(mushroom);
        View row = list.getAdapter().getView(mushroom, null, list);
        assertEquals(dish.getDish_name(), ((TextView) row.findViewById(R.id.dishnametv)).getText().toString());
        // The expected price is the dish price's default string form, which the row text must
        // match exactly.
        assertEquals(dish.getDish_price() + "", ((TextView) row.findViewById(R.id.dishpricetv)).getText().toString());
    }

    @Test
    public void dishesFragmentShownAgainLeavesTheTableReplyToTheNewPage() {
        // Dish 12 is marked sold out in pos before start, so the app loads it that way.
        pos.soldOut().add(12);
        MainActivity main = startAtOpenTable("");
        app.setNowCategory(app.getLsCategory().stream().filter(c -> c.getCategory_id() == 1).findFirst().get());
        show(main, new DishesFragment());
        // The page is shown twice, so the reply below must be handled by the second page and not
        // by the one it replaced.
        show(main, new DishesFragment());
        // the sold-out dish tapped while the table was asked for, and the POS's reply that it is open
        app.setChooseOrderDish(app.getDishByDishid(12));
        app.setIsOrder(true);
        // The broadcast carries actionType 2 and is_open 1, and tapping the sold-out dish must
        // lead to the sold-out toast.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("showMessage").putExtra("actionType", 2).putExtra("is_open", 1));
        waitFor(() -> true);
        assertEquals(main.getString(R.string.soldout_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutFeedbackFragmentShowsItsPage() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        View page = show(main, new AboutFeedbackFragment());
        assertTrue(page.isShown());
        assertTrue(page.findViewById(R.id.res_img).isShown());
        assertTrue(page.findViewById(R.id.aboutsys_back).isShown());
    }

    @Test
    public void callFragmentCallsTheWaiterAndWaterOnPort8082WithinTheTimeLimit() {
        MainActivity main = startAtOpenTable("");
        View page = show(main, new CallFragment());
        TextView tvService = page.findViewById(R.id.tvService);
        TextView tvWater = page.findViewById(R.id.tvWater);
        // Counts taken before any tap, so each wait below looks for exactly one new call of its
        // kind.
        int waiter = calls("waiterCall"), water = calls("waiterWater"), end = calls("endCall");

        page.findViewById(R.id.ivService).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> calls("waiterCall") == waiter + 1);
        waitFor(() -> main.getString(R.string.cancel_call_service).equals(tvService.getText().toString()));

        page.findViewById(R.id.ivWater).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> calls("waiterWater") == water + 1);
        PosStandIn.Call call = pos.serviceCalls().get(pos.serviceCalls().size() - 1);
        assertEquals(1, call.tableId());
        waitFor(() -> main.getString(R.string.cancel_call_water).equals(tvWater.getText().toString()));

        // a second tap ends the service call
        page.findViewById(R.id.ivService).performClick();
        waitFor(() -> calls("endCall") == end + 1);
        // Ending the service call sends endCall with callway 1.
        assertEquals(1, pos.serviceCalls().get(pos.serviceCalls().size() - 1).content().get("callway").getAsInt());
        waitFor(() -> main.getString(R.string.call_service).equals(tvService.getText().toString()));

        // calling again within 10 s is refused
        Dialog last = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.ivService).performClick();
        assertEquals(main.getString(R.string.toast_call_in_limit_time), ShadowToast.getTextOfLatestToast());
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(waiter + 1, calls("waiterCall"));
    }

    @Test
    public void callFragmentClearsARefusedCallAndReportsAFailedOneAfterTheScreenIsLeft() {
        MainActivity main = startAtOpenTable("");
        View page = show(main, new CallFragment());
        TextView tvService = page.findViewById(R.id.tvService);
        // the POS closed the table meanwhile: it refuses the call
        pos.closeTable(1);
        page.findViewById(R.id.ivService).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> main.getString(R.string.call_service).equals(tvService.getText().toString()));
        assertFalse(app.get_bCalledService());

        // the POS can't be reached, and the guest leaves the screen before the answer
        app.setNetWorkSetIp("127.0.0.9");
        page.findViewById(R.id.ivWater).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn2).performClick();
        // The screen is replaced before the failing call answers, yet the failure toast must still
        // appear.
        show(main, new AboutFeedbackFragment());
        waitFor(() -> main.getString(R.string.toast_submit_asktableinfo_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void jsonParseReadsItsListShapes() throws Exception {
        String tables = new String(Files.readAllBytes(new File("stubs/pos/Tables.html").toPath()), "UTF-8");
        // The tables file in stubs/pos holds a table array of two entries.
        assertEquals(2, JSONParse.parseObj(tables).getJSONArray("table").length());

        List<KeyValueData> rooms = JSONParse.getResult("{\"success\":true,\"root\":[{\"id\":1,\"room\":\"Main Hall\"}]}", new String[]{"id", "room"});
        assertEquals("1", rooms.get(0).getKey());
        // KeyValueData's toString gives the value part, here the room name.
        assertEquals("Main Hall", rooms.get(0).toString());
        List<KeyValueData> spinner = JSONParse.getSpinnerResultForTable("[{\"m_tableid\":\"1\",\"m_tablename\":\"T1\"},{\"m_tableid\":\"2\",\"m_tablename\":\"T2\"}]");
        // Two tables give three entries, with T2 at index 2, one position after T1.
        assertEquals(3, spinner.size());
        assertEquals("T2", spinner.get(2).getValue());
    }

    @Test
    public void jsonParseGivesNoPaymentListForAReplyWithoutMessage() {
        // A reply without a message gives null from both methods, not an empty list.
        assertNull(JSONParse.getSpinnerResultForMpnameFair("{\"success\":false}"));
        assertNull(JSONParse.getSpinnerResultForMpname("{\"success\":false}"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void jsonParseChartScaleUnderACommaLocale() {
        Map<Object, Object> chart = JSONParse.getDataAnalysisChart(
                "{\"message\":{\"price\":[\"1-80\"],\"avg\":[\"1-80\"],\"qihaoList\":[\"2024\"]}}", "1");
        // Under the de-DE locale, with its comma decimal separator, the chart still gets a max of
        // 100.0 and a scale space of 20.0.
        assertEquals(100.0, chart.get("max"));
        assertEquals(20.0, chart.get("scaleSpace"));
    }
}
