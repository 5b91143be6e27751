package com.velvalin.velvalin;

import org.matomo.sdk.TrackerBuilder;

import org.matomo.sdk.extra.MatomoApplication;

public class Matomo extends MatomoApplication {
    @Override
    public TrackerBuilder onCreateTrackerConfig() {
        // Tracking endpoint of the Matomo server and the id of the tracked site
        String tracking_url = "https://analytics.tracker-host.example/matomo.php";

        // A new value is built on every call, and nothing here caches it.
        TrackerBuilder ris= TrackerBuilder.createDefault(tracking_url, 27);

        return ris;
    }
}
