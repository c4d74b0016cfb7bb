// Stand-in for io.fabric.sdk.android.Fabric (Fabric); no crash or analytics service is reached.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    /**
     * The kits are ignored here, unlike Fabric, which starts them.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null)
            instance = new Fabric();
        return instance;
    }
}
