/*
 * Drives CO2Calculator through its views: choose picks a transport radio and a movement type, type
 * fills a field, and calculate presses the button and reads the total only when the result card is
 * visible. The tests pin the total for each mode and movement, the dialog for each missing or
 * non-numeric input, the reset done by Clear, and the terms screen.
 */
package com.fenrito.agilitylogistics;

import static com.fenrito.agilitylogistics.AppSupport.dialogShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CO2CalculatorTest {
    private CO2Calculator screen;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the views exist and their listeners are set
        // before each test.
        screen = Robolectric.buildActivity(CO2Calculator.class).setup().get();
    }

    private void choose(int mode, String movement) {
        screen.findViewById(mode).performClick();
        Spinner spinner = screen.findViewById(R.id.spinner_moment);
        // The matching entry, if any, is selected; a movement missing from the spinner leaves the
        // current selection in place.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(movement)) {
                spinner.setSelection(i);
            }
        }
        // Runs whatever the click and the selection posted to the main looper before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    /** Calculates and returns the total shown, or null when no result shows. */
    private String calculate() {
        screen.findViewById(R.id.btn_calculate).performClick();
        // A run stopped by a dialog leaves the card hidden, so null means no total was shown.
        if (screen.findViewById(R.id.card_result).getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) screen.findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void theCodesOwnExamplesComeOutForEachMode() {
        choose(R.id.radio_road, "Door to Door");
        type(R.id.val_weight, "1000");
        type(R.id.val_door_to_door_road, "100");
        assertEquals("16.40 KG", calculate());

        // Each row holds the mode's radio id as text, the weight, the port-to-port distance and
        // the expected total.
        String[][] portToPort = {{"" + R.id.radio_air, "500", "1000", "390.03 KG"},
                {"" + R.id.radio_ocean, "1000", "2000", "44.30 KG"}, {"" + R.id.radio_rail, "1000", "1000", "49.39 KG"}};
        for (String[] example : portToPort) {
            choose(Integer.parseInt(example[0]), "Port to Port");
            type(R.id.val_weight, example[1]);
            type(R.id.val_port_to_port_1, example[2]);
            assertEquals(example[3], calculate());
        }
    }

    @Test
    public void eachMissingFieldStopsWithItsMessageAndClearResets() {
        choose(R.id.radio_ocean, "Select Type");
        type(R.id.val_weight, "1000");
        calculate();
        assertTrue(dialogShown("Please select Movement Type"));
        choose(R.id.radio_ocean, "Port to Door");
        // With a movement chosen but no weight, the weight message is expected.
        type(R.id.val_weight, "");
        calculate();
        assertTrue(dialogShown("Enter cargo weight in KG"));
        type(R.id.val_weight, "1000");
        type(R.id.val_port_to_door_1, "2000");
        // The second distance is still empty, so the calculation stops at its message and no card
        // shows.
        assertEquals(null, calculate());
        assertTrue(dialogShown("Destination Port to Destination Door - Enter distance in (KM)"));
        // A lone dot is not a number, which brings up the number message instead of a result.
        type(R.id.val_port_to_door_2, ".");
        assertEquals(null, calculate());
        assertTrue(dialogShown("Enter the weight and distances as numbers"));

        choose(R.id.radio_rail, "Door to Port");
        // The label follows the mode: with rail the first leg is named after the rail yard.
        assertEquals("Origin Door to Origin Rail yard (KM)", ((TextView) screen.findViewById(R.id.edt_dtop1)).getText().toString());
        type(R.id.val_weight, "1000");
        calculate();
        assertTrue(dialogShown("Orgin Door to Origin Rail yard - Enter distance in (KM)"));

        choose(R.id.radio_road, "Door to Door");
        // Road offers two movement entries; after Clear the spinner is back to five, road's own
        // field is hidden and the weight is empty.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spinner_moment)).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.door_to_door_road).getVisibility());
        screen.findViewById(R.id.btn_Clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.door_to_door_road).getVisibility());
        assertEquals("", ((EditText) screen.findViewById(R.id.val_weight)).getText().toString());
        assertEquals(5, ((Spinner) screen.findViewById(R.id.spinner_moment)).getCount());
    }

    @Test
    public void doorToDoorAddsBothRoadLegsToTheMainLeg() {
        choose(R.id.radio_ocean, "Door to Door");
        type(R.id.val_weight, "1000");
        type(R.id.val_door_to_door_1, "50");
        type(R.id.val_door_to_door_2, "2000");
        type(R.id.val_door_to_door_3, "100");
        assertEquals("68.90 KG", calculate());
    }

    @Test
    public void doorToPortAddsTheFirstRoadLeg() {
        choose(R.id.radio_rail, "Door to Port");
        type(R.id.val_weight, "1000");
        type(R.id.val_door_to_port_1, "50");
        type(R.id.val_door_to_port_2, "1000");
        assertEquals("57.59 KG", calculate());
    }

    @Test
    public void portToDoorAddsTheLastRoadLeg() {
        choose(R.id.radio_ocean, "Port to Door");
        // Choosing ocean first and then air checks that the total follows the last mode chosen.
        choose(R.id.radio_air, "Port to Door");
        type(R.id.val_weight, "500");
        type(R.id.val_port_to_door_1, "1000");
        type(R.id.val_port_to_door_2, "100");
        assertEquals("398.23 KG", calculate());
    }

    @Test
    public void termsOpenTheirPageAndHomeCloses() {
        TermsConditions terms = Robolectric.buildActivity(TermsConditions.class).setup().get();
        WebView page = terms.findViewById(R.id.webView1);
        // The page must be loaded in the screen's web view once setup finishes; the home button
        // then finishes the activity.
        assertEquals("https://www.tagship.example/en/terms-conditions/", shadowOf(page).getLastLoadedUrl());
        terms.findViewById(R.id.home).performClick();
        assertTrue(terms.isFinishing());
    }
}
