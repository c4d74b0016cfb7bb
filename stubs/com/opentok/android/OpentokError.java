// Stand-in for com.opentok.android.OpentokError (OpenTok video calls).
package com.opentok.android;

public class OpentokError {
    private final String message;

    public OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
