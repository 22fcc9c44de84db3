package first;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the user's clicks in the preferences handed in.
 */
public class ClickTracker {
    static final String CLICKS = "clicks";

    /**
     * Adds one click and returns the new count.
     */
    public static int track(SharedPreferences prefs, Context context) {
        int clicks = prefs.getInt(CLICKS, 0) + 1;
        prefs.edit().putInt(CLICKS, clicks).apply();
        return clicks;
    }
}
