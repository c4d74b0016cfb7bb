// Stand-in for com.opentok.android.SubscriberKit (OpenTok video calls): the other side's stream,
// shown as a plain dark View; no video arrives.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class SubscriberKit {
    final View view;
    final Stream stream;
    final Map<String, String> styles = new HashMap<>();
    VideoListener videoListener;
    /**
     * Fixed at true with no setter, unlike OpenTok, which lets the app turn off subscribing to
     * video.
     */
    private final boolean subscribeToVideo = true;

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    protected SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setStyle(String key, String value) {
        styles.put(key, value);
    }

    public View getView() {
        return view;
    }

    public Stream getStream() {
        return stream;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }

    /** Stops all callbacks. */
    public void destroy() {
        videoListener = null;
    }
}
