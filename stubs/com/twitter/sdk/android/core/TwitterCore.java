// Stand-in for com.twitter.sdk.android.core.TwitterCore (Twitter Kit); Twitter is not reached. The
// active session is a test account's, set with setActiveSession (none at first). The app has no
// consumer key, so the auth config is empty.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();
    private final TwitterAuthConfig authConfig = new TwitterAuthConfig("", "");
    private TwitterSession activeSession;

    /**
     * Never throws here; the library throws before initialization.
     */
    public static TwitterCore getInstance() {
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public synchronized TwitterSession getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(TwitterSession session) {
        activeSession = session;
    }
}
