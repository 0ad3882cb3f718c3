/*
 * Robolectric tests for track and trace. TrackandtraceView takes a reference, looks it up against
 * ServiceServer, keeps recent references and a history in the ids shared-preferences file, and
 * starts ShipmentDetails with the shipment's fields as extras. Most tests go open, then lookUp,
 * then started, which waits for the started intent and checks that it targets ShipmentDetails;
 * details chains all three and builds the details screen. Later checks read the details views, its
 * mHtml event table, chart.html under APP_DATA, the mail and map intents, and ServiceServer's hits
 * and tags maps.
 */
package com.fenrito.agilitylogistics;

import static com.fenrito.agilitylogistics.AppSupport.APP_DATA;
import static com.fenrito.agilitylogistics.AppSupport.dialogShown;
import static com.fenrito.agilitylogistics.AppSupport.idleUntil;
import static com.fenrito.agilitylogistics.AppSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class TrackTraceTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        ServiceServer.start();
        AppSupport.clean();
        app = RuntimeEnvironment.getApplication();
    }

    private TrackandtraceView open() {
        return Robolectric.buildActivity(TrackandtraceView.class).setup().get();
    }

    /** Types the reference, submits it and returns the details screen's intent. */
    private Intent lookUp(TrackandtraceView screen, String reference) throws Exception {
        ((AutoCompleteTextView) screen.findViewById(R.id.txt_agility_ref)).setText(reference);
        screen.findViewById(R.id.submit_ref).performClick();
        return started(screen);
    }

    /**
     * Waits for any started activity and pops it, so callers rely on the lookup being the next
     * thing the screen starts.
     */
    private Intent started(TrackandtraceView screen) throws Exception {
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShipmentDetails.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ShipmentDetails details(String reference) throws Exception {
        return Robolectric.buildActivity(ShipmentDetails.class, lookUp(open(), reference)).setup().get();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads through the decor view, so labels outside the content view, such as the header, are
     * found too.
     */
    private String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void lookupChartsTheEventsCountsTheHitAndOpensTheDetails() throws Exception {
        // Baseline hit count, 0 when the server has not counted this reference yet, so the final
        // check needs exactly one more.
        int hits = ServiceServer.hits.getOrDefault("DXB1234567", 0);
        TrackandtraceView screen = open();
        AutoCompleteTextView field = screen.findViewById(R.id.txt_agility_ref);
        // Lower-case input comes back upper-cased from the field itself.
        field.setText("dxb1234567");
        assertEquals("DXB1234567", field.getText().toString());
        screen.findViewById(R.id.submit_ref).performClick();
        Intent intent = started(screen);

        assertEquals("DXB1234567", intent.getStringExtra("AgilityRef"));
        assertEquals("DXB-FRA", intent.getStringExtra("Routing"));
        assertEquals("02 Dec 26 14:15", intent.getStringExtra("Date"));
        assertEquals("Dubai|AE", intent.getStringExtra("CurrentLocationCity"));
        assertEquals("Frankfurt|DE", intent.getStringExtra("NextLocationCity"));
        // StandardEvents travels as a serializable ArrayList; four events here, matching the four
        // labels checked in the chart.
        assertEquals(4, ((java.util.ArrayList<?>) intent.getSerializableExtra("StandardEvents")).size());
        ListView history = screen.findViewById(R.id.lv_shipment);
        // A history row reads reference, hyphen, routing, then a comma and the mode.
        assertEquals("DXB1234567-DXB-FRA, AIR", text(row(history, 0), R.id.txtName));
        idleUntil(() -> ServiceServer.hits.get("DXB1234567") == hits + 1);

        // events alternate above (rptA) and below (rptB) the line, in their order
        String chart = new String(Files.readAllBytes(new File(APP_DATA, "Agility Logistics/chart.html").toPath()));
        String[] order = {"rptA_ct100", "Booked", "rptA_ct101", "Arrived", "trImages", "rptB_ct100", "Departed", "rptB_ct101", "Delivered"};
        int at = 0;
        // at carries over, so each part is searched for only after the previous one, and a missing
        // or out-of-order part fails with its own name as the message.
        for (String part : order) {
            at = chart.indexOf(part, at);
            assertTrue(part, at >= 0);
        }
    }

    @Test
    public void emptyFieldAndUnknownReferenceShowTheirDialogs() throws Exception {
        TrackandtraceView screen = open();
        screen.findViewById(R.id.submit_ref).performClick();
        // The empty-field dialog is checked right after the click with no wait; the unknown
        // reference needs the server's answer first.
        assertTrue(dialogShown("Enter Agility Reference Number"));
        ((AutoCompleteTextView) screen.findViewById(R.id.txt_agility_ref)).setText("XYZ0000000");
        screen.findViewById(R.id.submit_ref).performClick();
        idleUntil(() -> dialogShown("Agility Reference number not valid"));
    }

    @Test
    public void recentReferencesDropDownAndHistoryTapsLookUpAgain() throws Exception {
        TrackandtraceView screen = open();
        lookUp(screen, "DXB1234567");
        lookUp(screen, "MTSA-20260042");
        lookUp(screen, "DXB1234567");
        AutoCompleteTextView field = screen.findViewById(R.id.txt_agility_ref);
        // Clicking the emptied field shows the recent references: two entries for three lookups,
        // the repeated one first, so duplicates merge and the latest moves to the top.
        field.setText("");
        field.performClick();
        assertTrue(field.isPopupShowing());
        assertEquals(2, field.getAdapter().getCount());
        assertEquals("DXB1234567", field.getAdapter().getItem(0));
        assertEquals("MTSA-20260042", field.getAdapter().getItem(1));

        ListView history = screen.findViewById(R.id.lv_shipment);
        // History holds the same shipments; tapping row 1 looks that one up again.
        assertEquals("MTSA-20260042-HAM-MUC, ROAD", text(row(history, 1), R.id.txtName));
        history.performItemClick(row(history, 1), 1, 1);
        assertEquals("MTSA-20260042", started(screen).getStringExtra("AgilityRef"));
    }

    @Test
    public void anotherScreensRequestLooksUpOnCreate() throws Exception {
        // SearchFrom=1 with RefNr is a request left by another screen. Opening looks RefNr up,
        // resets SearchFrom to 0 so the next open does not repeat it, and stores the entry as
        // history slot 0.
        app.getSharedPreferences("com.fenrito.agilitylogistics.ids", Context.MODE_PRIVATE).edit()
                .putInt("SearchFrom", 1).putString("RefNr", "MTSA-20260042").commit();
        Intent intent = started(open());
        assertEquals("MTSA-20260042", intent.getStringExtra("AgilityRef"));
        assertEquals(0, app.getSharedPreferences("com.fenrito.agilitylogistics.ids", Context.MODE_PRIVATE).getInt("SearchFrom", 0));
        assertEquals("MTSA-20260042-HAM-MUC, ROAD", app.getSharedPreferences("com.fenrito.agilitylogistics.ids",
                Context.MODE_PRIVATE).getString("agilityshiprefnumber_0", ""));
    }

    @Test
    public void aStoredEmptyEntryEndsTheHistoryAsReadAfterARestart() {
        app.getSharedPreferences("com.fenrito.agilitylogistics.ids", Context.MODE_PRIVATE).edit()
                .putString("agilityshiprefnumber_0", "DXB1234567-DXB-FRA, AIR")
                .putString("agilityshiprefnumber_1", new String("")).commit();
        // History slots are read in order up to the first empty entry, so only one row is listed.
        assertEquals(1, ((ListView) open().findViewById(R.id.lv_shipment)).getAdapter().getCount());
    }

    @Test
    public void typingOnTheFirstOpenFiltersTheRecentReferences() {
        // data is static and shared by every TrackandtraceView; null makes this open behave as the
        // first one, when nothing is suggested for "DX".
        TrackandtraceView.data = null;
        AutoCompleteTextView field = open().findViewById(R.id.txt_agility_ref);
        field.setText("DX");
        assertEquals(0, field.getAdapter().getCount());
    }

    @Test
    public void aShipmentOfTwentyOneEventsShowsEveryRowWithABlankCountryOrEstimate() throws Exception {
        // Twenty-one events: the expanded table must reach "Stop 21" and still contain the row
        // whose country or estimate is blank.
        ShipmentDetails details = details("DXB2100021");
        details.findViewById(R.id.lbl_show_hide_event).performClick();
        idleUntil(() -> details.mHtml.contains("Stop 21"));
        assertTrue(details.mHtml.contains("Sharjah"));
    }

    @Test
    public void detailsShowTheFieldsTheEventsInSeqOrderTheChartAndRotate() throws Exception {
        ShipmentDetails air = details("DXB1234567");
        // Empty values show as "-"; with no proof of delivery, null_pod replaces val_pod.
        assertEquals("-", text(air, R.id.val_consignee_reference));
        assertEquals(View.VISIBLE, air.findViewById(R.id.null_pod).getVisibility());
        assertEquals(View.GONE, air.findViewById(R.id.val_pod).getVisibility());
        assertTrue(shadowOf(air.webview).getLastLoadedUrl().endsWith("/Agility Logistics/chart.html"));

        // The hyphenated road reference hides the main status block and shows the separate status
        // fields instead.
        ShipmentDetails road = details("MTSA-20260042");
        assertEquals("J. Smith", text(road, R.id.val_pod));
        assertEquals(View.GONE, road.findViewById(R.id.main_status).getVisibility());
        assertEquals(View.VISIBLE, road.findViewById(R.id.mts_status_fields).getVisibility());
        assertEquals("Delivered", text(road, R.id.val_mts_status));

        // Rotate swaps the main layout for rotate_potrait; expanding events fills mHtml, ordered
        // by seq as the two index comparisons show.
        road.findViewById(R.id.rotate).performClick();
        assertEquals(View.GONE, road.findViewById(R.id.relLay).getVisibility());
        assertEquals(View.VISIBLE, road.findViewById(R.id.rotate_potrait).getVisibility());
        road.findViewById(R.id.lbl_show_hide_event).performClick();
        idleUntil(() -> road.mHtml.contains("Proof of delivery"));
        String table = road.mHtml;
        assertTrue(table.indexOf("Order received") < table.indexOf("Line haul"));
        assertTrue(table.indexOf("Line haul") < table.indexOf("Proof of delivery"));
        assertTrue(table.contains("Traffic"));

        // Cancel and the portrait button return to the normal layout and its header.
        road.findViewById(R.id.btn_cancel).performClick();
        road.findViewById(R.id.rotate_potrait).performClick();
        assertEquals(View.VISIBLE, road.findViewById(R.id.relLay).getVisibility());
        assertEquals("Shipment Details", text(road, R.id.lbl_header));
    }

    @Test
    public void nextShipmentKeepsNoNextCityOrEstimateOfThePreviousOne() throws Exception {
        // One TrackandtraceView is reused for three lookups, so anything carried over from an
        // earlier shipment would show in the next.
        TrackandtraceView screen = open();
        ShipmentDetails air = Robolectric.buildActivity(ShipmentDetails.class, lookUp(screen, "DXB1234567")).setup().get();
        air.findViewById(R.id.lbl_show_hide_event).performClick();
        idleUntil(() -> air.mHtml.contains("Departed"));

        Intent intent = lookUp(screen, "DXB7654321");
        assertEquals("Abu Dhabi|AE", intent.getStringExtra("CurrentLocationCity"));
        // An empty string, not null, when the shipment has no next city.
        assertEquals("", intent.getStringExtra("NextLocationCity"));
        ShipmentDetails road = Robolectric.buildActivity(ShipmentDetails.class, intent).setup().get();
        road.findViewById(R.id.lbl_show_hide_event).performClick();
        idleUntil(() -> road.mHtml.contains("Collected"));
        // The message argument prints the whole table on failure; the previous shipment's estimate
        // timestamp must be absent.
        assertTrue(road.mHtml, !road.mHtml.contains("05 Dec 26 10:00"));

        intent = lookUp(screen, "DXB2100000");
        // A shipment without events still opens details, with an empty StandardEvents list.
        assertEquals(0, ((java.util.ArrayList<?>) intent.getSerializableExtra("StandardEvents")).size());
    }

    @Test
    public void mailCarriesTheReferenceRoutingAndMode() throws Exception {
        ShipmentDetails air = details("DXB1234567");
        air.findViewById(R.id.btn_mail).performClick();
        Intent mail = shadowOf(air).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject joins a fixed prefix, the reference, and the routing followed by a comma and
        // the mode.
        assertEquals("Freightline Shipment - DXB1234567 - DXB-FRA, AIR", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Origin : Dubai, AE"));
    }

    @Test
    public void tagAsksFirstThenTogglesAndThePostAndHistoryFollow() throws Exception {
        TrackandtraceView screen = open();
        ShipmentDetails air = Robolectric.buildActivity(ShipmentDetails.class, lookUp(screen, "DXB1234567")).setup().get();
        // The first tap asks with the tag_icon text; even the dialog's cancel button leaves the
        // shipment tagged, stored under the device id and reference joined by a slash.
        air.findViewById(R.id.btn_tag).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(air.getString(R.string.tag_icon), ((TextView) ask.findViewById(R.id.txtmsg1)).getText().toString());
        ask.findViewById(R.id.btncancel).performClick();
        idleUntil(() -> ServiceServer.tags.containsKey("test-device-1/DXB1234567"));
        assertEquals("1", ServiceServer.tags.get("test-device-1/DXB1234567").get("TagStatus"));

        // ReLoadList is called directly to redraw the history; a tagged row colours view_tag with
        // colorPrimary.
        screen.ReLoadList();
        View tagged = row((ListView) screen.findViewById(R.id.lv_shipment), 0);
        assertEquals(app.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) tagged.findViewById(R.id.view_tag).getBackground()).getColor());

        // The second tap untags at once, with a toast and no dialog, and the server record turns
        // to "0".
        air.findViewById(R.id.btn_tag).performClick();
        assertEquals("You have Untagged Shipment", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> "0".equals(ServiceServer.tags.get("test-device-1/DXB1234567").get("TagStatus")));
    }

    @Test
    public void referenceWithAHyphenOpensTheTrackingMap() throws Exception {
        ShipmentDetails road = details("MTSA-20260042");
        // Only a reference with a hyphen shows the map button, which opens the tracking map page
        // with the reference as WaybillNo; the air reference hides it.
        assertEquals(View.VISIBLE, road.findViewById(R.id.map_view).getVisibility());
        road.findViewById(R.id.map_view).performClick();
        Intent map = shadowOf(road).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().endsWith("TrackingMap.aspx?WaybillNo=MTSA-20260042"));
        assertEquals(View.GONE, details("DXB1234567").findViewById(R.id.map_view).getVisibility());
    }

    @Test
    public void datesComeOutAsDayMonthYearAndMidnightLosesItsTime() {
        // Both classes are made with new and never set up, since the formatters need no lifecycle.
        // Input is month/day/year with a 12-hour clock; output is two-digit day, short month,
        // two-digit year and 24-hour time, and midnight drops the time but keeps the trailing
        // space. An empty string and the text "null" both give an empty result in both classes.
        assertEquals("02 Dec 26 14:15", new TrackandtraceView().parseDateToddMMyyyy("12/02/2026 2:15:00 PM"));
        assertEquals("04 Dec 26 ", new TrackandtraceView().parseDateToddMMyyyy("12/04/2026 12:00:00 AM"));
        assertEquals("", new TrackandtraceView().parseDateToddMMyyyy(""));
        assertEquals("", new TrackandtraceView().parseDateToddMMyyyy("null"));
        assertEquals("09 Dec 26 16:45", new ShipmentDetails().Format_DDMMMYYYY("12/09/2026 4:45:00 PM"));
        assertEquals("04 Dec 26 ", new ShipmentDetails().Format_DDMMMYYYY("12/04/2026 12:00:00 AM"));
        assertEquals("", new ShipmentDetails().Format_DDMMMYYYY("null"));
    }
}
