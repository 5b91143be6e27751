// Stand-in for a Crashlytics Answers content event: its fields as the app sets them.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String id;
    private String name;

    /** Sets the content id. */
    public ContentViewEvent putContentId(String value) {
        id = value;
        return this;
    }

    /** Sets the content name. */
    public ContentViewEvent putContentName(String value) {
        name = value;
        return this;
    }

    @Override
    public String toString() {
        return "content " + name + " " + id;
    }
}
