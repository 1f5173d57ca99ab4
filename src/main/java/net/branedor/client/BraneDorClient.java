/*
 * Runs a JSON line protocol over one TCP socket using two daemon threads. The constructor starts a
 * reader thread that connects, starts a writer thread draining the queue that send fills from any
 * thread, reports onConnect and then reads lines until the stream ends. Every callback, connection
 * events and the handlers picked by received method names, runs on the reader thread, one line at
 * a time in arrival order.
 */
package net.branedor.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.branedor.protocols.json.RemoteCall;

/**
 * Line-based JSON socket client. The constructor connects in the background; each RemoteCall is
 * sent as one JSON line, and each line received is handed to the public method of this object
 * whose name is the message's "method" and that takes one JsonObject.
 */
public abstract class BraneDorClient {
	private static final String TAG = "BraneDorClient";
	/**
	 * 10 s, used only for the connect; no read timeout is set, so readLine waits until a line
	 * arrives or the socket ends.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	/** Lines waiting to be written; calls sent before the connection is up wait here. */
	private final BlockingQueue<String> outgoing = new LinkedBlockingQueue<String>();

	/**
	 * Returns at once; the outcome arrives later through onConnect or onConnectFail on the reader
	 * thread.
	 */
	public BraneDorClient(final String host, final int port) {
		start(new Runnable() {
			@Override
			public void run() {
				connectAndRead(host, port);
			}
		});
	}

	/**
	 * These three are protected, and getMethod finds only public methods, so a received line can't
	 * trigger them.
	 */
	protected abstract void onConnect(String connectMessage);

	protected abstract void onDisconnect(String disconnectMessage);

	protected abstract void onConnectFail(Exception exception);

	public abstract void onLogin(JsonObject json);
	public abstract void onLoginError(JsonObject json);
	public abstract void onEndCall(JsonObject json);
	public abstract void refreshmenutime(JsonObject json);
	public abstract void refreshhappyhour(JsonObject json);
	public abstract void OnSyncData(JsonObject json);
	public abstract void OnRefreshData(JsonObject json);
	public abstract void OnSyncPrinter(JsonObject json);
	public abstract void combineTable(JsonObject json);
	public abstract void changeTable(JsonObject json);
	public abstract void changeTableInfo(JsonObject json);
	public abstract void tableInfo(JsonObject json);
	public abstract void FinishTable(JsonObject json);
	public abstract void tableNotOpen(JsonObject json);
	public abstract void clientOrder(JsonObject json);
	public abstract void ModifyOrder(JsonObject json);
	public abstract void DeleteOrder(JsonObject json);
	public abstract void RetreatOrder(JsonObject json);
	public abstract void LabelOrder(JsonObject json);
	public abstract void onWaiterCall(JsonObject json);
	public abstract void onWaiterWater(JsonObject json);
	public abstract void onBillCall(JsonObject json);
	public abstract void onChangeError(JsonObject json);
	public abstract void onOpenError(JsonObject json);

	/**
	 * Queue the call; it is written as one JSON line once connected
	 */
	public void send(RemoteCall call) {
		// The string is built now, so later puts on the same RemoteCall aren't sent; the unbounded
		// queue never blocks here.
		outgoing.add(call.toString());
	}

	private static void start(Runnable runnable) {
		Thread thread = new Thread(runnable, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	private void connectAndRead(String host, int port) {
		Socket socket = new Socket();
		BufferedReader reader;
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			final Writer writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			// The writer starts before onConnect, so lines queued before the connect go out right
			// away.
			start(new Runnable() {
				@Override
				public void run() {
					writeLines(writer);
				}
			});
		} catch (IOException e) {
			onConnectFail(e);
			return;
		}
		onConnect("Connected to " + host + ":" + port);
		String disconnectMessage = "Disconnected from " + host + ":" + port;
		try {
			String line;
			// readLine returns null when the server closes the stream, keeping the plain
			// disconnect message; an IOException replaces it with the exception text.
			while ((line = reader.readLine()) != null) {
				handle(line);
			}
		} catch (IOException e) {
			disconnectMessage = e.toString();
		}
		try {
			// Closing the socket closes its streams, so the writer's next write fails and its loop
			// ends, once another line has been taken.
			socket.close();
		} catch (IOException e) {
			Log.i(TAG, "close: " + e);
		}
		onDisconnect(disconnectMessage);
	}

	private void writeLines(Writer writer) {
		try {
			while (true) {
				// take blocks until a line is queued; the newline ends the line for the peer and
				// flush sends each one at once. A line taken when the write fails is dropped.
				writer.write(outgoing.take() + "\n");
				writer.flush();
			}
		} catch (Exception e) {
			Log.i(TAG, "writer stopped: " + e);
		}
	}

	private void handle(String line) {
		String method = null;
		try {
			// A JSON array or primitive fails the cast, and a missing "method" gives
			// NullPointerException; both reach the generic catch and the line is only logged.
			JsonObject json = (JsonObject) new JsonParser().parse(line);
			method = json.get("method").getAsString();
			// Matches a public method with exactly one JsonObject parameter, e.g.
			// {"method":"onLogin"} calls onLogin(json); an unknown name throws
			// NoSuchMethodException, which is logged.
			Method target = getClass().getMethod(method, JsonObject.class);
			target.invoke(this, json);
		} catch (InvocationTargetException e) {
			Log.i(TAG, "The method: " + method + " reports: " + e.getTargetException());
		} catch (Exception e) {
			Log.i(TAG, "Cannot handle line: " + line + " (" + e + ")");
		}
	}
}
