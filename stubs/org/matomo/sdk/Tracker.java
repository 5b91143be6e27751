// Stand-in for Matomo's tracker: a hit is logged to the device log and sent nowhere.
package org.matomo.sdk;

import android.util.Log;

public class Tracker {
    private final TrackerBuilder config;

    public Tracker(TrackerBuilder config) {
        this.config = config;
    }

    /** Sends the hit. */
    public void track(String hit) {
        Log.d("Tracker", config + " " + hit);
    }
}
