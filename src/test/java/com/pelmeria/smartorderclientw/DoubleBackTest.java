/*
 * Sends back key presses to MainActivity. One press shows a toast and leaves the activity running,
 * and after more than two seconds a single press again only shows the toast. A second press soon
 * after the first finishes the activity and calls System.exit, which a security manager turns into
 * an Exit exception.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.pelmeria.smartorderclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** Job 24: back once says so, back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class DoubleBackTest extends AppTest {

    /**
     * Thrown from checkExit so that System.exit unwinds into the test instead of stopping the JVM.
     */
    private static class Exit extends SecurityException {
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceExitsBackOnceSaysSo() throws Exception {
        behindPurchaseCheck();
        MainActivity main = startApp();
        String once = main.getString(R.string.toast_doubleback_close);
        back(main);
        assertEquals(once, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // after the two seconds a single back only says so again
        Thread.sleep(2500);
        // Clearing the toasts means the next assertion can only pass on a toast shown by the
        // following press.
        ShadowToast.reset();
        back(main);
        assertEquals(once, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
        try {
            // This press comes right after the one above, within two seconds, so it counts as the
            // second back.
            back(main);
            fail("the app did not exit");
        } catch (Exit e) {
            assertTrue(main.isFinishing());
        } finally {
            // Always removes the manager, so later tests can exit normally.
            System.setSecurityManager(null);
        }
    }
}
