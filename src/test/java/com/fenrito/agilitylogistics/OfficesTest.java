/*
 * Robolectric tests for the office finder: listing offices by a chosen country, searching that
 * list, opening an office's details, and the nearest-offices path, which needs a location fix and
 * a country name. setUp grants both location permissions with GPS on and the network provider off,
 * so nearest-office lookups rely on the GPS last known location a test sets. CountryGeocoder
 * replaces Geocoder in the tests that declare it and returns whatever list the test stored in
 * answer. byCountry reaches WWDBranchesList the way a user does, through the country list.
 */
package com.fenrito.agilitylogistics;

import static com.fenrito.agilitylogistics.AppSupport.dialogShown;
import static com.fenrito.agilitylogistics.AppSupport.idleUntil;
import static com.fenrito.agilitylogistics.AppSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OfficesTest {
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        AppSupport.clean();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only GPS is enabled; the provider-off test also switches GPS off to leave no provider at
        // all.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks each country row whose text equals country, then builds the branch list from the
     * intent that click started. The row views are TextViews themselves, hence the direct cast,
     * and the loop does not stop at a match.
     */
    private WWDBranchesList byCountry(String country) {
        WWDCountryList countries = Robolectric.buildActivity(WWDCountryList.class).setup().get();
        ListView list = countries.findViewById(R.id.lv_country);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) row(list, i)).getText().toString().equals(country)) {
                list.performItemClick(row(list, i), i, i);
            }
        }
        Intent intent = shadowOf(countries).getNextStartedActivity();
        return Robolectric.buildActivity(WWDBranchesList.class, intent).setup().get();
    }

    /** The host's geocoder, answering what the test sets. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Static, so a test sets it before building the activity; getFromLocation ignores the
         * coordinates and maxResults and returns exactly this list, or null if it was never set.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    @Test
    @Config(shadows = CountryGeocoder.class)
    public void nearestOfficesAreTheFifteenClosestInTheGeocodersCountry() throws Exception {
        // The fix sits at the first office expected, so that office's distance prints as 0.0 KM.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.2532);
        here.setLongitude(55.3657);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.US);
        address.setCountryName("United Arab Emirates");
        // A one-address answer supplies the country that picks the candidate offices.
        CountryGeocoder.answer = Collections.singletonList(address);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_nearest).performClick();
        WWDBranchesList offices = Robolectric.buildActivity(WWDBranchesList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = offices.findViewById(R.id.lv_branch);
        // Only a non-null adapter is waited for; the header, count and rows are read straight
        // after.
        idleUntil(() -> list.getAdapter() != null);

        assertEquals("Nearest Offices", field(offices.getWindow().getDecorView(), R.id.lbl_header));
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("Sample Office Dubai Airport", field(row(list, 0), R.id.branch_name));
        assertEquals("0.0 KM", field(row(list, 0), R.id.distance));
        // Starting at -1 lets the first 0.0 pass; each parsed distance must be no smaller than the
        // one before, so the rows run nearest first.
        double last = -1;
        for (int i = 0; i < 15; i++) {
            double km = Double.parseDouble(field(row(list, i), R.id.distance).replace(" KM", ""));
            assertTrue(km >= last);
            last = km;
            assertTrue(!field(row(list, i), R.id.branch_name).equals("Sample Office Ruwais"));
        }
    }

    @Test
    @Config(shadows = CountryGeocoder.class)
    public void noCountryFromTheGeocoderBeforeAnyFixEndsTheWaitWithNoOffices() throws Exception {
        // An empty address list gives no country; the wait ends when branch_card turns visible,
        // and the list never gets an adapter.
        CountryGeocoder.answer = Collections.emptyList();
        WWDBranchesList offices = Robolectric.buildActivity(WWDBranchesList.class, new Intent().putExtra("ISFROM", "findoffice")).setup().get();
        idleUntil(() -> offices.findViewById(R.id.branch_card).getVisibility() == View.VISIBLE);
        assertEquals(null, ((ListView) offices.findViewById(R.id.lv_branch)).getAdapter());
    }

    @Test
    public void aCountryListsItsOfficesByName() {
        WWDBranchesList offices = byCountry("Germany");
        assertEquals("Germany", field(offices.getWindow().getDecorView(), R.id.lbl_header));
        ListView list = offices.findViewById(R.id.lv_branch);
        // Three German offices in name order: Frankfurt first, Munich last.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Sample Office Frankfurt", field(row(list, 0), R.id.branch_name));
        assertEquals("Sample Office Munich", field(row(list, 2), R.id.branch_name));
    }

    @Test
    public void searchMatchesTheAddressStartOrAWordStartAndCancelRestores() {
        WWDBranchesList offices = byCountry("Germany");
        ListView list = offices.findViewById(R.id.lv_branch);
        offices.findViewById(R.id.search).performClick();
        EditText box = offices.findViewById(R.id.inputSearch);
        assertEquals(View.VISIBLE, box.getVisibility());

        // From the cases below: text matches at the start of the address ("28" finds the Hamburg
        // address) or at a word start in any case ("munich"), while a mid-word fragment ("unich")
        // matches nothing.
        box.setText("28");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("28 Port Road, Hamburg", field(row(list, 0), R.id.address));
        box.setText("munich");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sample Office Munich", field(row(list, 0), R.id.branch_name));
        box.setText("unich");
        assertEquals(0, list.getAdapter().getCount());

        // Cancel hides the box (GONE, not INVISIBLE) and brings back all three offices.
        offices.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aRowOpensTheOfficesDetails() {
        WWDBranchesList offices = byCountry("India");
        ListView list = offices.findViewById(R.id.lv_branch);
        // The first Indian office; its e-mail travels as the EMAIL extra and reappears in the
        // details text.
        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = shadowOf(offices).getNextStartedActivity();
        assertEquals("chennai@example.com", intent.getStringExtra("EMAIL"));
        WWDBranchDetails details = Robolectric.buildActivity(WWDBranchDetails.class, intent).setup().get();
        String shown = ((TextView) details.findViewById(R.id.details)).getText().toString();
        assertTrue(shown.startsWith("Sample Office Chennai\nSample Logistics Chennai LLC\nIndia"));
        assertTrue(shown.contains("E-mail: chennai@example.com"));
    }

    @Test
    public void withEveryProviderOffTheScreenAsksToTurnOnLocationAndAChosenCountryStillLists() {
        // Network is already off from setUp, so this leaves no provider; the prompt is checked
        // right after setup() with no wait, and choosing a country still lists offices.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(WWDBranchesList.class, new Intent().putExtra("ISFROM", "findoffice")).setup();
        assertTrue(dialogShown("Turn On Location Services to Allow \"Agility Logistics\" to Determine Your Location"));
        assertEquals(3, ((ListView) byCountry("Germany").findViewById(R.id.lv_branch)).getAdapter().getCount());
    }
}
