// Stand-in for Matomo's hit builder: an event or a screen view, handed to a tracker by with().
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

public class TrackHelper {
    public static TrackHelper track() {
        return new TrackHelper();
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder("event " + category + " " + action + " ");
    }

    public Screen screen(String path) {
        return new Screen("screen " + path + " ");
    }

    /** A hit being built. */
    public abstract static class BaseEvent {
        final StringBuilder hit;

        BaseEvent(String start) {
            hit = new StringBuilder(start);
        }

        public void with(Tracker tracker) {
            tracker.track(hit.toString());
        }
    }

    public static class EventBuilder extends BaseEvent {
        EventBuilder(String start) {
            super(start);
        }

        public EventBuilder name(String name) {
            hit.append(name);
            return this;
        }
    }

    public static class Screen extends BaseEvent {
        Screen(String start) {
            super(start);
        }

        public Screen title(String title) {
            hit.append(title);
            return this;
        }
    }
}
