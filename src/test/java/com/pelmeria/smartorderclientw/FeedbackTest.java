/*
 * Opens the feedback dialog from the About screen, fills name, email and content, and presses
 * send. A complete form must be stored by `cloud` and answered with a result dialog. An empty
 * field or a malformed email must be refused with a toast, keep the dialog open and store nothing.
 */
package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmeria.smartorderclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends CloudAppTest {

    /** About, then its feedback tab: the FeedbackDialog. */
    private FeedbackDialog openFeedback() {
        // About loads after the click, so the feedback tab is clicked only once it exists; the
        // dialog it opens is then the latest one.
        behindPurchaseCheck();
        MainActivity main = startApp();
        main.findViewById(R.id.aboutus).performClick();
        waitFor(() -> main.findViewById(R.id.about_feedback) != null);
        main.findViewById(R.id.about_feedback).performClick();
        return (FeedbackDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Each call is one send attempt, because it fills all three fields and then presses the send
     * button.
     */
    private static void fill(Dialog d, String name, String email, String content) {
        ((EditText) d.findViewById(R.id.name_et)).setText(name);
        ((EditText) d.findViewById(R.id.email_et)).setText(email);
        ((EditText) d.findViewById(R.id.content_et)).setText(content);
        d.findViewById(R.id.yesbtn2).performClick();
    }

    @Test
    public void feedbackIsSentAndStored() {
        FeedbackDialog feedback = openFeedback();
        fill(feedback, "Ann", "ann@example.com", "Lovely dumplings");
        // The feedback is read only after the dialog closes, and the last stored entry is taken.
        waitFor(() -> !feedback.isShowing());
        JsonObject stored = cloud.feedbacks().get(cloud.feedbacks().size() - 1);
        assertEquals("Ann", stored.get("name").getAsString());
        assertEquals("ann@example.com", stored.get("email").getAsString());
        assertEquals("Lovely dumplings", stored.get("content").getAsString());
        // The result is shown in the app's table-info dialog, with the provide_feedback_sent text.
        Dialog result = app.getAskTableInfoDialog();
        assertTrue(result.isShowing());
        assertEquals(app.getString(R.string.provide_feedback_sent), ((TextView) result.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void emptyFieldAndBadEmailAreRefused() {
        FeedbackDialog feedback = openFeedback();
        // Baseline: neither refused attempt below may add an entry.
        int stored = cloud.feedbacks().size();
        fill(feedback, "Ann", "ann@example.com", "");
        assertEquals(app.getString(R.string.provide_feedback_isnotempty), ShadowToast.getTextOfLatestToast());
        // The address has no "@", so it is refused with the email error toast.
        fill(feedback, "Ann", "ann.example.com", "Lovely dumplings");
        assertEquals(app.getString(R.string.toast_printbilldialog_emailerror), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());
        assertEquals(stored, cloud.feedbacks().size());
    }
}
