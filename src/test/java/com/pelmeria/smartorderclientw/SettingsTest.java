/*
 * Walks the settings area, which opens through the staff PIN dialog. It covers wrong and right
 * PINs, the menu refresh with its second PIN and sync, the POS address form, the printer list and
 * test print, the room and table choice, and quit. enterSettings and shown are also called from
 * PrinterTest. Each test first calls behindPurchaseCheck and sometimes edits the database before
 * startApp, so the app starts with that state. It then clicks views and idles the main looper so
 * posted work has run before each assertion.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.printsample.PrinterFunctions;
import com.pelmeria.sqlite.DBHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.UrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.PosStandIn;

/** Jobs 15 to 20: the settings behind the staff PIN and its screens (menu refresh, POS address, printers, table, quit). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /** Taps the settings tab and answers the staff PIN dialog; returns the dialog. */
    static Dialog enterSettings(MainActivity main, String pin) {
        main.findViewById(R.id.setting).performClick();
        // The latest dialog is the one the tab click just opened. On a wrong PIN it stays open, so
        // the caller still holds it and can cancel it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.d_login_password)).setText(pin);
        dialog.findViewById(R.id.d_login_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The texts shown under a view. */
    static List<String> texts(View view) {
        // Walks the tree depth first, keeping child order. A Button is a TextView, so its label
        // counts too. Views that are neither add nothing.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static Fragment shown(MainActivity main, int container) {
        // Returns whichever fragment is in the container right now, or null if none is.
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void staffPinOpensSettings() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        // 0000 is refused: the dialog stays open and the password error toast is shown.
        Dialog dialog = enterSettings(main, "0000");
        assertTrue(dialog instanceof StaffLoginDialog);
        assertEquals(main.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.d_login_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancelling the dialog sends the user back to the dish menu tab.
        assertTrue(((RadioButton) main.findViewById(R.id.maindishmenu)).isChecked());

        // 5678 is accepted as a staff PIN. It closes the dialog, sets the current staff and opens
        // the menu refresh screen.
        dialog = enterSettings(main, "5678");
        assertFalse(dialog.isShowing());
        assertEquals("Bob", app.getCurStaff());
        assertTrue(shown(main, R.id.leftview) instanceof SettingMenuFragment);
        assertTrue(shown(main, R.id.rightview) instanceof RenovateMenuFragment);
    }

    @Test
    public void menuRefreshAsksThePinAgainAndSyncsThePosMenu() {
        behindPurchaseCheck();
        // the tablet's menu has gone stale: a dish the POS has is missing
        DBHelper.getInstance(app).getDatabase(true).delete("dish_en", "dish_id=?", new String[]{"12"});
        MainActivity main = startApp();
        // Read before the refresh, as a baseline: only dishes still in dish_en appear.
        List<String> stale = texts(main.findViewById(R.id.rightview));
        assertTrue(stale.contains("Pork dumplings"));
        assertFalse(stale.contains("Mushroom dumplings"));
        enterSettings(main, "1234");
        EditText pin = main.findViewById(R.id.password_et);
        // An empty field gives the input-password toast, and 4321 gives the password error.
        // Neither leads to a dialog.
        main.findViewById(R.id.okbtn).performClick();
        assertEquals(main.getString(R.string.toast_protectuipwd_inputpwd), ShadowToast.getTextOfLatestToast());
        pin.setText("4321");
        main.findViewById(R.id.okbtn).performClick();
        assertEquals(main.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());

        ((RadioButton) main.findViewById(R.id.renovate_compulsory_rb)).performClick();
        pin.setText("1234");
        main.findViewById(R.id.okbtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RenovateDialog);
        dialog.findViewById(R.id.yesbtn2).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Synclocaldata.class.getName(), started.getComponent().getClassName());
        // The default is -1, so a missing extra fails the check and cannot pass as 0.
        assertEquals(1, started.getIntExtra("renovateType", -1));

        // the sync's screen covers the main one while it runs
        new Instrumentation().callActivityOnPause(main);
        sync(started);
        // Six dishes after the sync means dish 12 came back from the POS.
        assertEquals(6, DBView.getInstance(app).queryAllDish(0).size());
        // Resuming the main activity makes it show the reloaded menu. The right pane then contains
        // the dish that was deleted earlier.
        new Instrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(main.findViewById(R.id.rightview)).contains("Mushroom dumplings"));
    }

    @Test
    public void posAddressIsCheckedSavedAndConnectedTo() {
        behindPurchaseCheck();
        // a tablet without the POS address
        DBManager.getInstance(app).updateNetWorkip("0.0.0.0");
        MainActivity main = startApp();
        enterSettings(main, "1234");
        main.findViewById(R.id.netset_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText ip = main.findViewById(R.id.netset_ip_et);
        EditText port = main.findViewById(R.id.netset_port_et);
        String formatError = main.getString(R.string.toast_ipport_formaterr);
        // 256 is out of range for an address part, so the save gives the format error.
        ip.setText("127.0.0.256");
        main.findViewById(R.id.networkset_conservebtn).performClick();
        assertEquals(formatError, ShadowToast.getTextOfLatestToast());
        // The address uses stars for dots and the port is 80. The save still fails, and the stored
        // address stays 0.0.0.0.
        ip.setText(PosStandIn.HOST.replace('.', '*'));
        port.setText("80");
        main.findViewById(R.id.networkset_conservebtn).performClick();
        assertEquals(formatError, ShadowToast.getTextOfLatestToast());
        assertEquals("0.0.0.0", DBView.getInstance(app).queryNetWorkSet().getIp());

        // Only the port changes, to 8900. The save now succeeds and the starred address is stored
        // with dots, so stars are taken as dots.
        port.setText("8900");
        main.findViewById(R.id.networkset_conservebtn).performClick();
        assertEquals(main.getString(R.string.toast_uisetFragment_savesuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals(PosStandIn.HOST, DBView.getInstance(app).queryNetWorkSet().getIp());
        // The POS root URL is built from the saved host with port 8080, not the 8900 typed in.
        assertEquals("http://" + PosStandIn.HOST + ":8080/", UrlUtil.LOCALROOT);
        waitFor(() -> pos.loggedIn().contains(app.getUniqueAndroidId()));
    }

    @Test
    public void printerListFromTheSyncAndTestPrint() throws Exception {
        behindPurchaseCheck();
        MainActivity main = startApp();
        enterSettings(main, "1234");
        main.findViewById(R.id.printerset_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.printnamelist);
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("Kitchen", ((Button) list.getChildAt(0).findViewById(R.id.printer_bt)).getText().toString());
        assertEquals("Kitchen", ((TextView) main.findViewById(R.id.set_printnameTv)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) main.findViewById(R.id.set_printaddressTv)).getText().toString());
        assertEquals("ESC", ((TextView) main.findViewById(R.id.set_printstateTv)).getText().toString());

        int port = PrinterFunctions.PRINTER_PORT;
        // A listening socket on a free local port accepts the connection, so the test print
        // reports ok. try-with-resources closes the socket, and finally restores the shared static
        // port.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            PrinterFunctions.PRINTER_PORT = printer.getLocalPort();
            main.findViewById(R.id.set_testprintbtn).performClick();
            assertEquals("ok", ShadowToast.getTextOfLatestToast());
        } finally {
            PrinterFunctions.PRINTER_PORT = port;
        }
    }

    @Test
    public void withoutPrintersTheTestPrintAsksForOne() {
        behindPurchaseCheck();
        // With the printer table empty, the test print asks for a printer instead of connecting.
        DBHelper.getInstance(app).getDatabase(true).delete("printer", null, null);
        MainActivity main = startApp();
        enterSettings(main, "1234");
        main.findViewById(R.id.printerset_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.set_testprintbtn).performClick();
        assertEquals(main.getString(R.string.toast_pleaseSetPrint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tableSettingSavesRoomAndTableAndTheHeaderShowsIt() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        enterSettings(main, "1234");
        main.findViewById(R.id.tableno_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner room = main.findViewById(R.id.roomandtableset_room_spinner);
        Spinner table = main.findViewById(R.id.roomandtableset_table_spinner);
        assertEquals("Main Hall", room.getSelectedItem());
        // Picks T2 whether it sits at position 0 or 1 in the table spinner.
        int t2 = "T2".equals(table.getItemAtPosition(0)) ? 0 : 1;
        table.setSelection(t2);
        // the spinner reports the choice after its next layout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.findViewById(R.id.tableandroomset_savebtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.toast_uisetFragment_savesuccessful), ShadowToast.getTextOfLatestToast());

        // The saved table is checked in storage first. Then the UI is checked: the left pane is
        // back on dish types and the header shows the table name.
        assertTableT2Saved();
        assertTrue(shown(main, R.id.leftview) instanceof DishTypesFragment);
        assertEquals("T2", ((TextView) main.findViewById(R.id.tvRoom)).getText().toString());
    }

    @Test
    public void tableSettingWithoutTablesRefusesToSave() {
        behindPurchaseCheck();
        // The tables are removed and a second room is added. Selecting position 1 below then gives
        // a room with no table, so the save is refused and the stored table id stays 0.
        DBHelper.getInstance(app).getDatabase(true).delete("mytable", null, null);
        DBHelper.getInstance(app).getDatabase(true).execSQL("INSERT INTO room(room_id,room_name) values(2,'Terrace')");
        MainActivity main = startApp();
        enterSettings(main, "1234");
        main.findViewById(R.id.tableno_rb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Spinner) main.findViewById(R.id.roomandtableset_room_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.findViewById(R.id.tableandroomset_savebtn).performClick();
        assertEquals("table id invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DBView.getInstance(app).queryTableRoomSet().getTable_id());
    }

    @Test
    public void afterTheFirstSyncSettingsOpenOnTheTableSetting() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        // The flag is set after start but before settings open, so the settings screen opens
        // straight on the table setting.
        app.setFirstInitData(1);
        enterSettings(main, "1234");
        assertTrue(((RadioButton) main.findViewById(R.id.tableno_rb)).isChecked());
        assertTrue(shown(main, R.id.rightview) instanceof TableAndRoomSetFragment);
    }

    @Test
    public void tableSettingWithoutRoomsAsksForARefresh() {
        behindPurchaseCheck();
        // With no rooms, opening the table setting only shows a toast asking for a data refresh.
        DBHelper.getInstance(app).getDatabase(true).delete("room", null, null);
        MainActivity main = startApp();
        enterSettings(main, "1234");
        main.findViewById(R.id.tableno_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.need_renovatedata), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitFromSettings() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        enterSettings(main, "1234");
        main.findViewById(R.id.quit_rb).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling quit returns to the dish menu and keeps the activity running. Confirming it
        // sets the ready-to-quit flag and finishes the activity.
        dialog.findViewById(R.id.d_login_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(((RadioButton) main.findViewById(R.id.maindishmenu)).isChecked());
        assertFalse(main.isFinishing());

        enterSettings(main, "1234");
        main.findViewById(R.id.quit_rb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.d_login_confirm).performClick();
        assertTrue(app.isbReadyQuit());
        assertTrue(main.isFinishing());
    }
}
