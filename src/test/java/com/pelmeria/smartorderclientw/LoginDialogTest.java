/*
 * Drives LoginDialog under Robolectric: logIn opens the app behind the purchase check, shows the
 * dialog over MainActivity, fills the id and password fields and clicks confirm. Each test then
 * waits for a centred toast with the expected text and checks that the dialog is still showing.
 * The three cases are a right password that the purchase check then turns away, a wrong password,
 * and the network going away right after the click.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmeria.smartorderclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends CloudAppTest {

    /** Shows the dialog as a caller would, types the id and password and confirms. */
    private LoginDialog logIn(String id, String password) {
        behindPurchaseCheck();
        MainActivity main = startApp();
        LoginDialog login = new LoginDialog(main, R.style.dialog);
        login.show();
        ((EditText) login.findViewById(R.id.d_login_id)).setText(id);
        EditText passwordEt = login.findViewById(R.id.d_login_password);
        passwordEt.setText(password);
        // The password field takes focus before confirm is clicked, as it would after a user typed
        // into it last.
        passwordEt.requestFocus();
        login.findViewById(R.id.d_login_confirm).performClick();
        return login;
    }

    /** The dialog's own toasts are centred, unlike MainActivity's. */
    private boolean dialogToast(int text) {
        Toast toast = ShadowToast.getLatestToast();
        // The check is false while no toast has been shown yet, instead of throwing on null. It is
        // true only when both the gravity and the text match.
        return toast != null && toast.getGravity() == Gravity.CENTER
                && app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightPasswordLogsInAndIsRefusedByThePurchaseCheck() {
        // The sign-in is expected to succeed here, so the only toast that ends the wait is the
        // purchase-check refusal.
        LoginDialog login = logIn("demo", "demo1234");
        waitFor(() -> dialogToast(R.string.toast_pls_buy_zenneria_menu));
        assertTrue(login.isShowing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginDialog login = logIn("demo", "wrong");
        waitFor(() -> dialogToast(R.string.toast_logindialog_idorpassword_error));
        assertTrue(login.isShowing());
    }

    @Test
    public void networkLostBeforeTheSignInSaysSo() {
        LoginDialog login = logIn("demo", "demo1234");
        // The active network is cleared after the click, while the sign-in is still under way, so
        // the dialog has to notice the loss on its own.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitFor(() -> dialogToast(R.string.toast_logindialog_nointernet));
        assertTrue(login.isShowing());
        // After the failure the progress bar is left INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_progressBar).getVisibility());
    }
}
