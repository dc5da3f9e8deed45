package com.ixvalia.app;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;

/** Job 6: past trips with items, what was paid, receipt photo, monthly summary. */
public class TripsTest extends AppTestBase {
    @Test
    public void finishedTripShowsItemsPaidAmountAndMonth() {
        startWithState();
        CartActivity cart = fillCart();
        tap(cart, "Finish trip");
        click(waitForDialog("Finish trip and save the bill?"), AlertDialog.BUTTON_POSITIVE);
        TripsActivity trips = openNext(cart, TripsActivity.class);
        String status = trips.statusText.getText().toString();
        assertTrue(status, status.startsWith("By month:\n") && status.contains(": 1 trip, $"));
        assertTrue(screenText(trips), screenText(trips).contains("paid not entered"));

        tapRow(trips, "Blue Dream");
        pickItem(latestDialog(), "What I paid at Blue Dream");
        AlertDialog paid = latestDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(paid).getView()).setText("25");
        click(paid, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screenText(trips), screenText(trips).contains("paid $25.00"));
    }
}
