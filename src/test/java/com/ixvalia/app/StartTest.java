package com.ixvalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;

/** The first start asks the age question and the home ZIP, then offers states to download. */
public class StartTest extends AppTestBase {
    @Test
    public void firstStartAsksAgeAndHomeThenDownloadsTheOfferedState() {
        startWithState();
        SharedPreferences roads = main.getSharedPreferences("roads", 0);
        assertEquals(HOME_ZIP, roads.getString("zip", null));
        assertEquals("Portland", roads.getString("label", null));
        assertTrue(screenText(main).contains("OR \u25be")); // the state chooser

        // The next start asks nothing and opens the downloaded state.
        launch();
        assertNull(dialog("Are you 21"));
        assertNull(dialog("Your home ZIP"));
        assertTrue(main.status.getText().toString().startsWith("1 state on the phone, opened in"));
    }

    @Test
    public void refusingTheAgeQuestionClosesTheApp() {
        launch();
        click(waitForDialog("Are you 21"), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog sorry = latestDialog();
        assertEquals("Sorry, potHole is only for adults 21 and older.", shadowOf(sorry).getMessage().toString());
        click(sorry, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertNull(dialog("Your home ZIP"));
        assertFalse(main.getSharedPreferences("age", 0).getBoolean("21", false));
        // Refused, the question comes back on the next start.
        launch();
        waitForDialog("Are you 21");
    }

    @Test
    public void aZipThatIsNotFiveDigitsIsNotSavedAndAskedOnlyOnce() {
        launch();
        click(waitForDialog("Are you 21"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog home = waitForDialog("Your home ZIP");
        ((EditText) shadowOf(home).getView()).setText("9720");
        click(home, AlertDialog.BUTTON_POSITIVE);
        // The start goes on: without a home the states are offered in the picker.
        waitFor(() -> latestDialog() != home && latestDialog().isShowing(), "the states offered");
        assertNull(main.getSharedPreferences("roads", 0).getString("zip", null));

        launch();
        assertNull(dialog("Are you 21"));
        assertNull(dialog("Your home ZIP"));
    }
}
