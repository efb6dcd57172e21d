/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging): the
 * bundle that a push carries. Its string entries are the message's data; "google.sent_time" and
 * "google.message_id" are its sent time and id.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public long getSentTime() {
        return bundle.getLong("google.sent_time");
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }
}
