/*
 * Runs the Synclocaldata service through sync and checks what it leaves behind: the local SQLite
 * tables read through DBView, a downloaded thumbnail file, and the app's first-init flag.
 * posDishes counts the dishes straight from the POS's menu file, so the first and third tests
 * compare against the source data rather than a fixed number. rows takes a snapshot of nine table
 * counts, which the second test compares before and after a repeat sync. The third test points the
 * app at an address with no POS, then checks that the old menu is kept, that the failure toast
 * appears and that MainActivity is started again.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonParser;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.PosStandIn;

/** Job 16: Synclocaldata downloads the menu from the POS and replaces the local tables with it. */
@RunWith(RobolectricTestRunner.class)
public class MenuSyncTest extends AppTest {

    /** The number of dishes in the stand-in's menu. */
    private static int posDishes() throws Exception {
        // The file holds JSON despite its .html name. The length of its "dish" array is the number
        // of dish rows a full sync must produce in one language.
        String dishes = new String(Files.readAllBytes(new File("stubs/pos/Dishs_0.html").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(dishes).getAsJsonObject().getAsJsonArray("dish").size();
    }

    @Test
    public void syncFillsTheTablesFromThePosAndFetchesThePictures() throws Exception {
        File thumb = new File("/mnt/sdcard/posimage/en/10_thum.jpg");
        // The file's time is reset to 0 first, so the lastModified() > 0 check at the end proves
        // that this sync wrote the file again.
        thumb.setLastModified(0);
        Intent intent = new Intent(app, Synclocaldata.class);
        // The firstInit extra of 1 is checked at the end through app.getFirstInitData().
        intent.putExtra("firstInit", 1);
        // The POS address is saved in the database before the intent runs.
        DBManager.getInstance(app).updateNetWorkip(PosStandIn.HOST);
        sync(intent);

        DBView db = DBView.getInstance(app);
        // The first argument of these queries picks the language. Under 0 the dish reads "Pork
        // dumplings"; under 1 it has its second-language name.
        assertEquals(posDishes(), db.queryAllDish(0).size());
        Dish pork = db.queryDish(0, 1).get(0);
        assertEquals(10, pork.getDish_id());
        assertEquals("Pork dumplings", pork.getDish_name());
        // compareTo ignores scale, so a stored 8.5 still matches "8.50", where equals would not.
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
        assertEquals("", db.queryCompany(0).getActive_code());
        assertEquals(1, app.getFirstInitData());

        assertTrue(thumb.lastModified() > 0);
        // The saved thumbnail must hold exactly the bytes of the POS's .png file, although it is
        // stored under a .jpg name.
        assertArrayEquals(Files.readAllBytes(new File("stubs/pos/images/10_thum.png").toPath()),
                Files.readAllBytes(thumb.toPath()));
    }

    @Test
    public void aSecondSyncReplacesTheMenuInsteadOfAddingToIt() {
        behindPurchaseCheck();
        DBView db = DBView.getInstance(app);
        // The counts are taken before the sync. Equal counts afterwards mean the sync replaced the
        // rows rather than appending a second copy.
        int[] rows = rows(db);
        // bumpMenuVersion returns the new version number, which the sync must store as the menu
        // version.
        int version = pos.bumpMenuVersion();
        sync(new Intent(app, Synclocaldata.class));

        assertArrayEquals(rows, rows(db));
        assertEquals(version, db.getMenuversionNum());
    }

    private static int[] rows(DBView db) {
        return new int[]{db.queryAllDish(0).size(), db.queryAllDish(1).size(), db.queryCategory(0).size(),
                db.queryAllSubdish(0).size(), db.querySubDishGroup(0, 10).size(), db.queryStaff().size(),
                db.queryPrinter().size(), db.queryTable().size(), db.queryHappyHour(0).size()};
    }

    @Test
    public void aSyncWithThePosDownKeepsTheMenuAndSaysSo() throws Exception {
        behindPurchaseCheck();
        // An address where no POS answers makes the download fail.
        DBManager.getInstance(app).updateNetWorkip("127.0.0.3");
        Intent intent = new Intent(app, Synclocaldata.class);
        intent.putExtra("renovateType", 1);
        intent.putExtra("firstInit", 1);
        sync(intent);

        assertEquals("Menu download failed, the menu was not changed.", ShadowToast.getTextOfLatestToast());
        DBView db = DBView.getInstance(app);
        // The dish count still equals the POS file's, so the failed sync left the earlier tables
        // in place.
        assertEquals(posDishes(), db.queryAllDish(0).size());
        assertEquals("Alice", db.queryStaffByPassword("1234").getUsername());
        // a first sync that failed rebuilds MainActivity on its menu view
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("action", 0));
    }
}
