/*
 * After the purchase check, the app must open with the main menu shown, its main dish tab checked,
 * and that tab inside the menu group.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelmeria.smartorderclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTest {

    @Test
    public void launcherBringsUpTheMainMenu() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        RadioGroup menu = main.findViewById(R.id.mainmenu);
        assertTrue(menu.isShown());
        assertTrue(((RadioButton) main.findViewById(R.id.maindishmenu)).isChecked());
        assertEquals(main.findViewById(R.id.maindishmenu).getParent(), menu);
    }
}
