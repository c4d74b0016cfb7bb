// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a data map
// and an optional notification body.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Public here; the library builds messages with RemoteMessage.Builder.
     */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** notificationBody null: a data-only message (getNotification() gives null). */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
