/*
 * Robolectric tests for push handling: the instance-ID service that saves the Firebase token and
 * registers the device with ServiceServer, and the messaging service that turns a message's extras
 * into a notification. deliver starts MyFirebaseMessagingService with an intent built from
 * key/value pairs, takes the first notification the NotificationManager shadow recorded, and
 * returns the intent saved in its content PendingIntent. Each test can then build the screen that
 * notification would open and follow its button onward.
 */
package com.fenrito.agilitylogistics;

import static com.fenrito.agilitylogistics.AppSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenrito.agilitylogistics.notifications.MyFirebaseInstanceIDService;
import com.fenrito.agilitylogistics.notifications.MyFirebaseMessagingService;
import com.fenrito.agilitylogistics.util.Constants;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        ServiceServer.start();
        AppSupport.clean();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a push message with these extras and returns the screen its notification opens. */
    private Intent deliver(String... extras) {
        Intent message = new Intent();
        // extras is read in pairs, key then value, so it needs an even count.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Takes the first notification recorded, so each test delivers at most one message through
        // deliver.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void anIssuedTokenIsSavedAndTheDeviceRegistered() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The token read back from FirebaseInstanceId must equal both the saved preference and the
        // registered DeviceToken.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.FIREBASE_TOKEN, ""));
        // test-device-1 is the ANDROID_ID that TestCommonFunctions puts before the application's
        // onCreate.
        assertEquals("REGISTER", ServiceServer.devices.get("test-device-1").get("Mode"));
        assertEquals(token, ServiceServer.devices.get("test-device-1").get("DeviceToken"));
    }

    @Test
    public void aNewsMessageOpensItsScreenWhichLeadsToTheNews() {
        // id "1" routes to the news screen; id "2" below routes to the shipment screen.
        Intent opens = deliver("id", "1", "text", "Sample award for the warehouse team");
        assertEquals(NewsNotifyReceivedActivity.class.getName(), opens.getComponent().getClassName());
        NewsNotifyReceivedActivity screen = Robolectric.buildActivity(NewsNotifyReceivedActivity.class, opens).setup().get();
        assertEquals("Sample award for the warehouse team", ((TextView) screen.findViewById(R.id.txt_message)).getText().toString());
        screen.findViewById(R.id.btn_open).performClick();
        assertEquals(NewsListview.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShipmentMessageAsksTrackAndTraceForALookupWhichRuns() throws Exception {
        Intent opens = deliver("id", "2", "text", "DXB1234567 has departed Dubai");
        assertEquals(ShipmentNotifyReceivedActivity.class.getName(), opens.getComponent().getClassName());
        ShipmentNotifyReceivedActivity screen = Robolectric.buildActivity(ShipmentNotifyReceivedActivity.class, opens).setup().get();
        assertEquals("DXB1234567 has departed Dubai", ((TextView) screen.findViewById(R.id.txt_message)).getText().toString());
        screen.findViewById(R.id.btn_open).performClick();
        Intent toTrack = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrackandtraceView.class.getName(), toTrack.getComponent().getClassName());

        TrackandtraceView track = Robolectric.buildActivity(TrackandtraceView.class, toTrack).setup().get();
        // TrackandtraceView starts a lookup on create; the reference that reaches ShipmentDetails
        // is the message's leading word, not the whole text.
        idleUntil(() -> shadowOf(track).peekNextStartedActivity() != null);
        assertEquals("DXB1234567", shadowOf(track).getNextStartedActivity().getStringExtra("AgilityRef"));
    }

    @Test
    public void aMessageWithoutAnIdPostsNoNotification() {
        // Without an id extra the service posts no notification at all.
        Intent message = new Intent().putExtra("text", "no id");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
