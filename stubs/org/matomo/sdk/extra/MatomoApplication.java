// Stand-in for Matomo's Application base: it builds its tracker once from the configuration that
// the app's onCreateTrackerConfig() gives.
package org.matomo.sdk.extra;

import android.app.Application;

import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;

public abstract class MatomoApplication extends Application {
    private Tracker tracker;

    /** The tracker configuration: the server address and the site id. */
    public abstract TrackerBuilder onCreateTrackerConfig();

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker(onCreateTrackerConfig());
        }
        return tracker;
    }
}
