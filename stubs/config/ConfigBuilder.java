// Stand-in for the rating prompt: it keeps its settings and counts launches; no prompt is shown.
package config;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigBuilder {
    private static final ConfigBuilder INSTANCE = new ConfigBuilder();
    private Context context;
    private int limit;
    private int timeout;
    private int level;
    private boolean enabled;
    private boolean debug;
    private OnEventListener listener;

    public static ConfigBuilder with(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    public ConfigBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public ConfigBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public ConfigBuilder setLevel(int level) {
        this.level = level;
        return this;
    }

    public ConfigBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ConfigBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public ConfigBuilder setListener(OnEventListener listener) {
        this.listener = listener;
        return this;
    }

    /** Counts one more launch. */
    public void start() {
        SharedPreferences prefs = context.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
        prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }
}
