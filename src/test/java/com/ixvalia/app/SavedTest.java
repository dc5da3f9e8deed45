/*
 * Drives saved searches end to end through MainActivity, SavedActivity, StoreActivity,
 * SettingsActivity and UpdateJob. A search is saved from the Search screen's menu with an alert
 * choice. Importing a state pack and pressing "Check now" then raises alerts, which are read,
 * gathered into the digest and dropped with their search. Favourite stores set on the store page
 * reach the Saved screen only after it pauses and resumes. The morning digest notification is
 * checked by running UpdateJob at chosen local hours through morningNotice.
 */
package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Saved searches, their price alerts, favourite stores and the digest. */
public class SavedTest extends AppTestBase {
    @Test
    public void savedSearchRaisesAlertsAndMakesDigest() {
        startWithState();
        main.words.setText("Blue Dream");
        main.milesField.setText("400");
        tap(main, "Search");
        waitFor(() -> !main.cards.isEmpty(), "search results");
        menu("Save this search");
        AlertDialog save = waitForDialog("Save search");
        ((Spinner) ((ViewGroup) shadowOf(save).getView()).getChildAt(1)).setSelection(3); // "New matches"
        click(save, AlertDialog.BUTTON_POSITIVE);
        // The save only takes effect once the dialog's positive button is clicked, and the Search
        // screen confirms it in its status line.
        assertStatus(main, "Saved");

        SavedActivity saved = open(SavedActivity.class, new Intent());
        assertEquals(1, saved.savedLines.getCount());
        // Only the start of the row is compared, because it ends with the save time, which differs
        // on each run.
        assertTrue(saved.savedLines.getItem(0), saved.savedLines.getItem(0)
            .startsWith("Blue Dream\nalert on new matches · best so far $22.00 · saved "));
        assertEquals("No alerts.", saved.alertLines.getItem(0));
        // "No alerts." is a placeholder row, so the adapter holds one line while alertCount stays
        // 0; tests must read alertCount, not the adapter's size.
        assertEquals(0, saved.alertCount);

        // Washington's stores are new matches within 400 miles; "Check now" raises their alerts.
        importPack("WA");
        tap(saved, "Check now");
        // Check now finishes later than the tap returns, so the test polls until the count reaches
        // two.
        waitFor(() -> saved.alertCount == 2, "two new-match alerts");
        assertTrue(saved.alertLines.getItem(0), saved.alertLines.getItem(0).startsWith("● New match\nBlue Dream: Blue Dream 3.5g at "));
        // A plain tap on an alert marks that one read: its "● " prefix goes, while the second
        // alert keeps it until "Mark all read".
        tapRow(saved, saved.alertLines, 0, false);
        assertTrue(saved.alertLines.getItem(0).startsWith("New match\n"));
        assertTrue(saved.alertLines.getItem(1).startsWith("● "));
        tap(saved, "Mark all read");
        assertFalse(saved.alertLines.getItem(1).startsWith("● "));

        tap(saved, "Today's digest");
        // The digest groups alerts under the saved search's name, then lists the best deals now,
        // here at the same $22.00 the saved row showed as best so far.
        AlertDialog digest = waitForDialog("potHole daily digest");
        String text = shadowOf(digest).getMessage().toString();
        assertTrue(text, text.startsWith("Blue Dream\n• New match: Blue Dream: Blue Dream 3.5g at "));
        assertTrue(text, text.contains("Best deals now:\n  - Blue Dream 3.5g at Rose City Leaf: $22.00\n"));
        click(digest, AlertDialog.BUTTON_POSITIVE);

        // Removing the saved search takes its alerts with it.
        tapRow(saved, saved.savedLines, 0, false);
        pickItem(waitForDialog("Blue Dream"), "Remove it");
        // With nothing saved, the status shows the hint, the list is hidden and the alert list
        // falls back to its placeholder.
        assertEquals("Nothing saved yet: Save search on the Search screen.", saved.status.getText().toString());
        assertEquals(View.GONE, saved.savedList.getVisibility());
        assertEquals("No alerts.", saved.alertLines.getItem(0));
    }

    @Test
    public void favouriteStoreIsListedAndOpens() {
        startWithState();
        // The controller is kept so the same SavedActivity can be paused and resumed later, which
        // is when the test expects it to reread favourites.
        ActivityController<SavedActivity> screen = Robolectric.buildActivity(SavedActivity.class).setup();
        SavedActivity saved = screen.get();
        assertTrue(saved.favLines.getItem(0).startsWith("None yet"));
        StoreActivity store = open(StoreActivity.class, new Intent().putExtra("store", 201));
        tap(store, "\u2606 Add to favorites");
        assertTrue(screenText(store).contains("\u2605 Favorite (tap to remove)"));

        // Without this pause and resume, favLines would still hold the "None yet" line from when
        // the screen was first built.
        screen.pause().resume();
        assertEquals(1, saved.favLines.getCount());
        assertEquals("Rose City Leaf", saved.favLines.getItem(0));
        tapRow(saved, saved.favLines, 0, false);
        // A tap on a favourite starts StoreActivity with that store's id as the "store" extra.
        Intent opened = shadowOf(saved).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(201, opened.getIntExtra("store", -1));

        tap(store, "\u2605 Favorite (tap to remove)");
        screen.pause().resume();
        assertTrue(saved.favLines.getItem(0).startsWith("None yet"));
    }

    /** UpdateJob's run at the local hour, as the scheduler starts it; the digest notice it posted (id 4), or null. */
    Notification morningNotice(int hour) {
        NotificationManager notices = main.getSystemService(NotificationManager.class);
        // Clearing first means a notification with id 4 left by an earlier call cannot pass for
        // this run's notice.
        notices.cancelAll();
        // atLocalHour runs the block with the local clock set to the given hour and returns the
        // block's value, here the notice or null.
        return atLocalHour(hour, () -> {
            runJob(UpdateJob.class, 12);
            return shadowOf(notices).getNotification(4);
        });
    }

    @Test
    public void morningDigestIsPostedOnceEachMorningUnlessTurnedOff() {
        startWithState();
        // Android 13+: the Saved screen asks for the notification permission until it is granted.
        SavedActivity saved = open(SavedActivity.class, new Intent());
        // On a first open, the Saved screen asks for POST_NOTIFICATIONS with request code 3; once
        // the permission is granted, a fresh screen asks for nothing.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(saved).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(3, shadowOf(saved).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(open(SavedActivity.class, new Intent())).getLastRequestedPermission());

        assertNull("nothing saved, nothing to say", morningNotice(8));
        main.words.setText("Blue Dream");
        tap(main, "Search");
        waitFor(() -> !main.cards.isEmpty(), "search results");
        menu("Save this search");
        click(waitForDialog("Save search"), AlertDialog.BUTTON_POSITIVE);
        // At hour 21 no notice is posted even with a search saved, so the digest is tied to the
        // morning; hour 8 is used for the positive cases.
        assertNull("not in the evening", morningNotice(21));
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        // The same row toggles the setting: this tap turns the digest off, and the second tap
        // below turns it back on.
        tap(settings, "Today's best deals near home (a notification each morning)");
        assertNull("turned off in Settings", morningNotice(8));

        tap(settings, "Today's best deals near home (a notification each morning)");
        Notification digest = morningNotice(8);
        assertEquals("Your morning prices", digest.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Blue Dream: Blue Dream 3.5g at Rose City Leaf: $22.00", digest.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A second run on the same morning posts nothing, so the digest is sent at most once a
        // day.
        assertNull("once a day", morningNotice(8));
    }
}
