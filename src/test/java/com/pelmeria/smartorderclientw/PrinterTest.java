/*
 * Drives the printer settings screen, reached with PIN 1234. A test print to a local port where
 * nothing listens must add no toast. A printer sync must rebuild the printer list from the printer
 * table. PrinterFunctions.PRINTER_PORT is a static field shared by every test in the JVM, so the
 * test that changes it restores it in finally.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.printsample.PrinterFunctions;
import com.pelmeria.sqlite.DBHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Job 18, the test print when the printer does not answer (SettingsTest has the one that does), and a printer sync. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest extends AppTest {

    @Test
    public void aTestPrintToAPrinterThatDoesNotAnswerSaysNothingIsOk() throws Exception {
        behindPurchaseCheck();
        MainActivity main = startApp();
        SettingsTest.enterSettings(main, "1234");
        main.findViewById(R.id.printerset_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Saved so the finally block can put it back. Left changed, it would leak into later
        // tests.
        int port = PrinterFunctions.PRINTER_PORT;
        try {
            // a port of the printer's address where nothing listens
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            // Port 0 makes the OS choose a free port. Closing the socket right away leaves a port
            // that refuses connections.
            PrinterFunctions.PRINTER_PORT = closed.getLocalPort();
            closed.close();
            // Counting toasts, not reading the latest one, proves that no new toast appeared at
            // all, an "ok" included.
            int toasts = ShadowToast.shownToastCount();
            main.findViewById(R.id.set_testprintbtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts, ShadowToast.shownToastCount());
        } finally {
            PrinterFunctions.PRINTER_PORT = port;
        }
    }

    @Test
    public void aPrinterSyncListsTheNewPrinters() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        SettingsTest.enterSettings(main, "1234");
        main.findViewById(R.id.printerset_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SQLiteDatabase db = DBHelper.getInstance(app).getDatabase(true);
        // The Kitchen row is removed and only Bar is inserted, so the first row can show Bar only
        // if the fragment reloads the printer table during the sync.
        db.delete("printer", null, null);
        db.execSQL("INSERT INTO printer(printer_id,printer_name,printer_type,printer_ip) values(2,'Bar','ESC','127.0.0.2')");
        ((PrinterSettingFragment) SettingsTest.shown(main, R.id.rightview)).SyncPrinter(new JsonObject());
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.printnamelist);
        // populateItems makes the ListView build its rows, which Robolectric does not do without a
        // layout pass. Without it, getChildAt(0) would be null.
        shadowOf(list).populateItems();
        Button bar = list.getChildAt(0).findViewById(R.id.printer_bt);
        assertEquals("Bar", bar.getText().toString());
        // Clicking a printer button fills the detail fields, so the address shown is Bar's.
        bar.performClick();
        assertEquals("127.0.0.2", ((TextView) main.findViewById(R.id.set_printaddressTv)).getText().toString());
    }
}
