package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.printsample.PrinterFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Job 18, the test print when the printer does not answer (SettingsTest has the one that does). */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest extends AppTest {

    @Test
    public void aTestPrintToAPrinterThatDoesNotAnswerSaysNothingIsOk() throws Exception {
        behindPurchaseCheck();
        MainActivity main = startApp();
        SettingsTest.enterSettings(main, "1234");
        main.findViewById(R.id.printerset_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int port = PrinterFunctions.PRINTER_PORT;
        try {
            // a port of the printer's address where nothing listens
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            PrinterFunctions.PRINTER_PORT = closed.getLocalPort();
            closed.close();
            int toasts = ShadowToast.shownToastCount();
            main.findViewById(R.id.set_testprintbtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts, ShadowToast.shownToastCount());
        } finally {
            PrinterFunctions.PRINTER_PORT = port;
        }
    }
}
