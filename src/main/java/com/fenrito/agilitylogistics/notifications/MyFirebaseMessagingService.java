/*
 * Turns incoming Firebase messages into tappable system notifications. handleIntent copies every
 * intent extra into a RemoteMessage and passes it to onMessageReceived. That method uses the id
 * entry to choose the news or the shipment builder and passes on the text entry. Each builder
 * posts a notification under a new time-based id, and tapping it opens the builder's activity with
 * the text in its extras.
 */
package com.fenrito.agilitylogistics.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenrito.agilitylogistics.NewsNotifyReceivedActivity;
import com.fenrito.agilitylogistics.R;
import com.fenrito.agilitylogistics.ShipmentNotifyReceivedActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String ADMIN_CHANNEL_ID ="admin_channel";
    Intent notificationIntent = new Intent();
    private Context mContext;
    private NotificationManager notificationManager;
    private static final String NOTIFICATION_ID_EXTRA = "notificationId";
    private static final String IMAGE_URL_EXTRA = "imageUrl";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message whose data has no "id" key, such as a plain notification message, is none of
        // the app's news or shipment messages and posts nothing.
        if (remoteMessage.getData().get("id") == null) {
            return;
        }
        // Only checked for the character 1 below, so any id containing it, such as "1" or "21",
        // counts as news, and any other, such as "2", as a shipment.
        String Msgind = remoteMessage.getData().get("id").toString();

        mContext = this;

        if (Msgind.contains("1"))        // news notification
        {
            // Both branches expect a text entry; without it toString throws, which handleIntent
            // catches and answers with default handling.
            createNotification(mContext, remoteMessage.getData().get("text").toString());
        }
        else            // shipment notification
        {
            createNotificationforshipment(mContext, remoteMessage.getData().get("text").toString());
        }
    }

    /**
     * Posts one news notification whose tap opens NewsNotifyReceivedActivity with MsgText under
     * the extra post_title.
     */
    private static void createNotification(Context context, String MsgText ) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, NewsNotifyReceivedActivity.class);

        Bundle b = new Bundle();
        b.putString("post_title", MsgText);
        notificationIntent.putExtras(b);
        // If the activity is already in the task, CLEAR_TOP with SINGLE_TOP clears anything above
        // it and delivers this intent to it instead of creating another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A request code from the clock keeps each PendingIntent distinct, so a later notification
        // does not overwrite an earlier one's extras; the int cast keeps only the low 32 bits.
        int reqID = (int) System.currentTimeMillis();
        PendingIntent intent = PendingIntent.getActivity(context, reqID, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context)
                .setContentTitle("Cargo Tracker 4.3")
                .setContentText("New update received from Cargo Tracker 4.3")
                .setSmallIcon(R.drawable.icon_news)
                .setContentIntent(intent)
                .build();
        // Dismisses the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A fresh id each time posts a separate notification instead of replacing the previous
        // one.
        int notifyId = (int) System.currentTimeMillis();

        notificationManager.notify(notifyId,
                notification);
    }

    /**
     * Same steps as createNotification, but opens ShipmentNotifyReceivedActivity with the text
     * under the extra shipment and uses the tracking icon.
     */
    private static void createNotificationforshipment(Context context, String MsgText ) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, ShipmentNotifyReceivedActivity.class);

        Bundle b = new Bundle();
        b.putString("shipment", MsgText);
        notificationIntent.putExtras(b);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int reqID = (int) System.currentTimeMillis();
        PendingIntent intent = PendingIntent.getActivity(context, reqID, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context)
                .setContentTitle("Cargo Tracker 4.3")
                .setContentText("New update received from Cargo Tracker 4.3")
                .setSmallIcon(R.drawable.icon_track_trace)
                .setContentIntent(intent)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        int notifyId = (int) System.currentTimeMillis();

        notificationManager.notify(notifyId,
                notification);
    }

    /**
     * Builds a RemoteMessage from the intent extras and passes it to
     * onMessageReceived; falls back to the default handling otherwise.
     */
    @Override
    public void handleIntent(Intent intent) {
        try {
            // Every extra value is turned to text with toString, so a null value throws and falls
            // through to the catch.
            if (intent.getExtras() != null) {
                RemoteMessage.Builder builder = new RemoteMessage.Builder("MyFirebaseMessagingService");
                for (String key : intent.getExtras().keySet()) {
                    builder.addData(key, intent.getExtras().get(key).toString());
                }
                // Called directly in place of the default handling, so every intent with extras
                // reaches the id check.
                onMessageReceived(builder.build());
            } else {
                super.handleIntent(intent);
            }
        } catch (Exception e) {
            super.handleIntent(intent);
        }
    }
}
