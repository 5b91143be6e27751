// Stand-in for Fabric's start-up entry: the kits are kept, and nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static Crashlytics[] kits = new Crashlytics[0];

    /** Starts Fabric with the given kits. */
    public static void with(Context context, Crashlytics... started) {
        kits = started;
    }

    /** Whether Fabric was last started with the Crashlytics kit, which brings Answers. */
    public static boolean started() {
        return kits.length > 0;
    }
}
