/*
 * Checks a private note on a place. The note is written in the note screen, saved with the menu
 * action, and shown again when the note screen is reopened; a second save replaces it. The note
 * helper reads the note field of whichever note screen is passed in.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.app.Activity;
import android.widget.TextView;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Keep a private note on a place, then change it. */
@RunWith(RobolectricTestRunner.class)
public class PrivateNoteJobTest {

    @Test
    public void keepsAndChangesMyNoteOnAPlace() {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p11"));
        assertTrue(app.click(R.id.private_notes) instanceof PrivateNoteActivity);
        app.type(R.id.note_field, "Ask for Mira at the honey stall.");
        // Saving returns to the place screen.
        assertTrue(app.menu(R.id.action_save) instanceof PlaceDetailActivity);

        // The reopened note screen must be filled with the saved text.
        assertEquals("Ask for Mira at the honey stall.", note(app.click(R.id.private_notes)));
        // The check below expects only the new note, so type must replace the field's text rather
        // than add to it.
        app.type(R.id.note_field, "Mira sells out by ten.");
        app.menu(R.id.action_save);
        assertEquals("Mira sells out by ten.", note(app.click(R.id.private_notes)));
    }

    /**
     * Reads the note field as plain text, for comparison with what was typed.
     */
    private static String note(Activity notes) {
        return ((TextView) notes.findViewById(R.id.note_field)).getText().toString();
    }
}
