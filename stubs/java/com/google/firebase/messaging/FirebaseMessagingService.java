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
     * The default handling: a message this app does not take is logged and dropped.
     */
    public void handleIntent(Intent intent) {
        Log.i("FirebaseMessaging", "message handled by default: " + intent);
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
