package com.dorranex.videosongstatus.hindivideostatus;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadPrefs {
    /**
     * Download ids are kept per video under the key "DOWN" + id. An id never stored reads as 0.
     */
    public static int getDownloadId(Context context, String id) {
        return getPrefs(context).getInt("DOWN" + id, 0);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("PANDEVIDEOSTATUS", Context.MODE_PRIVATE);
    }

    public static void setDownloadId(Context context, String id, int downloadId) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("DOWN" + id, downloadId);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

}
