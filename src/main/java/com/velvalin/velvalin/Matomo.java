package com.velvalin.velvalin;

import org.matomo.sdk.TrackerBuilder;

import org.matomo.sdk.extra.MatomoApplication;

public class Matomo extends MatomoApplication {
    @Override
    public TrackerBuilder onCreateTrackerConfig() {
        // Tracking endpoint of the Matomo server and the id of the tracked site. A new value is
        // built on every call, and nothing here caches it.
        return TrackerBuilder.createDefault("https://analytics.tracker-host.example/matomo.php", 27);
    }
}
