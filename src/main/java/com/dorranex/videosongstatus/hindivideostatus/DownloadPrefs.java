package com.dorranex.videosongstatus.hindivideostatus;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadPrefs {
    /**
     * Download counts are kept per video under the key "DOWN" + id. An id never stored reads as 0.
     */
    public static int getDownloadCount(Context context, String id) {
        return getPrefs(context).getInt("DOWN" + id, 0);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("PANDEVIDEOSTATUS", 0);
    }

    public static void setDownloadCount(Context context, String id, int count) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("DOWN" + id, count);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

}
