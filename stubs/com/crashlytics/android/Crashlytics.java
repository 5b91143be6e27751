// Stand-in for the Crashlytics kit: nothing is reported.
package com.crashlytics.android;

public class Crashlytics {
}
