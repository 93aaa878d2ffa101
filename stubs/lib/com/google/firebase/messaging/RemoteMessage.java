// Stand-in for Firebase Messaging's com.google.firebase.messaging.RemoteMessage: a push message
// over the extras bundle the push client delivers. getData() holds the sender's key/value pairs
// (not the client's own google./gcm./from keys), getMessageId() the message id, toIntent() the
// extras as an intent, as in the real one.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public Intent toIntent() {
        return new Intent().putExtras(bundle);
    }
}
