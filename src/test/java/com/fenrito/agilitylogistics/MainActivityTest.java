/*
 * Clicks each menu button in turn and checks the class of the screen it starts.
 */
package com.fenrito.agilitylogistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] buttons = {{R.id.btn_track, TrackandtraceView.class}, {R.id.btn_news, NewsListview.class},
                {R.id.btn_co2, CO2Calculator.class}, {R.id.btn_nearest, WWDBranchesList.class},
                {R.id.btn_country, WWDCountryList.class}, {R.id.btn_terms, TermsConditions.class}};
        for (Object[] button : buttons) {
            // The table holds the ids as Integer through autoboxing, hence the cast.
            main.findViewById((Integer) button[0]).performClick();
            // Returns the started intents in order, so each click is checked before the next one;
            // the ISFROM extra is not checked.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
        }
    }
}
