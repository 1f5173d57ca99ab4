package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Dish;
import com.zenneria.model.Printer;
import com.zenneria.model.SubDishGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

/** Job 16: Synclocaldata downloads the menu from the POS and replaces the local tables with it. */
@RunWith(RobolectricTestRunner.class)
public class MenuSyncTest extends AppTest {

    @Test
    public void syncFillsTheTablesFromThePosAndFetchesThePictures() throws Exception {
        File thumb = new File("/mnt/sdcard/posimage/en/10_thum.jpg");
        thumb.setLastModified(0);
        Intent intent = new Intent(app, Synclocaldata.class);
        intent.putExtra("firstInit", 1);
        DBManager.getInstance(app).updateNetWorkip("127.0.0.1");
        sync(intent);

        DBView db = DBView.getInstance(app);
        assertEquals(6, db.queryAllDish(0).size());
        Dish pork = db.queryDish(0, 1).get(0);
        assertEquals(10, pork.getDish_id());
        assertEquals("Pork dumplings", pork.getDish_name());
        assertEquals(0, new BigDecimal("8.50").compareTo(pork.getDish_price()));
        assertEquals("D10", pork.getItemCode());
        assertEquals("10_thum.jpg", pork.getThumbnail());
        assertEquals("猪肉饺子", db.queryDish(1, 1).get(0).getDish_name());
        SubDishGroup toppings = db.querySubDishGroup(0, 10).get(0);
        assertEquals("Toppings", toppings.getSubdish_groupname());
        assertEquals(2, toppings.getSelected_num());
        assertEquals("Alice", db.queryStaffByPassword("1234").getUsername());
        assertEquals(2, db.queryStaff().size());
        Printer kitchen = db.queryPrinter().get(0);
        assertEquals("Kitchen", kitchen.getPrinter_name());
        assertEquals("127.0.0.1", kitchen.getPrinter_ip());
        assertEquals(1, db.getDataint());
        assertEquals(1, db.queryUiset().getMenu_showprice());
        assertEquals("Demo Bistro", db.queryCompany(0).getName());
        assertEquals(1, app.getFirstInitData());

        assertTrue(thumb.lastModified() > 0);
        assertArrayEquals(Files.readAllBytes(new File("stubs/pos/images/10_thum.png").toPath()),
                Files.readAllBytes(thumb.toPath()));
    }

    @Test
    public void aSecondSyncReplacesTheMenuInsteadOfAddingToIt() {
        behindPurchaseCheck();
        int version = pos.bumpMenuVersion();
        sync(new Intent(app, Synclocaldata.class));

        DBView db = DBView.getInstance(app);
        assertEquals(6, db.queryAllDish(0).size());
        assertEquals(6, db.queryAllDish(1).size());
        assertEquals(2, db.queryCategory(0).size());
        assertEquals(3, db.queryAllSubdish(0).size());
        assertEquals(1, db.querySubDishGroup(0, 10).size());
        assertEquals(2, db.queryStaff().size());
        assertEquals(1, db.queryPrinter().size());
        assertEquals(2, db.queryTable().size());
        assertEquals(1, db.queryHappyHour(0).size());
        assertEquals(version, db.getMenuversionNum());
    }

    @Test
    public void aSyncWithThePosDownKeepsTheMenuAndSaysSo() {
        behindPurchaseCheck();
        DBManager.getInstance(app).updateNetWorkip("127.0.0.3");
        Intent intent = new Intent(app, Synclocaldata.class);
        intent.putExtra("renovateType", 1);
        intent.putExtra("firstInit", 1);
        sync(intent);

        assertEquals("Menu download failed, the menu was not changed.", ShadowToast.getTextOfLatestToast());
        DBView db = DBView.getInstance(app);
        assertEquals(6, db.queryAllDish(0).size());
        assertEquals("Alice", db.queryStaffByPassword("1234").getUsername());
        // a first sync that failed rebuilds MainActivity on its menu view
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("action", 0));
    }
}
