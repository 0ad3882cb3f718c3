/*
 * Defines a service that cannot be bound and has no other behaviour.
 */
package com.fenrito.agilitylogistics.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LikeService extends Service {
    private static final String NOTIFICATION_ID_EXTRA = "notificationId";
    private static final String IMAGE_URL_EXTRA = "imageUrl";

    /**
     * Returning null means a client binding to this service gets no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
