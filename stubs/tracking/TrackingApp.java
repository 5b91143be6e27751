// Stand-in for the tracking library's Application base: it builds its tracker once from the
// configuration that the app's c() gives.
package tracking;

import android.app.Application;

import u6.f_2;

public abstract class TrackingApp extends Application {
    private f_2 tracker;

    /** The tracker configuration: the server address and the site id. */
    public abstract f_2 c();

    public synchronized f_2 getTracker() {
        if (tracker == null) {
            tracker = c();
        }
        return tracker;
    }
}
