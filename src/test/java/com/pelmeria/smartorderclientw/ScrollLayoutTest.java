/*
 * Tests ScrollLayout on a large landscape screen by feeding real MotionEvents through MainActivity
 * and then drawing frames so the pager's scroll can finish. One test checks that next and previous
 * stay on the only dish page, and that a tap still chooses the grid cell under the finger. The
 * other opens a dish detail and moves between its two pages by dragging and by the info checkbox.
 * The helpers send the events first, then call frames to let the scroll settle before any
 * assertion.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.pelmeria.smartorderclient.R;
import com.zenneria.model.Dish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** ScrollLayout, the pager of the dish pages and of the dish detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ScrollLayoutTest extends AppTest {

    /**
     * Builds one event at window coordinates. down is the gesture's start time and must be the
     * same for every event of one gesture, while time is this event's own time. The event is
     * recycled after dispatch because obtain takes it from a pool.
     */
    private static void touch(MainActivity main, int action, long down, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        main.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger moved across the view's middle row, from fromX to toX (in the view), in 100 ms. */
    private static void drag(MainActivity main, View view, float fromX, float toX) {
        int[] at = new int[2];
        // getLocationInWindow turns view-relative x into window x, which dispatchTouchEvent on the
        // activity expects.
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(main, MotionEvent.ACTION_DOWN, t, t, at[0] + fromX, y);
        for (int i = 1; i <= 10; i++) {
            // There are ten moves, 10 ms apart. For example, fromX 800 and toX 100 give steps of
            // -70: 730, 660, and so on down to 100.
            touch(main, MotionEvent.ACTION_MOVE, t, t + i * 10, at[0] + fromX + (toX - fromX) * i / 10, y);
        }
        // The up comes 10 ms after the last move, at the final x, so the fling ends where the drag
        // does.
        touch(main, MotionEvent.ACTION_UP, t, t + 110, at[0] + toX, y);
        frames(main);
    }

    /** A second of frames drawn, which runs the pager's scrolling (Robolectric draws nothing of itself). */
    private static void frames(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // One bitmap is reused for every frame. 20 rounds of 50 ms advance the looper by one
        // second.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(frame));
        }
    }

    /** A tap on the middle of the view. */
    private static void tap(MainActivity main, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(main, MotionEvent.ACTION_DOWN, t, t, x, y);
        // Releasing after 50 ms keeps the gesture a tap, not a long press. The 500 ms afterwards
        // gives the looper time to run what the tap posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(main, MotionEvent.ACTION_UP, t, t + 50, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private MainActivity openDishPage() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        // Idling lets the dish grid be laid out before the tests read its children.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void nextAndPreviousStayOnTheOnlyDishPageAndATapStillReachesTheGrid() {
        MainActivity main = openDishPage();
        ScrollLayout pages = main.findViewById(R.id.src_layout);
        // A single child means all dishes fit on one page, so next and previous have nowhere to
        // go.
        assertEquals(1, pages.getChildCount());
        GridView grid = (GridView) pages.getChildAt(0);

        main.findViewById(R.id.btnNext).performClick();
        frames(main);
        // Both the page index and the scroll offset must stay at 0. A turn that moved the offset
        // without changing the page would still fail.
        assertEquals(0, pages.getPage());
        assertEquals(0, pages.getScrollX());
        main.findViewById(R.id.btnPrev).performClick();
        frames(main);
        assertEquals(0, pages.getPage());
        assertEquals(0, pages.getScrollX());

        // the tapped dish is the one chosen (not one a page further), and its detail opens
        Dish third = (Dish) grid.getItemAtPosition(2);
        tap(main, grid.getChildAt(2).findViewById(R.id.grid_image));
        assertEquals(third.getDish_id(), app.getchoosedDish().getDish_id());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rightview) instanceof ChoosedDishFragment);
    }

    @Test
    public void theDishDetailTurnsToItsDescriptionByDragOrByTheInfoBox() {
        MainActivity main = openDishPage();
        GridView grid = (GridView) ((ScrollLayout) main.findViewById(R.id.src_layout)).getChildAt(0);
        // Clicking the first cell opens its detail, which puts two pages in the pager, picture and
        // description.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ScrollLayout pages = main.findViewById(R.id.src_layout);
        CheckBox info = main.findViewById(R.id.info_cbox);
        assertEquals(2, pages.getChildCount());
        int width = pages.getWidth();
        // The drags are given as fractions of the width. For example, with width 1000 the finger
        // goes from 800 to 100, and page 1 sits at scrollX 1000.
        assertTrue(width > 0);

        // a drag to the left turns to the description, and the page listener ticks the box
        drag(main, pages, width * 0.8f, width * 0.1f);
        assertEquals(1, pages.getPage());
        assertEquals(width, pages.getScrollX());
        assertTrue(info.isChecked());
        // there is no third page
        drag(main, pages, width * 0.8f, width * 0.1f);
        assertEquals(1, pages.getPage());
        assertEquals(width, pages.getScrollX());

        // the box turns back to the picture
        info.performClick();
        frames(main);
        assertFalse(info.isChecked());
        assertEquals(0, pages.getPage());
        assertEquals(0, pages.getScrollX());
    }
}
