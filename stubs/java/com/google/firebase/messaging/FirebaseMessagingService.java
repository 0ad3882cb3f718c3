package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for Firebase's FirebaseMessagingService, whose messages need Google's servers: starting
 * the service is the push service delivering a message, and hands its intent to handleIntent.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * The default handling: the intent's extras become the message's data, handed to
     * onMessageReceived.
     */
    public void handleIntent(Intent intent) {
        Log.i("FirebaseMessaging", "message handled by default: " + intent);
        RemoteMessage.Builder builder = new RemoteMessage.Builder("default");
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                builder.addData(key, String.valueOf(intent.getExtras().get(key)));
            }
        }
        onMessageReceived(builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
