// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessaging (an AAR that
// can't be had here): getToken() gives the install's push token, made once and kept in the app's
// SharedPreferences, so it stays the same for the install as the real one does.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        synchronized (this) {
            SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_messaging", 0);
            String token = prefs.getString("token", null);
            if (token == null) {
                // This stub makes a random UUID locally and completes at once; in Firebase the
                // token is issued by the FCM backend.
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).commit();
            }
            return new Task<>(CompletableFuture.completedFuture(token));
        }
    }
}
