// Stand-in for Crashlytics Answers: events are logged to the device log and sent nowhere. Until
// Fabric is started with the Crashlytics kit, getInstance() throws, as the callers expect.
package com.crashlytics.android.answers;

import android.util.Log;

import b.a.a.a.c;

import com.crashlytics.android.a.ai;
import com.crashlytics.android.a.m;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        if (!c.started()) {
            throw new IllegalStateException("Fabric is not started with Crashlytics");
        }
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }

    /** Logs a share event. */
    public void a(ai event) {
        Log.d("Answers", event.toString());
    }

    /** Logs a content event. */
    public void a(m event) {
        Log.d("Answers", event.toString());
    }
}
