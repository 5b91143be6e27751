// Stand-in for a Crashlytics Answers share event: its fields as the app sets them.
package com.crashlytics.android.a;

public class ai {
    private String method;
    private String id;
    private String name;
    private String type;

    /** Sets the share method. */
    public ai a(String value) {
        method = value;
        return this;
    }

    /** Sets the content id. */
    public ai b(String value) {
        id = value;
        return this;
    }

    /** Sets the content name. */
    public ai c(String value) {
        name = value;
        return this;
    }

    /** Sets the content type. */
    public ai d(String value) {
        type = value;
        return this;
    }

    @Override
    public String toString() {
        return "share " + method + " " + name + " " + type + " " + id;
    }
}
