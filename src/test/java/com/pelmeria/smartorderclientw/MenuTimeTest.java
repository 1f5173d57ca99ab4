package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.pelmeria.smartorderclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTimeTest extends AppTest {

    @Test
    public void allDayCategoriesAndTheirDishesShow() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        waitFor(() -> {
            ListView list = main.findViewById(R.id.dishtype_listview);
            return list != null && list.getAdapter() != null;
        });
        ListView list = main.findViewById(R.id.dishtype_listview);
        assertEquals(2, list.getAdapter().getCount());
        System.out.println("NOWCAT " + app.getNowCategory().getCategory_name());
    }
}
