// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: with() accepts the kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {}

    /**
     * Starts no kits and returns a new object each call, unlike Fabric.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
