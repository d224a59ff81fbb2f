// Stand-in for Firebase Cloud Messaging RemoteMessage (not served here); a push read from the
// extras of the intent that starts a FirebaseMessagingService. Extra names of this stand-in:
//   "notification_title", "notification_body"  Strings: the notification part (absent: none)
//   every other String extra                    one entry of getData()
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final String EXTRA_TITLE = "notification_title";
    public static final String EXTRA_BODY = "notification_body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals(EXTRA_TITLE) && !key.equals(EXTRA_BODY)) {
                data.put(key, (String) value);
            }
        }
        String title = extras.getString(EXTRA_TITLE);
        String body = extras.getString(EXTRA_BODY);
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the push has no notification part. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }
}
