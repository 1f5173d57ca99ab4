/*
 * Starts the app in English, where the menu tab reads "Menu". It then picks the second language in
 * the language dialog and confirms. The activity must finish and start itself again with an
 * intent. The new activity, built from that intent, must show the menu tab's text in the new
 * language.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.pelmeria.smartorderclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguagePackageTest extends CloudAppTest {

    private static String menuText(MainActivity main) {
        return ((RadioButton) main.findViewById(R.id.maindishmenu)).getText().toString();
    }

    @Test
    public void theSyncedPackagesSwitchTheTextsToTheChosenLanguage() {
        behindPurchaseCheck();
        MainActivity main = startApp();
        assertEquals("Menu", menuText(main));

        main.findViewById(R.id.change_language).performClick();
        ChangeLanguageDialog dialog = (ChangeLanguageDialog) ShadowDialog.getLatestDialog();
        Spinner languages = dialog.findViewById(R.id.language_list_spinner);
        // The spinner starts on the current language, English.
        assertEquals("English", languages.getSelectedItem());
        languages.setSelection(1);
        // Lets the selection take effect before confirming.
        waitFor(() -> true);
        dialog.findViewById(R.id.confirm_btn).performClick();

        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        // Robolectric does not start the next activity by itself, so the test builds it from the
        // captured intent.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("菜單", menuText(again));
    }
}
