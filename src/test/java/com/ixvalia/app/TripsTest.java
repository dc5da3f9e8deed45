/*
 * Checks the past-trips screen after a cart is turned into a trip: the first test reads the
 * monthly summary and the paid amount on a trip row, and the second drives the receipt camera
 * through a kept shot and a cancelled one. Both tests begin the same way, by filling a cart,
 * confirming "Finish trip" and following the activity it opens to TripsActivity, so the trips list
 * holds exactly one trip. Each later step opens that trip's row with tapRow and picks one entry
 * from its menu dialog.
 */
package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.robolectric.shadows.ShadowActivity;

import org.junit.Test;

/** Past trips with items, what was paid, receipt photo, monthly summary. */
public class TripsTest extends AppTestBase {
    @Test
    public void finishedTripShowsItemsPaidAmountAndMonth() {
        startWithState();
        CartActivity cart = fillCart();
        tap(cart, "Finish trip");
        click(waitForDialog("Finish trip and save the bill?"), AlertDialog.BUTTON_POSITIVE);
        TripsActivity trips = openNext(cart, TripsActivity.class);
        String status = trips.statusText.getText().toString();
        // The summary is one line per month, and the only trip must be counted in it as "1 trip"
        // followed by a dollar amount.
        assertTrue(status, status.startsWith("By month:\n") && status.contains(": 1 trip, $"));
        // No amount was entered in the cart before finishing, so the row first shows "paid not
        // entered".
        assertTrue(screenText(trips), screenText(trips).contains("paid not entered"));

        tapRow(trips, "Blue Dream");
        pickItem(latestDialog(), "What I paid at Blue Dream");
        AlertDialog paid = latestDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(paid).getView()).setText("25");
        click(paid, AlertDialog.BUTTON_POSITIVE);
        // The typed "25" must come back formatted with two decimals.
        assertTrue(screenText(trips), screenText(trips).contains("paid $25.00"));
    }

    /** The camera (request 3) writes into a new MediaStore entry; taken it is kept, cancelled it is deleted. */
    @Test
    public void receiptPhotoIsKeptOrDeleted() {
        startWithState();
        CartActivity cart = fillCart();
        tap(cart, "Finish trip");
        click(waitForDialog("Finish trip and save the bill?"), AlertDialog.BUTTON_POSITIVE);
        TripsActivity trips = openNext(cart, TripsActivity.class);

        tapRow(trips, "Blue Dream");
        pickItem(latestDialog(), "Add a receipt photo");
        // The camera is started for a result, so it is read from the activity's recorded results
        // and not from the plain started-activity queue.
        ShadowActivity.IntentForResult camera = shadowOf(trips).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(3, camera.requestCode);
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The camera writes the picture into the EXTRA_OUTPUT entry, so an empty result Intent is
        // enough for a taken shot.
        shadowOf(trips).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        settle();
        assertTrue(rows(trips), rows(trips).contains(" tax, 1 photo\n"));
        // Once the result is handled, the activity no longer holds the pending photo address.
        assertNull(trips.photoUri);

        // The photo's row opens it; a cancelled second photo leaves one and its file is deleted.
        tapRow(trips, "Blue Dream");
        pickItem(latestDialog(), "Receipt photo 1");
        Intent view = shadowOf(trips).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Viewing must open the very entry that was given to the camera as its output.
        assertEquals(photo, view.getData());
        tapRow(trips, "Blue Dream");
        pickItem(latestDialog(), "Add a receipt photo");
        camera = shadowOf(trips).getNextStartedActivityForResult();
        Uri cancelled = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        shadowOf(trips).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        settle();
        // Only the cancelled shot's entry is deleted; the first photo's entry stays, so the row
        // still counts one photo.
        assertEquals(java.util.List.of(cancelled), shadowOf(trips.getContentResolver()).getDeletedUris());
        assertTrue(rows(trips), rows(trips).contains(" tax, 1 photo\n"));
    }
}
