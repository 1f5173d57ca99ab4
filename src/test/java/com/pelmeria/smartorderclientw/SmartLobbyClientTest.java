/*
 * Drives SmartLobbyClient against a ServerSocket that the test opens on a free loopback port, with
 * the test playing the server side by hand. Each test builds a client through connect and takes
 * its connection with accept. It then writes newline-ended JSON messages to the client or reads
 * one line from it. It checks the application's call flags, the CallFragment on screen, or the
 * order id and code the client records. The fields app and pos and the helpers startApp,
 * behindPurchaseCheck and waitFor are inherited from AppTest.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

import net.branedor.client.SmartLobbyClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The socket client (net.branedor), which nothing in the app starts, with CallFragment as its listener. */
@RunWith(RobolectricTestRunner.class)
public class SmartLobbyClientTest extends AppTest {

    @Test
    public void aCallGoesOutAsALineAndTheReplyReachesTheClientAndItsListener() throws Exception {
        behindPurchaseCheck();
        MainActivity main = startApp();
        // Port 0 lets the system pick any free port, which connect then reads back with
        // getLocalPort. The backlog of 1 is enough because only one client ever dials in.
        // Try-with-resources closes the server even when an assertion fails.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SmartLobbyClient client = connect(server);
            // Stores the test's client in the application object, so app code that fetches the
            // client from there talks to this socket.
            app.setSoClient(client);
            // The water flag is set before the fragment is created, so its view starts in the
            // cancel state that the assertion below checks.
            app.set_bCalledWater(true);
            // CallFragment registers its endCall for the client's onCallEnd event
            CallFragment calls = new CallFragment();
            main.getSupportFragmentManager().beginTransaction().replace(R.id.rightview, calls).commit();
            // Runs the commit at once, so getView below returns the created view rather than null.
            main.getSupportFragmentManager().executePendingTransactions();
            TextView tvWater = calls.getView().findViewById(R.id.tvWater);
            assertEquals(main.getString(R.string.cancel_call_water), tvWater.getText().toString());

            // Blocks until the client connects, for at most the 10 s timeout set in connect, and
            // throws SocketTimeoutException if it never does.
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                client.sendWaiterWater("1", "1001");
                // readLine blocks until the client has written a whole line, so each call must end
                // with a newline to be read here.
                JsonObject call = JsonParser.parseString(in.readLine()).getAsJsonObject();
                assertEquals("waiterWater", call.get("method").getAsString());
                assertEquals("1", call.get("deviceid").getAsString());
                assertEquals("1001", call.get("orderid").getAsString());

                OutputStream out = socket.getOutputStream();
                // The trailing newline ends the message; without it a line-based reader would keep
                // waiting for more input.
                out.write("{\"method\":\"endCall\",\"deviceid\":\"1\",\"callway\":7}\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                // the client's own handler clears the flag, the listener resets the water button
                waitFor(() -> !app.get_bCalledWater());
                waitFor(() -> main.getString(R.string.call_water).equals(tvWater.getText().toString()));
                assertEquals(main.getString(R.string.endcall), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void aCallScreenThatWasLeftGetsNoMoreEndCalls() throws Exception {
        behindPurchaseCheck();
        MainActivity main = startApp();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SmartLobbyClient client = connect(server);
            app.setSoClient(client);
            // Both flags are set so the two endCall lines below each have a call to clear.
            app.set_bCalledService(true);
            app.set_bCalledWater(true);
            main.getSupportFragmentManager().beginTransaction().replace(R.id.rightview, new CallFragment()).commit();
            main.getSupportFragmentManager().executePendingTransactions();
            // the guest goes on to another screen
            main.getSupportFragmentManager().beginTransaction().replace(R.id.rightview, new AboutFeedbackFragment()).commit();
            main.getSupportFragmentManager().executePendingTransactions();

            try (Socket socket = server.accept()) {
                OutputStream out = socket.getOutputStream();
                // Both messages go out in one write, so the client has to split consecutive lines
                // from a single chunk of input.
                out.write(("{\"method\":\"endCall\",\"deviceid\":\"1\",\"callway\":1}\n"
                        + "{\"method\":\"endCall\",\"deviceid\":\"1\",\"callway\":7}\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                // the lines are read in turn: once the second is handled, the first has reached the listeners
                waitFor(() -> !app.get_bCalledWater());
                // Runs any work still posted to the main looper, so a listener that was still
                // registered would have shown its toast by now.
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(app.get_bCalledService());
                // No toast at all shows the CallFragment that was replaced no longer reacts to
                // endCall.
                assertNull(ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void withNoOrderOfItsOwnTheDeviceTakesOverTheOpenOrderThatTableInfoReports() throws Exception {
        behindPurchaseCheck();
        // A table setting for T1 in Main Hall is saved before start, so the app runs its table
        // query at startup.
        DBManager.getInstance(app).updateTableRoomSetting(1, "Main Hall", 1, "T1", 0, 0, 1);
        startApp();
        // Waits until pos has a login and the table dialog exists, so the startup query has
        // finished before the empty order id is checked.
        waitFor(() -> !pos.loggedIn().isEmpty() && app.getAskTableInfoDialog() != null);
        assertEquals("", app.getCurOrderId());
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SmartLobbyClient client = connect(server);
            try (Socket socket = server.accept()) {
                // The server pushes tableInfo without any request from the client. Because the
                // device has no order id of its own, the reply's orderid 1001 and code 4321 are
                // adopted.
                socket.getOutputStream().write(("{\"method\":\"tableInfo\",\"deviceid\":\"1\",\"number\":2,\"status\":2,"
                        + "\"orderid\":\"1001\",\"orderstatus\":0,\"starttime\":\"\",\"ordertime\":\"\",\"code\":\"4321\","
                        + "\"detail\":[]}\n").getBytes(StandardCharsets.UTF_8));
                waitFor(() -> "1001".equals(app.getCurOrderId()));
                assertEquals("4321", app.getCode());
            }
        }
    }

    /** A client of the app's, joined to its database and application, that connects to the given server. */
    private SmartLobbyClient connect(ServerSocket server) throws Exception {
        // Bounds accept to 10000 ms, so a client that never connects fails the test instead of
        // hanging it.
        server.setSoTimeout(10000);
        SmartLobbyClient client = new SmartLobbyClient("127.0.0.1", server.getLocalPort());
        // Gives the client the database view, the database manager and the application that it
        // reads from and writes reply results into.
        client.SetDBAndGlobal(DBView.getInstance(app), DBManager.getInstance(app), app);
        return client;
    }
}
