/*
 * Opens the feedback form from the main screen's menu, picks the bug type, fills the description
 * and contact fields, sends, and returns the first toast. StubServer.FEEDBACK holds the entries
 * the server accepted and is cleared in send just before each submission. The tests check a full
 * accepted entry, both field checks, and a description the server refuses.
 */
package com.beldafen.mobile.client.uis.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** M4: the feedback form, sent to the feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private FeedbackActivity form;

    /** Fills the form opened from the menu and sends it; returns the toast it ends with. */
    private String send(String description, String email) {
        // Taps feedback_layout on the main screen and opens the activity that tap starts.
        form = AppDriver.open(AppDriver.main(), R.id.feedback_layout, FeedbackActivity.class);
        StubServer.FEEDBACK.clear();
        // The bug choice is what yields the feedback_type checked in the first test.
        form.findViewById(R.id.radio_bug).performClick();
        text(R.id.edit_text_feedback_text).setText(description);
        text(R.id.edit_text_feedback_contact).setText(email);
        form.findViewById(R.id.btn_feedback_send).performClick();
        // Returns at the first toast; the invalid-input test counts every toast afterwards.
        Downloads.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private EditText text(int id) {
        return (EditText) form.findViewById(id);
    }

    @Test
    public void sentFeedbackReachesTheServerAndClearsTheForm() {
        assertEquals("Thank you for your feedback!", send("The game froze on level 3", "me@example.com"));
        Map<String, String> entry = StubServer.FEEDBACK.get(0);
        assertEquals("2190", entry.get("feedback_type"));
        assertEquals("The game froze on level 3", entry.get("description"));
        assertEquals("me@example.com", entry.get("email"));
        assertEquals("BeldaFen", entry.get("mobile_app_name"));
        // The form is emptied only after a successful send; refusedFeedbackKeepsTheForm checks
        // that the text stays otherwise.
        assertEquals("", text(R.id.edit_text_feedback_text).getText().toString());
        assertEquals("", text(R.id.edit_text_feedback_contact).getText().toString());
    }

    @Test
    public void emptyDescriptionAndBadEmailAreNotSent() {
        send("", "me@example");
        // Both errors come from one send, so the checks don't stop at the first failure.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Please write a description"));
        assertTrue(ShadowToast.showedToast("Please enter a valid email address"));
        assertTrue(StubServer.FEEDBACK.isEmpty());
    }

    @Test
    public void refusedFeedbackKeepsTheForm() {
        // A new char array is all '\0', so the replace yields 1001 'x' characters, which the
        // server refuses.
        String tooLong = new String(new char[1001]).replace('\0', 'x');
        assertEquals("Sending failed, please try again", send(tooLong, ""));
        assertTrue(StubServer.FEEDBACK.isEmpty());
        assertEquals(tooLong, text(R.id.edit_text_feedback_text).getText().toString());
    }
}
