// Stand-in for com.opentok.android.Publisher (OpenTok video calls).
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public Publisher(Context context) {
        super(context);
    }
}
