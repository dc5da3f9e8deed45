/*
 * Covers guard rules and error paths. These are saving or tracking before any search, the default
 * name of a saved search, and postponing an app update for a day. They also include a home with
 * zero miles and a JSON file that holds no state.
 */
package com.ixvalia.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules and error paths the saved, settings and update jobs rest on. */
public class RulesTest extends AppTestBase {
    @Test
    public void savingOrTrackingNeedsASearchAndABlankNameBecomesSearch() {
        startWithState();
        menu("Save this search");
        assertStatus(main, "Search first, then save it");
        menu("Track this area");
        assertStatus(main, "Search an area first, then track it");

        // A search with no words still returns results near home, which gives Save something to
        // keep.
        tap(main, "Search");
        waitFor(() -> !main.cards.isEmpty(), "everything near home");
        menu("Save this search");
        // Confirmed with the name left blank, so the search is saved under the name Search.
        click(waitForDialog("Save search"), AlertDialog.BUTTON_POSITIVE);
        assertStatus(main, "Saved");
        SavedActivity saved = open(SavedActivity.class, new Intent());
        assertTrue(saved.savedLines.getItem(0), saved.savedLines.getItem(0).startsWith("Search\nno alert · best so far $12.00 · saved "));
    }

    @Test
    public void updateLaterIsNotAskedAgainTheSameDay() {
        startWithState();
        // Choosing the negative button postpones the update and stores a time under later-21.
        click(waitForDialog("potHole "), AlertDialog.BUTTON_NEGATIVE);
        // The stored time must lie more than 23 × 3,600,000 ms = 82,800,000 ms, that is 23 hours,
        // ahead of now.
        assertTrue(main.getSharedPreferences("app-update", 0).getLong("later-21", 0) > System.currentTimeMillis() + 23 * 3_600_000L);
        // The next start checks again but keeps quiet.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        sleepSettle();
        assertNull(dialog("potHole "));
    }

    /** Gives the update check (its own thread) time to answer. */
    void sleepSettle() {
        // Waits a fixed 1.5 s, calling settle throughout, because the expected outcome is that no
        // dialog appears, which gives no condition to wait for.
        long until = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < until) settle();
    }

    @Test
    public void aFileThatIsNoStateIsRefusedAndHomeNeedsMiles() {
        startWithState();
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        settings.homeZip.setText("97401");
        // Zero miles is refused, and the home text then ends with the rule.
        settings.homeMiles.setText("0");
        tap(settings, "Save home");
        assertTrue(settings.homeText.getText().toString().endsWith("\nMiles as a number above 0"));

        tap(settings, "Load a state file");
        // The file is valid JSON but holds no state, so it is read and then refused.
        pickFile(settings, "notes.json", new ByteArrayInputStream("{\"notes\": []}".getBytes(StandardCharsets.UTF_8)));
        waitFor(() -> !settings.statesText.getText().toString().startsWith("Loading"), "the file read");
        assertTrue(settings.statesText.getText().toString(), settings.statesText.getText().toString().contains("Not a state file"));
        // Showing the states again replaces the error with the list, which still has Oregon after
        // the refused file.
        settings.showStates("");
        assertTrue(settings.statesText.getText().toString().contains("Oregon"));
    }
}
