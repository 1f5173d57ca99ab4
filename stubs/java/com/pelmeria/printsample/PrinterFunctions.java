/*
 * Stand-in for the receipt printer's status functions (the printer is a device). It asks the
 * printer's address: a TCP connect to the raw printing port with a short time-out, and answers
 * from that. Nothing is printed.
 */
package com.pelmeria.printsample;

import android.content.Context;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

public class PrinterFunctions {

    private static final String TAG = "PrinterFunctions";
    public static int PRINTER_PORT = 9100;
    private static final int TIMEOUT = 2000;

    /** 1 when the printer at portName (its IP) answers, 0 otherwise. */
    public static int CheckStatus2(Context context, String portName, String portSettings, boolean showResult) {
        final String ip = portName;
        final int[] result = {0};
        // the caller runs on the UI thread: connect on a worker and wait for it
        Thread t = new Thread(new Runnable() {
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, PRINTER_PORT), TIMEOUT);
                    result[0] = 1;
                } catch (Exception e) {
                    Log.i(TAG, "printer " + ip + " not reachable: " + e);
                } finally {
                    try {
                        socket.close();
                    } catch (Exception e) {
                    }
                }
            }
        });
        t.start();
        try {
            t.join(TIMEOUT + 500);
        } catch (InterruptedException e) {
        }
        return result[0];
    }

    public static void CheckStatus(Context context, String portName, String portSettings) {
        Log.i(TAG, "printer " + portName + " status: " + CheckStatus2(context, portName, portSettings, false));
    }
}
