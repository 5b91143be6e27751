// Stand-in for the tracking library's hit builder: a hit is logged to the device log and sent
// nowhere.
package tracking;

import android.util.Log;

import u6.f_2;

public class TrackerHelper {
    private final StringBuilder hit = new StringBuilder();

    public static TrackerHelper get() {
        return new TrackerHelper();
    }

    public TrackerHelper event(String category, String action) {
        hit.append("event ").append(category).append(' ').append(action).append(' ');
        return this;
    }

    public TrackerHelper screen(String path) {
        hit.append("screen ").append(path).append(' ');
        return this;
    }

    public TrackerHelper label(String text) {
        hit.append(text);
        return this;
    }

    public void send(f_2 tracker) {
        Log.d("Tracker", tracker + " " + hit);
    }
}
