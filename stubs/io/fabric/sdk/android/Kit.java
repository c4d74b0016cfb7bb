// Stand-in for io.fabric.sdk.android.Kit (Fabric): a kit Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
