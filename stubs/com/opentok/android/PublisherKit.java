// Stand-in for com.opentok.android.PublisherKit (OpenTok video calls): the own camera and
// microphone, shown as a plain dark View; nothing is captured.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PublisherKit {
    final View view;
    final Map<String, String> styles = new HashMap<>();
    PublisherListener listener;
    Stream stream;
    private boolean publishAudio = true;
    private boolean publishVideo = true;
    private boolean frontCamera = true;

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    protected PublisherKit(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public void setStyle(String key, String value) {
        styles.put(key, value);
    }

    public View getView() {
        return view;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        view.setVisibility(publishVideo ? View.VISIBLE : View.INVISIBLE);
    }

    /** Switches between the front and back camera. */
    public void cycleCamera() {
        // Only flips a flag, unlike OpenTok, which switches the capturing camera; no camera is
        // opened here.
        frontCamera = !frontCamera;
    }

    /** Stops all callbacks. */
    public void destroy() {
        // Only drops the listener, and the View and stream stay, unlike OpenTok, whose destroy
        // releases the publisher.
        listener = null;
    }
}
