// Stand-in for a Crashlytics Answers content event: its fields as the app sets them.
package com.crashlytics.android.a;

public class m {
    private String id;
    private String name;

    /** Sets the content id. */
    public m a(String value) {
        id = value;
        return this;
    }

    /** Sets the content name. */
    public m b(String value) {
        name = value;
        return this;
    }

    @Override
    public String toString() {
        return "content " + name + " " + id;
    }
}
