// Stand-in for com.opentok.android.Session (OpenTok video calls); no video service is reached.
// connect() reports onConnected and publish() the own stream on the main thread. The other side's
// stream comes from deliverStream/dropStream, called where the service would report it; they go
// to the session connected last (a device holds one call at a time).
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Session {
    private static Session connected;
    private static int streamCount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private SessionListener listener;

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onError(Session session, OpentokError error);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);
    }

    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Any token connects here, unlike OpenTok. onConnected is posted to the main thread without
     * reaching a server, so a bad token or api key never leads to onError.
     */
    public void connect(String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setConnected(Session.this);
                if (listener != null)
                    listener.onConnected(Session.this);
            }
        });
    }

    public void disconnect() {
        setDisconnected(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onDisconnected(Session.this);
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        final Stream stream = newStream();
        publisher.stream = stream;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (publisher.listener != null)
                    publisher.listener.onStreamCreated(publisher, stream);
            }
        });
    }

    public void unpublish(final PublisherKit publisher) {
        final Stream stream = publisher.stream;
        publisher.stream = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stream != null && publisher.listener != null)
                    publisher.listener.onStreamDestroyed(publisher, stream);
            }
        });
    }

    /**
     * Only posts one onVideoDataReceived, when video is on; no frames or later video events
     * follow, unlike OpenTok.
     */
    public void subscribe(final SubscriberKit subscriber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (subscriber.getSubscribeToVideo() && subscriber.videoListener != null)
                    subscriber.videoListener.onVideoDataReceived(subscriber);
            }
        });
    }

    /**
     * Empty here, unlike OpenTok, which stops the subscriber's stream.
     */
    public void unsubscribe(SubscriberKit subscriber) {
    }

    public void onResume() {
    }

    /**
     * Ids run stream-1, stream-2 and so on, shared by the own and the other side's streams, unlike
     * OpenTok's ids, which the service assigns.
     */
    private static synchronized Stream newStream() {
        return new Stream("stream-" + (++streamCount));
    }

    private static synchronized void setConnected(Session session) {
        connected = session;
    }

    private static synchronized void setDisconnected(Session session) {
        if (connected == session)
            connected = null;
    }

    private static synchronized Session connected() {
        return connected;
    }

    /** Tells the connected session that the other side published a stream; returns the stream. */
    public static Stream deliverStream() {
        final Stream stream = newStream();
        report(new Runnable() {
            @Override
            public void run() {
                Session session = connected();
                if (session != null && session.listener != null)
                    session.listener.onStreamReceived(session, stream);
            }
        });
        return stream;
    }

    /** Tells the connected session that the other side's stream ended. */
    public static void dropStream(final Stream stream) {
        report(new Runnable() {
            @Override
            public void run() {
                Session session = connected();
                if (session != null && session.listener != null)
                    session.listener.onStreamDropped(session, stream);
            }
        });
    }

    private static void report(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
