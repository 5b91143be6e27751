// Stand-in for a Crashlytics Answers share event: its fields as the app sets them.
package com.crashlytics.android.answers;

public class ShareEvent {
    private String method;
    private String id;
    private String name;
    private String type;

    /** Sets the share method. */
    public ShareEvent putMethod(String value) {
        method = value;
        return this;
    }

    /** Sets the content id. */
    public ShareEvent putContentId(String value) {
        id = value;
        return this;
    }

    /** Sets the content name. */
    public ShareEvent putContentName(String value) {
        name = value;
        return this;
    }

    /** Sets the content type. */
    public ShareEvent putContentType(String value) {
        type = value;
        return this;
    }

    @Override
    public String toString() {
        return "share " + method + " " + name + " " + type + " " + id;
    }
}
