// Stand-in for Crashlytics Answers: events are logged to the device log and sent nowhere. Until
// Fabric is started with the Crashlytics kit, getInstance() throws, as the callers expect.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        if (!Fabric.started()) {
            throw new IllegalStateException("Fabric is not started with Crashlytics");
        }
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }

    /** Logs a share event. */
    public void logShare(ShareEvent event) {
        Log.d("Answers", event.toString());
    }

    /** Logs a content event. */
    public void logContentView(ContentViewEvent event) {
        Log.d("Answers", event.toString());
    }
}
