// Stand-in for the tracker configuration: the address of the tracking server and the site id.
package u6;

public class f_2 {
    private final String url;
    private final int siteId;

    private f_2(String url, int siteId) {
        this.url = url;
        this.siteId = siteId;
    }

    /** A configuration for the given server address and site id. */
    public static f_2 b(String url, int siteId) {
        return new f_2(url, siteId);
    }

    @Override
    public String toString() {
        return url + "#" + siteId;
    }
}
