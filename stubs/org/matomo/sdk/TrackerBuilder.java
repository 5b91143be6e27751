// Stand-in for Matomo's tracker configuration: the address of the tracking server and the site id.
package org.matomo.sdk;

public class TrackerBuilder {
    private final String url;
    private final int siteId;

    private TrackerBuilder(String url, int siteId) {
        this.url = url;
        this.siteId = siteId;
    }

    /** A configuration for the given server address and site id. */
    public static TrackerBuilder createDefault(String url, int siteId) {
        return new TrackerBuilder(url, siteId);
    }

    @Override
    public String toString() {
        return url + "#" + siteId;
    }
}
