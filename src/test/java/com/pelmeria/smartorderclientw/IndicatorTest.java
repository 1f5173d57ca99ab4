/*
 * Checks the indicators at the top of the main screen. A battery broadcast sets the level text and
 * an icon band: 15 gives battery_20, 50 gives battery_60 and 90 gives battery_100. The web icon is
 * online when the POS answers, and offline, with an error toast, when the network IP points
 * nowhere. The cart badge stays hidden until dishes are added and then shows their count.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 33: the battery, online and cart indicators at the top of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorTest extends AppTest {

    @Test
    public void batteryOnlineAndCartIndicatorsFollowTheirSources() {
        MainActivity main = startAtOpenTable("");
        // The online icon is awaited first, before the other indicators are checked.
        waitFor(() -> icon(main, R.id.ivWeb) == R.drawable.online);

        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15));
        // The always-true waitFor comes before reading the views, giving the broadcast time to
        // reach the receiver.
        waitFor(() -> true);
        assertEquals("15%", ((TextView) main.findViewById(R.id.ivBattery_level)).getText().toString());
        assertEquals(R.drawable.battery_20, icon(main, R.id.ivBattery));
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90));
        waitFor(() -> true);
        assertEquals("90%", ((TextView) main.findViewById(R.id.ivBattery_level)).getText().toString());
        assertEquals(R.drawable.battery_100, icon(main, R.id.ivBattery));

        TextView badge = main.findViewById(R.id.msg_count_tv);
        // An empty cart hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
        quickAddFirstDish(main);
        quickAddFirstDish(main);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Two quick adds give a count of "2"; trim drops any padding around it.
        assertEquals("2", badge.getText().toString().trim());
    }

    @Test
    public void withoutThePosTheOnlineIconStaysOffAndTheAppSaysSo() {
        behindPurchaseCheck();
        DBManager.getInstance(app).updateTableRoomSetting(1, "Main Hall", 1, "T1", 0, 0, 1);
        DBManager.getInstance(app).updateNetWorkip("127.0.0.254");   // nothing listens there
        MainActivity main = startApp();
        main.findViewById(R.id.mydish).performClick();   // my order asks the POS for the table
        String error = main.getString(R.string.toast_logindialog_interneterror);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the failed request the web icon is the offline drawable.
        assertEquals(R.drawable.offline, icon(main, R.id.ivWeb));
    }

    @Test
    public void theBatteryIconStillFollowsAfterTheActivityStopsAndComesBack() {
        behindPurchaseCheck();
        Robolectric.buildActivity(HomeAnimationActivity.class).setup();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // A full stop and restart cycle; the receiver must still answer afterwards.
        controller.pause().stop().restart().start().resume();
        MainActivity main = controller.get();
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
        waitFor(() -> true);
        assertEquals("50%", ((TextView) main.findViewById(R.id.ivBattery_level)).getText().toString());
        assertEquals(R.drawable.battery_60, icon(main, R.id.ivBattery));
    }

    /**
     * Reads the drawable resource id that the view's background was created from.
     */
    private static int icon(MainActivity main, int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Taps the quick-add button of the first dish on the grid and confirms the "added" dialog. */
    private void quickAddFirstDish(MainActivity main) {
        // The grid fills after the screen loads, so the test waits for its first cell.
        waitFor(() -> firstCell(main.findViewById(R.id.rightview)) != null);
        View cell = firstCell(main.findViewById(R.id.rightview));
        cell.findViewById(R.id.quick_add_btn).performClick();
        // Waits until the success dialog is showing, then confirms it.
        waitFor(() -> app.getOrderSuccessDialog() != null && app.getOrderSuccessDialog().isShowing());
        app.getOrderSuccessDialog().findViewById(R.id.yesbtn2).performClick();
        waitFor(() -> true);
    }
}
