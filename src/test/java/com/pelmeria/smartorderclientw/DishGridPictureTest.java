/*
 * On a large landscape screen, this test opens the Dumplings category and checks each dish's
 * picture in the grid. Before that it deletes the thumbnail of dish 12, so that dish must show the
 * error drawable. Every other dish must show a bitmap loaded from PICTURES plus its id plus
 * "_thum.jpg", 60 pixels wide. The finally block puts dish 12's file back, so later tests find it
 * again.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmeria.smartorderclient.R;
import com.zenneria.model.Dish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Job 2: the dish grid shows each dish's synced picture, and the error image where the picture is missing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class DishGridPictureTest extends AppTest {

    /**
     * For example, dish 5's thumbnail is /mnt/sdcard/posimage/en/5_thum.jpg.
     */
    private static final String PICTURES = "/mnt/sdcard/posimage/en/";

    @Test
    public void theGridShowsTheDishPicturesAndTheErrorImageForAMissingOne() throws Exception {
        behindPurchaseCheck();
        MainActivity main = startApp();
        shadowOf(Looper.getMainLooper()).idle();
        File mushroom = new File(PICTURES + "12_thum.jpg");
        try {
            // The file is deleted before the category is opened, so the grid finds it missing when
            // it loads.
            mushroom.delete();
            ListView categories = main.findViewById(R.id.dishtype_listview);
            // Makes the ListView create its rows, so that getChildAt returns the category buttons.
            shadowOf(categories).populateItems();
            for (int i = 0; i < categories.getChildCount(); i++) {
                Button category = categories.getChildAt(i).findViewById(R.id.dishtype_bt);
                if (category.getText().toString().equals("Dumplings")) {
                    category.performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();

            // The grid is the first page of the ScrollLayout.
            GridView grid = (GridView) ((ScrollLayout) main.findViewById(R.id.src_layout)).getChildAt(0);
            int missing = 0;
            // Pairs child i with item i, which holds while the grid shows from its first item.
            for (int i = 0; i < grid.getChildCount(); i++) {
                Dish dish = (Dish) grid.getItemAtPosition(i);
                View item = grid.getChildAt(i);
                Drawable shown = ((ImageView) item.findViewById(R.id.grid_image)).getDrawable();
                if (dish.getDish_id() == 12) {
                    assertEquals(R.drawable.error, shadowOf(shown).getCreatedFromResId());
                    missing++;
                } else {
                    Bitmap picture = ((BitmapDrawable) shown).getBitmap();
                    // Matches the file path the bitmap was decoded from.
                    assertEquals(PICTURES + dish.getDish_id() + "_thum.jpg", shadowOf(picture).getCreatedFromPath());
                    assertEquals(60, picture.getWidth());
                }
            }
            // Exactly one cell, dish 12's, may show the error image.
            assertEquals(1, missing);
        } finally {
            // REPLACE_EXISTING lets the copy succeed whether or not the app made the file again.
            Files.copy(new File("stubs/pos/images/12_thum.png").toPath(), mushroom.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
