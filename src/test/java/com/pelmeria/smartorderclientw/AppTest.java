package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelmeria.sqlite.DBHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.TableRoomSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.PosStandIn;

/**
 * Base of the tests that run the app against the POS stand-in (at PosStandIn.HOST): a device on Wi-Fi at 127.0.0.1,
 * and the app's singletons built anew for each test's application.
 */
public abstract class AppTest {
    protected static PosStandIn pos;
    /** The device's shared storage, kept for the whole run: the app keeps its paths in static fields. */
    private static Path storage;
    protected GlobalParam app;

    @BeforeClass
    public static void startPos() throws Exception {
        // Statics are per Robolectric sandbox, so each sandbox starts its own POS; system
        // properties are shared across the JVM, which is why they hold the counter.
        if (pos == null) {
            // a loopback address of this sandbox's own (a JVM may hold several Robolectric sandboxes),
            // so that test runs side by side don't share ports
            int sandbox = Integer.getInteger("pos.sandboxes", 0) + 1;
            System.setProperty("pos.sandboxes", String.valueOf(sandbox));
            System.setProperty("pos.host", "127." + (1 + ProcessHandle.current().pid() % 250) + ".1." + sandbox);
            pos = PosStandIn.start(new File("stubs/pos"));
        }
    }

    @Before
    public void device() throws Exception {
        // Clears each class's static field of its own type, so getInstance builds anew against
        // this test's application.
        for (Class<?> c : new Class<?>[]{DBHelper.class, DBManager.class, DBView.class, DataUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        if (storage == null) {
            storage = Files.createTempDirectory("sdcard");
        }
        // The same temp directory each time; it is created once per run, so files left by one test
        // can be seen by the next.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        app = (GlobalParam) RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A fixed ANDROID_ID, so the device identity is the same in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4086");
        // Resets POS state that earlier tests may have left: logins, sold-out items, and tables 1
        // and 2.
        pos.loggedIn().clear();
        pos.soldOut().clear();
        pos.closeTable(1);
        pos.closeTable(2);
    }

    /** Lets the app's network tasks that are still running end on the main looper, so that no reply of this
     *  test reaches the next one's application (at most 20 seconds; a task that takes longer is left). */
    @After
    public void endTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Done only when no pool thread is busy, nothing is queued, and the looper has nothing
            // pending; checking after the idle lets posted results run first.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The state of a device behind the purchase check: the POS address saved and the menu synced. */
    protected void behindPurchaseCheck() {
        DBManager.getInstance(app).updateNetWorkip(PosStandIn.HOST);
        // sync returns only once Synclocaldata has finished.
        sync(new Intent(app, Synclocaldata.class));
    }

    protected Synclocaldata sync(Intent intent) {
        final Synclocaldata activity = Robolectric.buildActivity(Synclocaldata.class, intent).setup().get();
        waitFor(activity::isFinishing);
        return activity;
    }

    /** Starts the launcher and the MainActivity that it hands on to. */
    protected MainActivity startApp() {
        Robolectric.buildActivity(HomeAnimationActivity.class).setup();
        // getNextStartedActivity takes the intent off the list; a second call gives the next one
        // or null.
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Behind the check, the tablet assigned to table 1 (as the table setting stores it), the table open at
     *  the POS with that code, and the app started until its AskTableInfo has loaded the order. */
    protected MainActivity startAtOpenTable(String code) {
        behindPurchaseCheck();
        DBManager.getInstance(app).updateTableRoomSetting(1, "Main Hall", 1, "T1", 0, 0, 1);
        String orderId = pos.openTable(1, code);
        MainActivity main = startApp();
        // The order counts as loaded once the app's current order id equals the one the POS gave.
        waitFor(() -> orderId.equals(app.getCurOrderId()));
        return main;
    }

    /** The device's table setting holds room 1 "Main Hall" and table 2 "T2". */
    protected void assertTableT2Saved() {
        TableRoomSet saved = DBView.getInstance(app).queryTableRoomSet();
        assertEquals(1, saved.getRoom_id());
        assertEquals("Main Hall", saved.getRoom_name());
        assertEquals(2, saved.getTable_id());
        assertEquals("T2", saved.getTable_name());
    }

    /** The first view of the given type in the tree under v, or null. */
    protected static <T> T find(View v, Class<T> type) {
        // Depth-first, parent before children, and v itself counts as a match.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first cell of the first list or grid under v, or null. */
    protected static View firstCell(View v) {
        AdapterView<?> list = find(v, AdapterView.class);
        // getChildAt(0) is the first laid-out cell, null until the adapter has laid any out.
        return list == null ? null : list.getChildAt(0);
    }

    /** Runs the main looper until the condition holds (the app's network work runs on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before each check, so results that threads post to the main looper are run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // Fails after 20 s, so a condition that never holds does not hang the run.
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
