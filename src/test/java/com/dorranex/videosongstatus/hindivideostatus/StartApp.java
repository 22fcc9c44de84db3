/*
 * Opens MainActivity under Robolectric on a 360x640dp xhdpi screen, waits until its "Latest" list
 * has rows and every row's thumbnail is a bitmap, then prints the shown titles and draws the whole
 * window into a PNG. Host starts the providers, polls the conditions and collects the row texts,
 * and thumbnailsLoaded is the condition for the second wait. The two waits must run in this order:
 * with no child rows, thumbnailsLoaded returns true at once.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): launches MainActivity as the phone would, prints the titles
 * that the "Latest" list shows once loaded and saves a screenshot as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.startProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.vid_recycler_view);
        // Both counts are needed because the adapter can hold items before layout has created any
        // child views, and the thumbnail check only looks at child views.
        Host.runUntil("the Latest list", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        Host.runUntil("the thumbnails", () -> thumbnailsLoaded(list));
        // Advancing the main looper by half a second runs the delayed main-thread work that falls
        // due in that time before the window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("Latest list:");
        for (String title : Host.shownTexts(list, R.id.txt)) {
            System.out.println("  " + title);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size, so the whole window fits in it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Returns true when each child row's vid_img holds a BitmapDrawable. It skips rows that have
     * no such view and also returns true for an empty list.
     */
    static boolean thumbnailsLoaded(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumb = list.getChildAt(i).findViewById(R.id.vid_img);
            if (thumb != null && !(thumb.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }
}
