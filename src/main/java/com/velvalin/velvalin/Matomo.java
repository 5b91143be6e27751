package com.velvalin.velvalin;

import u6.f_2;

import tracking.TrackingApp;

public class Matomo extends TrackingApp {
    @Override
    public f_2 c() {
        // Tracking endpoint of the Matomo server and the id of the tracked site
        String tracking_url = "https://analytics.tracker-host.example/matomo.php";

        // A new value is built on every call, and nothing here caches it.
        f_2 ris= f_2.b(tracking_url, 27);

        return ris;
    }
}
