package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBHelper;
import com.zenneria.model.Category;
import com.zenneria.model.Dish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Menu times and happy hours (job 31). The app compares the real clock with today's times, so the
 * test writes the synced rows with times relative to now.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTimeTest extends AppTest {

    @Test
    public void categoriesFollowTheirMenuTimeAndTheHappyHourSetsThePrice() {
        behindPurchaseCheck();
        // The app reads these tables when it starts, so every change below is followed by
        // startApp.
        SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
        // Dumplings get a menu time of their own; Drinks stay "All day"; Green tea's happy hour
        // (normally 15:00-18:00) covers now.
        db.execSQL("INSERT INTO menu_time_en (id,name,from_time,to_time,from_day,to_day) VALUES(?,?,?,?,?,?)",
                new Object[]{2, "Lunch", hhmm(-60), hhmm(60), "Everyday", "Everyday"});
        // Category 1 is Dumplings. It is linked to the menu time 2 inserted above.
        db.execSQL("UPDATE category_en SET linked_menu_time=? WHERE category_id=?", new Object[]{2, 1});
        // Dish 20 is Green tea. Its window now runs from an hour ago to an hour ahead.
        db.execSQL("UPDATE happy_hour_en SET start_time=?, end_time=? WHERE dish_id=?",
                new Object[]{hhmm(-60), hhmm(60), 20});

        MainActivity main = startApp();
        assertEquals(Arrays.asList("Drinks", "Dumplings"), categories(main));
        // 1.50 is the happy-hour price; outside the window it is 2.50, as asserted below.
        assertEquals("1.50", drinks(main).get("Green tea"));
        assertEquals("3.00", drinks(main).get("Lemonade"));

        // an hour later neither covers now: Dumplings leave the list and Green tea's price goes back
        db.execSQL("UPDATE menu_time_en SET from_time=?, to_time=? WHERE id=?", new Object[]{hhmm(60), hhmm(120), 2});
        db.execSQL("UPDATE happy_hour_en SET start_time=?, end_time=? WHERE dish_id=?",
                new Object[]{hhmm(60), hhmm(120), 20});
        // The app is started again so that it reads the moved times.
        main = startApp();
        assertEquals(Arrays.asList("Drinks"), categories(main));
        assertEquals("2.50", drinks(main).get("Green tea"));
    }

    /** The time of day, now plus the given minutes, as the menu files write it. */
    private static String hhmm(int minutes) {
        // At 14:05, hhmm(-60) gives "13:05". Within an hour of midnight the window wraps (at 00:30
        // it runs from 23:30 to 01:30). Locale.US keeps the digits ASCII, and the long literal
        // keeps the multiplication from overflowing int.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** The categories on the left list, by their names in the menu. */
    private static List<String> categories(MainActivity main) {
        List<String> names = new ArrayList<>();
        // The adapter is set after startup work, so the list may have none at first.
        waitFor(() -> ((ListView) main.findViewById(R.id.dishtype_listview)).getAdapter() != null);
        ListView list = main.findViewById(R.id.dishtype_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Category) list.getAdapter().getItem(i)).getCategory_name());
        }
        return names;
    }

    /** Taps the Drinks category and reads the prices that the dish grid shows, by dish name. */
    private static Map<String, String> drinks(MainActivity main) {
        ListView list = main.findViewById(R.id.dishtype_listview);
        // Rows are read by child index as positions. That holds only while every row is laid out
        // and the list is not scrolled.
        waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Category) list.getItemAtPosition(i)).getCategory_name().equals("Drinks")) {
                list.getChildAt(i).findViewById(R.id.dishtype_bt).performClick();
            }
        }
        Map<String, String> prices = new HashMap<>();
        // The map is emptied on each poll, so names from a grid shown earlier do not linger.
        waitFor(() -> {
            prices.clear();
            GridView grid = find(main.findViewById(R.id.rightview), GridView.class);
            for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                // The grid only has children for its visible cells; child i shows position
                // firstVisible + i.
                prices.put(((Dish) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i)).getDish_name(),
                        ((TextView) grid.getChildAt(i).findViewById(R.id.grid_price)).getText().toString());
            }
            // Green tea appearing is the sign that the Drinks grid is on screen.
            return prices.containsKey("Green tea");
        });
        return prices;
    }
}
