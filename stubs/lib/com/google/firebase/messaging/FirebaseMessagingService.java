// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService: the
// service the push client hands received messages (onMessageReceived) and new push tokens
// (onNewToken) to; both do nothing unless the app overrides them, as in the real one.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
