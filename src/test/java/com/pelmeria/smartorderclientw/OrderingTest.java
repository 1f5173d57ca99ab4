/*
 * Exercises the ordering flow of MainActivity. Each test first opens table T1 with openTable or
 * start, then works the screen through dishView, tap, quickAdd, myOrder and send. It checks the
 * cart through DBView.getComboTmpOrder, the in-memory lines through app.getLsFineOrderDetails, and
 * what reached the POS through pos.orderLines and pos.tickets. main is set only by openTable and
 * start, and every helper that reads views goes through it, so one of those two must run first.
 * Dialogs are read with ShadowDialog.getLatestDialog, so a helper always works on the dialog
 * opened last.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Dish;
import com.zenneria.model.DishCombo;
import com.zenneria.model.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3 to 8: add dishes, options, my order, send the order to the POS, order-code mode. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest extends AppTest {

    /**
     * Set by openTable or start and null before either runs; the view helpers below all read
     * through it.
     */
    private MainActivity main;

    /** Table T1 open at the POS with that code, its order loaded by the app; returns the order id. */
    private String openTable(String code) {
        // The order id comes from the app after start-up, so it is the order the app loaded for
        // T1.
        main = startAtOpenTable(code);
        return app.getCurOrderId();
    }

    /** As startAtOpenTable, with a device setting changed before the app starts; a null code leaves the table closed. */
    private String start(Runnable setting, String code) {
        behindPurchaseCheck();
        setting.run();
        // T1 is written into the local settings before the app starts, so the app knows at launch
        // which table it serves.
        DBManager.getInstance(app).updateTableRoomSetting(1, "Main Hall", 1, "T1", 0, 0, 1);
        // With a null code the table is never opened at the POS and null is returned. An empty
        // code opens it with no PIN; any other code has to be entered before a send.
        String order = code == null ? null : pos.openTable(1, code);
        main = startApp();
        return order;
    }

    /** Taps a category on the left, which shows its dishes anew. */
    private void showCategory(int index) {
        waitFor(() -> true);
        Fragment types = main.getSupportFragmentManager().findFragmentById(R.id.leftview);
        ListView list = find(types.getView(), ListView.class);
        // index counts the visible rows of the category list, not adapter positions; 0 is
        // Dumplings and 1 is the category of dish 21 in these tests.
        list.getChildAt(index).findViewById(R.id.dishtype_bt).performClick();
        waitFor(() -> true);
    }

    /** The dish's grid cell or text-list row on the dishes screen. */
    private View dishView(int dishId) {
        waitFor(() -> true);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.rightview);
        AdapterView<?> list = find(f.getView(), AdapterView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i is the i-th visible cell, so its adapter position is the first visible
            // position plus i. This keeps the match right when the view is scrolled.
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            // the grid's adapter gives the Dish, the text list's its id
            if ((item instanceof Dish ? ((Dish) item).getDish_id() : (Integer) item) == dishId) {
                return list.getChildAt(i);
            }
        }
        // Only the visible cells are searched, so a dish on another page or further down the list
        // fails the test here.
        throw new AssertionError("dish " + dishId + " not shown");
    }

    /** Taps (or long-presses) a dish in the grid. */
    private void tap(int dishId, boolean longPress) {
        View cell = dishView(dishId);
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        if (longPress) {
            cell.performLongClick();
        } else {
            // The position is passed as both the position and the row id of the click.
            int position = grid.getPositionForView(cell);
            grid.performItemClick(cell, position, position);
        }
        waitFor(() -> true);
    }

    /** Quick-adds a dish from the grid and confirms the "added" dialog. */
    private void quickAdd(int dishId) {
        dishView(dishId).findViewById(R.id.quick_add_btn).performClick();
        // The "added" dialog is the app's order-success dialog. Only once it is showing can its
        // yes button be clicked.
        waitFor(() -> app.getOrderSuccessDialog() != null && app.getOrderSuccessDialog().isShowing());
        app.getOrderSuccessDialog().findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> true);
    }

    /** Taps MY DISH and waits for the list that the POS's AskTableInfo refreshed. */
    private ListView myOrder() {
        main.findViewById(R.id.mydish).performClick();
        // My order is read only after the app no longer holds an AskTableInfo dialog.
        waitFor(() -> app.getAskTableInfoDialog() == null);
        waitFor(() -> true);
        return (ListView) main.findViewById(R.id.mydish_lv);
    }

    /** The row of my order that holds the dish. */
    private static View row(ListView list, int dishId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // In My order the adapter items are dish ids, so each is cast to Integer and compared
            // with ==, which unboxes it.
            if ((Integer) list.getItemAtPosition(list.getFirstVisiblePosition() + i) == dishId) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("dish " + dishId + " not in my order");
    }

    /** Taps the send button of my order and answers the dialog that follows (the PIN when one is asked). */
    private Dialog send(String pin) {
        main.findViewById(R.id.mydish_printorderibt).performClick();
        // The latest dialog is the one the send tap just opened. With a null pin its field is left
        // untouched before yes is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (pin != null) {
            ((EditText) dialog.findViewById(R.id.pin_et)).setText(pin);
        }
        dialog.findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> true);
        return dialog;
    }

    /** Waits for the result dialog of a send (dialog_sentorder) and returns its text. */
    private String sendResult() {
        // The latest dialog may still be the progress dialog, which carries login_progressBar. The
        // wait ends only on a shown dialog without it, the result dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login_progressBar) == null
                && ShadowDialog.getLatestDialog().isShowing());
        return text(ShadowDialog.getLatestDialog(), R.id.textView1);
    }

    private List<OrderDetail> cart() {
        return DBView.getInstance(app).getComboTmpOrder();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void assertMoney(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "7.5" matches a stored 7.50.
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void quickAddFromTheGridPutsTheDishInTheCart() {
        String order = openTable("");
        dishView(12).findViewById(R.id.quick_add_btn).performClick();
        waitFor(() -> true);
        // Unlike quickAdd, the confirm dialog is left open here, so the cart is read while it
        // still shows.
        assertEquals(main.getString(R.string.confirm_tip2), text(ShadowDialog.getLatestDialog(), R.id.textView1));
        List<OrderDetail> cart = cart();
        assertEquals(1, cart.size());
        assertEquals(12, cart.get(0).getDish_id());
        // The new line carries the id of the order the app loaded for T1.
        assertEquals(order, cart.get(0).getOrder_id());
        assertMoney("7.5", cart.get(0).getPrice());
        assertEquals(1, app.getLsFineOrderDetails().size());
    }

    @Test
    public void withNoOpenOrderTheAppAsksThePosFirst() {
        // The empty Runnable changes no setting, and the null code leaves T1 closed.
        start(() -> { }, null);
        // The test goes on only when the app has logged in at the POS and opened its table-status
        // dialog.
        waitFor(() -> !pos.loggedIn().isEmpty() && app.getAskTableInfoDialog() != null);
        Dialog status = app.getAskTableInfoDialog();
        status.findViewById(R.id.yesbtn2).performClick();
        // the table is closed: the POS says so and nothing is added
        dishView(12).findViewById(R.id.quick_add_btn).performClick();
        // The same status dialog object shows again, now with the cantorder text, so the tap asked
        // the POS and was refused.
        waitFor(() -> status.isShowing() && main.getString(R.string.cantorder).equals(text(status, R.id.textView1)));
        assertEquals(0, cart().size());
        // staff open it at the POS: the next tap asks again and the dish goes in
        String order = pos.openTable(1, "");
        dishView(12).findViewById(R.id.quick_add_btn).performClick();
        // No dialog is answered this time; once the POS has opened the table, the tap alone puts
        // the line in and loads the order id.
        waitFor(() -> cart().size() == 1);
        assertEquals(order, app.getCurOrderId());
        assertEquals(order, cart().get(0).getOrder_id());
    }

    @Test
    public void soldOutAndFlexPriceDishesAreRefused() {
        // Dish 12 is marked sold out at the POS before start, so the app sees it sold out from
        // launch.
        pos.soldOut().add(12);
        openTable("");
        showCategory(0);
        dishView(12).findViewById(R.id.quick_add_btn).performClick();
        assertEquals(main.getString(R.string.soldout_message), ShadowToast.getTextOfLatestToast());
        // The flex-price flag is set on the app's in-memory Dish only; the database row is
        // unchanged.
        app.getDishByDishid(10).setFlex_price(1);
        dishView(10).findViewById(R.id.quick_add_btn).performClick();
        waitFor(() -> true);
        assertEquals(main.getString(R.string.toast_flex_price), ShadowToast.getTextOfLatestToast());
        // Neither refusal added a line.
        assertEquals(0, cart().size());
    }

    @Test
    public void setMealsAreGroupedWhenSetComboIsOn() {
        // set_combo is switched on before the app starts, and the test waits until the app has
        // loaded the order that start opened.
        String order = start(() -> DBManager.getInstance(app).updateUisetCodes("set_combo", "1"), "");
        waitFor(() -> order.equals(app.getCurOrderId()));
        quickAdd(10);
        // A dumpling alone does not complete the set, so it stays a single ordinary line.
        assertEquals(1, cart().size());
        showCategory(1);
        quickAdd(21);
        // a dumpling and a drink make the set "Dumplings and a drink" (10.00), its dishes free
        List<OrderDetail> cart = cart();
        // Two dish lines plus one set line with dish_id -1 make 3. The set carries the 10.00 and
        // its member lines carry 0.
        assertEquals(3, cart.size());
        OrderDetail set = cart.stream().filter(l -> l.getDish_id() == -1).findFirst().get();
        assertEquals("Dumplings and a drink", set.getDish_name());
        assertMoney("10", set.getPrice());
        for (OrderDetail line : cart) {
            if (line != set) {
                assertEquals(1, line.getIs_combo());
                // Member lines point to their set through parent_md5, which equals the set line's
                // md5_sign.
                assertEquals(set.getMd5_sign(), line.getParent_md5());
                assertMoney("0", line.getPrice());
            }
        }
        ListView list = myOrder();
        row(list, 21).findViewById(R.id.add_bt).performClick();
        // A member of a set cannot change its quantity from My order; the plus button only shows a
        // toast.
        assertEquals(main.getString(R.string.dish_cannot_change_num), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSetWithNoCategoryMakesNoSetAndAnEntryWithoutCategoryIsPassedOver() {
        String order = start(() -> DBManager.getInstance(app).updateUisetCodes("set_combo", "1"), "");
        waitFor(() -> order.equals(app.getCurOrderId()));
        DishCombo set = app.getDishComboList().get(0);
        // With an empty category list the set cannot match anything, so dish 10 goes in as a plain
        // line.
        set.setComboCategoryItem(new ArrayList<>());
        quickAdd(10);
        assertEquals(1, cart().size());
        // one dumpling makes the set; its second entry names no category
        set.setComboCategoryItem(app.getComboCategoryItem("[{\"combo_id\":1,\"category_id\":1,\"select_num\":1,\"item_id\":1},"
                + "{\"combo_id\":1,\"category_id\":0,\"select_num\":0,\"item_id\":2}]"));
        quickAdd(12);
        assertEquals(3, cart().size());
        // Dish 10, dish 12 and one set line make 3, and exactly one set was formed.
        assertEquals(1, cart().stream().filter(l -> l.getDish_id() == -1).count());
    }

    @Test
    public void orderLineLookupsBeforeAnyLineIsAdded() {
        // Run with no table opened and no line added; the count is 0 and the lookup gives null.
        assertEquals(0, app.GetOrderDetailsNum("1001", 10, 1));
        assertNull(app.getSingleOrderDetail("1001", 5));
        assertTrue(app.getOrderDetailLen() >= 1000);
    }

    @Test
    public void optionsAfterAQuickAddFromTheTextListOneGroupPerScreen() {
        openTable("");
        // Text mode is switched on after start, and showCategory redraws the dishes, which then
        // show as the text list with a dish_order button.
        DBManager.getInstance(app).updateUisetCodes("menu_textmode", "1");
        showCategory(0);
        dishView(11).findViewById(R.id.dish_order).performClick();
        // Robolectric does not launch started activities itself. The intent main started is taken
        // from its shadow and built into the options screen by hand.
        DishQuickAddinfoActivity toppings = Robolectric.buildActivity(DishQuickAddinfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView items = toppings.findViewById(R.id.dish_addinfo_listview);
        // The Toppings group has three items. The loop clicks all three, so the third goes over
        // the limit of two.
        assertEquals(3, items.getCount());
        for (int i = 0; i < 3; i++) {
            items.performItemClick(items.getChildAt(i), i, i);
        }
        // Toppings allow two: the third is refused
        assertEquals(main.getString(R.string.addition_limit_count).replace("{limit_count}", "2"), ShadowToast.getTextOfLatestToast());
        // The refused third item is left unchecked.
        assertFalse(((CheckBox) items.getChildAt(2).findViewById(R.id.cb)).isChecked());
        toppings.findViewById(R.id.btnok).performClick();
        assertTrue(toppings.isFinishing());
        OrderDetail line = cart().get(0);
        // The chosen addition ids are stored joined with ", ".
        assertEquals("100, 101", line.getDish_addtionids());
        assertMoney("0.8", line.getDish_addition_price());
        // Worked from the asserted numbers: 9.8 is dish 11's price of 9.0 plus the two toppings'
        // 0.8.
        assertMoney("9.8", line.getPrice());
        // the next screen holds the next group, Sauce; continue skips it and ends the choice
        DishQuickAddinfoActivity sauce = Robolectric.buildActivity(DishQuickAddinfoActivity.class,
                shadowOf(toppings).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ListView) sauce.findViewById(R.id.dish_addinfo_listview)).getCount());
        sauce.findViewById(R.id.btncontinue).performClick();
        assertTrue(sauce.isFinishing());
        waitFor(() -> true);
        assertTrue(app.getOrderSuccessDialog().isShowing());
        // Skipping Sauce with continue keeps the toppings chosen earlier.
        assertEquals("100, 101", cart().get(0).getDish_addtionids());
    }

    @Test
    public void continueGoesToTheNextGroupAndCancelDropsTheLine() {
        openTable("");
        dishView(11).performLongClick();
        Activity toppings = Robolectric.buildActivity(DishQuickAddinfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The long press adds the line before any option is chosen, so the cart already holds it.
        assertEquals(1, cart().size());
        toppings.findViewById(R.id.btncontinue).performClick();
        Intent next = shadowOf(toppings).getNextStartedActivity();
        // continue starts the next group's screen with groupIndex 1, the second group.
        assertEquals(1, next.getIntExtra("groupIndex", 0));
        Activity sauce = Robolectric.buildActivity(DishQuickAddinfoActivity.class, next).setup().get();
        sauce.findViewById(R.id.btncancel).performClick();
        // Cancel on a later group removes the line from both the cart and the in-memory lines, and
        // the screen finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sauce).getResultCode());
        assertEquals(0, cart().size());
        assertEquals(0, app.getLsFineOrderDetails().size());
    }

    @Test
    public void aCategoryLongerThanAPageShowsTheRestOnTheNextPage() {
        // all six sample dishes in Dumplings: a page of four and a page of two on this screen
        start(() -> DBHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE dish_en SET category_id=1"), "");
        showCategory(0);
        ScrollLayout pages = main.findViewById(R.id.src_layout);
        // With six dishes and four to a page, the ScrollLayout holds two pages.
        assertEquals(2, pages.getChildCount());
        main.findViewById(R.id.btnNext).performClick();
        waitFor(() -> true);
        GridView second = (GridView) pages.getChildAt(1);
        assertEquals(2, second.getCount());
        second.performItemClick(second.getChildAt(1), 1, 1);
        // Tapping the second cell of page two makes that dish the app's chosen dish.
        assertEquals(((Dish) second.getItemAtPosition(1)).getDish_id(), app.getchoosedDish().getDish_id());
    }

    /** Table T1 closed at the start and opened at the POS later, Mushroom dumplings sold out, the dish page shown
     *  anew: the table's reply to the tap on the dish reaches the page on screen, which refuses the dish. */
    private void aSoldOutDishTappedBeforeTheTableOpens(Runnable setting, int button) {
        pos.soldOut().add(12);
        start(setting, null);
        // The test goes on only when the app holds its table dialog and has dish 12 marked sold
        // out; closing the dialog leaves the table closed on the app's side.
        waitFor(() -> app.getAskTableInfoDialog() != null && app.getDishByDishid(12).getSoldout() == 1);
        app.getAskTableInfoDialog().findViewById(R.id.yesbtn2).performClick();
        // The table is opened at the POS only after start, so the tap on the dish has to ask the
        // POS first, and the sold-out refusal comes with that reply.
        pos.openTable(1, "");
        showCategory(0);
        dishView(12).findViewById(button).performClick();
        waitFor(() -> main.getString(R.string.soldout_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cart().size());
    }

    @Test
    public void theTableReplyReachesTheDishGridOnScreen() {
        // Grid layout: the quick-add button of the cell.
        aSoldOutDishTappedBeforeTheTableOpens(() -> { }, R.id.quick_add_btn);
    }

    @Test
    public void theTableReplyReachesTheDishListOnScreen() {
        // Text-list layout: the dish_order button of the row.
        aSoldOutDishTappedBeforeTheTableOpens(() -> DBManager.getInstance(app).updateUisetCodes("menu_textmode", "1"), R.id.dish_order);
    }

    @Test
    public void dishDetailWithOptionsAndQuantity() {
        openTable("");
        tap(10, false);
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.rightview);
        // A plain tap replaces the dish grid in the right pane with the dish's detail fragment.
        assertTrue(detail instanceof ChoosedDishFragment);
        View v = detail.getView();
        // Minus takes the quantity from 1 to 0, and confirm refuses a quantity of 0.
        v.findViewById(R.id.btjian).performClick();
        v.findViewById(R.id.btconfirm).performClick();
        assertEquals(main.getString(R.string.toast_zero_notallow), ShadowToast.getTextOfLatestToast());
        // Two taps on plus from 0 give 2.
        v.findViewById(R.id.btjia).performClick();
        v.findViewById(R.id.btjia).performClick();
        assertEquals("2", text(v, R.id.dishnum));
        // The option checkboxes here have the subdish ids as their view ids, so 100 and 101 are
        // what show up in the line's addition ids.
        v.findViewById(100).performClick();
        v.findViewById(101).performClick();
        v.findViewById(102).performClick();
        assertEquals(main.getString(R.string.addition_limit_count).replace("{limit_count}", "2"), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) v.findViewById(102)).isChecked());
        v.findViewById(R.id.btconfirm).performClick();
        waitFor(() -> true);
        assertTrue(app.getOrderSuccessDialog().isShowing());
        // After confirm the right pane is back on the dish grid.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rightview) instanceof DishesFragment2);
        OrderDetail line = cart().get(0);
        assertEquals(2, line.getNumber());
        assertEquals("100, 101", line.getDish_addtionids());
        // Worked: 2 × (8.50 + 0.80 of toppings) = 18.60.
        assertMoney("18.6", line.getPrice());
    }

    @Test
    public void aSizeThatSetsThePriceButCostsNothingKeepsTheDishPrice() {
        openTable("");
        // Dill (0.00) as a size whose price becomes the dish's price
        DBHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE dish_additional_en SET order_type=1 WHERE subdish_id=102");
        tap(10, false);
        View v = main.getSupportFragmentManager().findFragmentById(R.id.rightview).getView();
        v.findViewById(102).performClick();
        v.findViewById(R.id.btconfirm).performClick();
        waitFor(() -> true);
        OrderDetail line = cart().get(0);
        assertMoney("8.5", line.getDish_price());
        // With Dill at 0.00 as the price-setting size, the line keeps the dish's own 8.50 instead
        // of a price of 0.
        assertMoney("8.5", line.getPrice());
    }

    @Test
    public void myOrderShowsTheLinesWithTotalsPlusMinusAndAZeroLineGoes() {
        openTable("");
        // Worked through the test: dish 12 at 7.50, then dish 10 with its first topping at 9.00.
        quickAdd(12);
        tap(10, true);
        DishQuickAddinfoActivity toppings = Robolectric.buildActivity(DishQuickAddinfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView items = toppings.findViewById(R.id.dish_addinfo_listview);
        items.performItemClick(items.getChildAt(0), 0, 0);
        toppings.findViewById(R.id.btnok).performClick();
        ListView list = myOrder();
        assertEquals(2, list.getCount());
        String toppingName = cart().stream().filter(l -> l.getDish_id() == 10).findFirst().get().getDish_additons();
        // The topping names are shown in parentheses at the end of the dish name.
        assertTrue(text(row(list, 10), R.id.dish_name).endsWith("(" + toppingName + ")"));
        assertTrue(text(row(list, 10), R.id.dish_price).endsWith("9.00"));
        assertEquals("2", shown(R.id.dish_count_tv));
        // Worked: 7.50 + 9.00 = 16.50 for 2 dishes.
        assertEquals("16.50", shown(R.id.total_price_tv));
        row(list, 12).findViewById(R.id.add_bt).performClick();
        waitFor(() -> true);
        assertEquals("3", shown(R.id.dish_count_tv));
        // Plus on 12 gives 3 dishes: 2 × 7.50 + 9.00 = 24.00.
        assertEquals("24.00", shown(R.id.total_price_tv));
        row(list, 10).findViewById(R.id.minus_bt).performClick();
        waitFor(() -> true);
        // Minus on dish 10 at quantity 1 removes its row, which leaves 2 × 7.50 = 15.00.
        assertEquals(1, list.getCount());
        assertEquals("15.00", shown(R.id.total_price_tv));
        List<OrderDetail> cart = cart();
        assertEquals(1, cart.size());
        assertEquals(2, cart.get(0).getNumber());
        assertMoney("15", cart.get(0).getPrice());
        // the order is asked again meanwhile (as after a send); minus then takes 12 from 2 to 1
        OrderDetail before = app.getLsFineOrderDetails().get(0);
        // askTableInfo reloads the order. The wait compares by identity, so it ends once the first
        // line is a new object.
        main.askTableInfo(1);
        waitFor(() -> app.getLsFineOrderDetails().get(0) != before);
        // Minus now works on the reloaded line: 12 goes from 2 to 1, and 7.50 is left.
        row(list, 12).findViewById(R.id.minus_bt).performClick();
        waitFor(() -> true);
        assertEquals("7.50", shown(R.id.total_price_tv));
        Cursor stored = DBHelper.getInstance(app).getWritableDatabase().rawQuery("SELECT number, price FROM tmporder", null);
        assertTrue(stored.moveToFirst());
        assertEquals(1, stored.getInt(0));
        // The tmporder row in the database follows the change as well as the screen.
        assertEquals(7.5, stored.getDouble(1), 0.001);
    }

    @Test
    public void sendTheOrderToThePos() {
        openTable("");
        quickAdd(12);
        quickAdd(10);
        myOrder();
        // No PIN is asked for, since T1 was opened with an empty code.
        Dialog confirm = send(null);
        assertEquals(main.getString(R.string.order_sent), sendResult());
        List<JsonObject> lines = pos.orderLines(1);
        assertEquals(2, lines.size());
        // Lines reach the POS in the order they were added, so dish 12 comes first.
        assertEquals("12", lines.get(0).get("dishid").getAsString());
        List<JsonObject> tickets = pos.tickets(1);
        // One ticket comes per line, both for printer 1.
        assertEquals(2, tickets.size());
        for (JsonObject t : tickets) {
            assertEquals(1, t.get("printer_id").getAsInt());
        }
        // The confirm dialog is gone; the latest dialog is now the result dialog, whose yes button
        // closes it.
        assertFalse(confirm.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> app.getAskTableInfoDialog() == null);
        // After the reload, no in-memory line has status 0.
        assertEquals(0, app.getLsFineOrderDetails().stream().filter(l -> l.getStatus() == 0).count());
        // the POS's order now holds the lines; in my order they are locked
        ListView list = myOrder();
        assertEquals(2, list.getCount());
        // Lines already sent have their plus and minus buttons disabled.
        assertFalse(row(list, 12).findViewById(R.id.add_bt).isEnabled());
        assertFalse(row(list, 12).findViewById(R.id.minus_bt).isEnabled());
    }

    @Test
    public void aTableWithACodeWantsItsPinBeforeTheOrderGoes() {
        openTable("4321");
        quickAdd(12);
        myOrder();
        Dialog pin = send("1111");
        // A wrong PIN gives a toast and keeps the PIN dialog open, and nothing reaches the POS.
        assertEquals(main.getString(R.string.entercode), ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        assertEquals(0, pos.orderLines(1).size());
        ((EditText) pin.findViewById(R.id.pin_et)).setText("4321");
        // The right PIN is typed into the same dialog, which is then confirmed.
        waitFor(() -> true);
        pin.findViewById(R.id.yesbtn2).performClick();
        assertEquals(main.getString(R.string.order_sent), sendResult());
        assertEquals(1, pos.orderLines(1).size());
    }

    @Test
    public void sendWithoutAPrinterIsRefused() {
        // the POS's printer has neither an address nor a type
        String order = start(() -> DBManager.getInstance(app).updatePrintIp(1, null, null), "");
        waitFor(() -> order.equals(app.getCurOrderId()));
        quickAdd(12);
        myOrder();
        // The send button is clicked directly because the refusal is a toast and no dialog opens
        // to be answered.
        main.findViewById(R.id.mydish_printorderibt).performClick();
        assertEquals(main.getString(R.string.toast_pleaseSetPrint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pos.orderLines(1).size());
    }

    @Test
    public void anEmptyCartOrAClosedTableIsSaid() {
        openTable("");
        myOrder();
        main.findViewById(R.id.mydish_printorderibt).performClick();
        // With an empty cart the result dialog reports not_empty_order.
        assertEquals(main.getString(R.string.not_empty_order), sendResult());
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn2).performClick();
        main.findViewById(R.id.maindishmenu).performClick();
        quickAdd(12);
        myOrder();
        // The table is closed at the POS after the dish was added. The send is refused with
        // cantorder and the line stays in the cart.
        pos.closeTable(1);
        send(null);
        assertEquals(main.getString(R.string.cantorder), sendResult());
        assertEquals(1, cart().size());
    }

    @Test
    public void aFreeLineAndLinesWithUnknownOrNoAdditionIdsAreSent() {
        openTable("");
        quickAdd(12);
        quickAdd(10);
        SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
        // the dumplings given free (discount 0) with a topping whose group the menu no longer has and an
        // addition it no longer has at all; no addition ids on 12
        db.execSQL("UPDATE tmporder SET dish_discount=0, dish_addtionids='100, 999' WHERE dish_id=10");
        db.execSQL("DELETE FROM dish_additional_group_en");
        db.execSQL("UPDATE tmporder SET dish_addtionids=NULL WHERE dish_id=12");
        myOrder();
        send(null);
        assertEquals(main.getString(R.string.order_sent), sendResult());
        // Both lines still reach the POS despite the missing group, the unknown addition and the
        // null ids.
        assertEquals(2, pos.orderLines(1).size());
    }

    @Test
    public void myOrderOpenedAgainTakesARelogInNoMoreOften() {
        openTable("");
        myOrder();
        // The count after the first opening of My order is the baseline.
        long before = relogIn();
        main.findViewById(R.id.maindishmenu).performClick();
        myOrder();
        // Opening My order a second time leaves the count at one broadcast unchanged.
        assertEquals(before, relogIn());
    }

    /** Broadcasts a relogin (as a send result can) and counts the My order screens that take it. */
    private long relogIn() {
        // The log is reset so that only this broadcast's messages are counted.
        ShadowLog.reset();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("relogin"));
        waitFor(() -> true);
        return ShadowLog.getLogsForTag("MyDishFragment").stream().filter(l -> l.msg.equals("login again.")).count();
    }

    /** Order-code mode: behind the check, with uiset order_code_mode 1, table T1 open at the POS with code 5555. */
    private String orderCodeMode() {
        // T1 is opened with code 5555, which order-code mode asks for before it loads the order.
        String order = start(() -> DBManager.getInstance(app).updateUisetCodes("order_code_mode", "1"), "5555");
        waitFor(() -> !pos.loggedIn().isEmpty());
        return order;
    }

    /** Taps MY DISH and enters the order code in the dialog it opens. */
    private void enterOrderCode(String code) {
        main.findViewById(R.id.mydish).performClick();
        waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_et)).setText(code);
        dialog.findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> true);
    }

    @Test
    public void orderCodeModeLoadsTheOrderByItsCode() {
        String order = orderCodeMode();
        // In order-code mode the billing button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.billing).getVisibility());
        enterOrderCode("1111");
        waitFor(() -> app.getAskTableInfoDialog() != null
                && main.getString(R.string.entercode).equals(text(app.getAskTableInfoDialog(), R.id.textView1)));
        // A wrong code gives the entercode message and loads no order, so the current order id
        // stays empty.
        assertEquals("", app.getCurOrderId());
        app.getAskTableInfoDialog().findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> true);
        enterOrderCode("5555");
        // The right code loads T1's order, and My order then opens in the right pane.
        waitFor(() -> order.equals(app.getCurOrderId()));
        waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rightview) instanceof MyDishFragment);
    }

    @Test
    public void orderCodeModeSendsTheCodeForThePosToCheck() {
        orderCodeMode();
        quickAdd(12);
        main.findViewById(R.id.mydish).performClick();
        waitFor(() -> true);
        send("9999");
        // The POS checks the code sent with the order. 9999 is refused with entercode and no line
        // is stored.
        assertEquals(main.getString(R.string.entercode), sendResult());
        assertEquals(0, pos.orderLines(1).size());
        // The result dialog is closed before the second send.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn2).performClick();
        send("5555");
        assertEquals(main.getString(R.string.order_sent), sendResult());
        assertEquals(1, pos.orderLines(1).size());
    }
}
