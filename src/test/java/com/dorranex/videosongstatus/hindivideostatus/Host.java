package com.dorranex.videosongstatus.hindivideostatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * What the phone does for the app under Robolectric: brings up the manifest's providers and runs
 * the main thread while the API stand-in answers. Also reads the stand-in's API directly.
 */
public class Host {
    public static void startProviders() throws Exception {
        // A new process: no download listeners of earlier screens, and FileProvider's roots are
        // those of this test's external storage.
        Field downloads = DownloadManager.class.getDeclaredField("instance");
        downloads.setAccessible(true);
        downloads.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dorranex.videosongstatus.hindivideostatus.com.squareup.picasso");
    }

    /** Runs the main thread until the condition holds, failing after ten seconds. */
    public static void runUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The names the stand-in answers for an API query, as the app shows them. */
    public static List<String> names(String query) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject status : statuses(query)) {
            names.add(status.getString("name").replace("_", " "));
        }
        return names;
    }

    public static List<JSONObject> statuses(String query) {
        try (InputStream in = new URL("http://media-api.example/api/api.php?" + query).openStream()) {
            JSONArray data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                list.add(data.getJSONObject(i));
            }
            return list;
        } catch (Exception e) {
            throw new AssertionError("the API stand-in does not answer", e);
        }
    }

    /** The stand-in's status of that name, as the app's list hands it on. */
    public static VideoModel video(String name) throws Exception {
        JSONObject status = statuses("req=searchstatus&tag=" + name).get(0);
        VideoModel video = new VideoModel();
        video.setId(status.getString("id"));
        video.setName(status.getString("name"));
        video.setImgUrl(status.getString("imgurl"));
        video.setVideoUrl(status.getString("videourl"));
        video.setTag(status.getString("tag"));
        video.setView(status.getString("view"));
        video.setDownloads(status.getString("downloads"));
        video.setShare(status.getString("share"));
        video.setStatus(status.getString("status"));
        video.setDatetime(status.getString("datetime"));
        return video;
    }

    /** A counter (view, share, downloads) of the stand-in's status of that name. */
    public static int count(String name, String counter) {
        return Integer.parseInt(statuses("req=searchstatus&tag=" + name).get(0).optString(counter));
    }

    /** The texts of the given view id in the list's bound rows. */
    public static List<String> shownTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
