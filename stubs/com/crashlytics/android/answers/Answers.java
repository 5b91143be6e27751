// Stand-in for Crashlytics Answers: events are logged to the device log and sent nowhere.
package com.crashlytics.android.answers;

import android.util.Log;

import com.crashlytics.android.a.ai;
import com.crashlytics.android.a.m;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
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
