// Replacement for android.support.v4.app.NotificationCompat (Android Support Library): builds a
// framework Notification. Builders made without a channel post to a default channel, created here
// when missing (a channel is required from Android 8 on).
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;
    public static final int DEFAULT_ALL = Notification.DEFAULT_ALL;
    static final String DEFAULT_CHANNEL_ID = "default";

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // There is no API-level check: the channel calls and the two-argument
            // Notification.Builder exist only from Android 8, whereas the support library's
            // Builder also runs on older versions.
            if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null)
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setStyle(Style style) {
            builder.setStyle(style.style);
            return this;
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        final Notification.Style style;

        Style(Notification.Style style) {
            this.style = style;
        }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() {
            super(new Notification.BigTextStyle());
        }

        public BigTextStyle bigText(CharSequence text) {
            ((Notification.BigTextStyle) style).bigText(text);
            return this;
        }
    }
}
