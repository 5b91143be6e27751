package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the app has been launched before; the guide is shown only on a first launch.
 */
public class LaunchPrefs {
    private static final String PREFS_NAME = "launchprefs";
    private static final String FIRST_LAUNCH = "firstlaunch";

    private final SharedPreferences prefs;

    public LaunchPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(FIRST_LAUNCH, firstLaunch).apply();
    }
}
