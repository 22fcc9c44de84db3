/*
 * Exercises Video_Display_Show, the screen for a single video, under Robolectric. open() starts
 * each test on the "Tum_Hi_Ho" video, passed as the "array" extra, with an accelerometer
 * registered. The tests then click views and check the result. Server-side effects are read
 * through Host.count before and after an action, and asynchronous work is awaited with
 * Host.runUntil. The helpers reach into the layout (view), into the framework VideoView held by
 * the ExoMedia one (player), and into the shadow application's permissions (grantStorage).
 */
package com.dorranex.videosongstatus.hindivideostatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoDisplayShowTest {
    ActivityController<Video_Display_Show> controller;
    Video_Display_Show activity;
    VideoModel video;
    /**
     * This is where a finished download of the video is expected. The tests check its bytes,
     * whether it exists, and its use as the play URI.
     */
    File saved;

    @Before
    public void open() throws Exception {
        Host.startProviders();
        video = Host.video("Tum_Hi_Ho");
        saved = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/Tum_Hi_Ho.mp4");
        // The accelerometer is added before setup so the activity has a sensor for its orientation
        // listener, which the related-video test later counts.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(Video_Display_Show.class,
                new Intent(RuntimeEnvironment.getApplication(), Video_Display_Show.class).putExtra("array", video)).setup();
        activity = controller.get();
    }

    SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    android.widget.VideoView player() {
        // Child 0 of the ExoMedia view is cast to the framework VideoView so that its shadow can
        // report the URI and the stored listeners. Child 1 holds the controls.
        return (android.widget.VideoView) ((VideoView) view(R.id.videostatus_video_view)).getChildAt(0);
    }

    void grantStorage() {
        // Storage permission is not granted by default, so each download test calls this first,
        // and the denied-permission test leaves it out.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void showsTitleThumbnailAndRelatedVideosOfTheTag() throws Exception {
        // The expected names come from querying the server with the video's tag and id, so the
        // data is not written into the test.
        List<String> related = Host.names("req=relatedstatus&tag=Love&id=101");
        RecyclerView grid = view(R.id.recyclerViewRelated);
        Host.runUntil("related videos", () -> grid.getAdapter().getItemCount() == related.size());
        // The two lists are compared as sets, so display order is not checked.
        assertEquals(new HashSet<>(related), new HashSet<>(Host.shownTexts(grid, R.id.video_txtVideoName)));
        assertFalse(related.contains("Tum Hi Ho"));
        assertEquals("Tum Hi Ho", ((TextView) view(R.id.videoname)).getText().toString());
        Host.runUntil("the thumbnail", () -> ((ImageView) view(R.id.imageView_videoThumb)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void playStreamsTheUrlAndCountsTheView_completionAndErrorPutTheThumbnailBack() throws Exception {
        int views = Host.count("Tum_Hi_Ho", "view");
        view(R.id.img_videoPlayIcon).performClick();
        // The space in the media file name must appear escaped as %20 in the streamed URI.
        assertEquals("http://media-api.example/upload/videos/clip%20101.mp4", shadowOf(player()).getVideoURIString());
        assertEquals(View.GONE, view(R.id.imageView_videoThumb).getVisibility());
        // The view is counted on the server asynchronously, so the test polls for the new count
        // instead of checking it at once.
        Host.runUntil("the view count", () -> Host.count("Tum_Hi_Ho", "view") == views + 1);

        // Calling the shadow's stored completion listener directly simulates the end of playback.
        // No player object is passed.
        shadowOf(player()).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, view(R.id.imageView_videoThumb).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_videoPlayIcon).getVisibility());

        // Clicking the thumbnail starts play again before the simulated error is delivered.
        view(R.id.imageView_videoThumb).performClick();
        shadowOf(player()).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.VISIBLE, view(R.id.imageView_videoThumb).getVisibility());
        assertEquals("Failed to play video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkPlaySendsNoViewAndToasts() throws Exception {
        int views = Host.count("Tum_Hi_Ho", "view");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view(R.id.img_videoPlayIcon).performClick();
        Host.runUntil("the toast", () -> "No Network Present!!".equals(ShadowToast.getTextOfLatestToast()));
        // The pause gives any view request that was sent anyway time to reach the server, so the
        // equality check would catch it.
        Thread.sleep(300);
        assertEquals(views, Host.count("Tum_Hi_Ho", "view"));
    }

    @Test
    public void fullScreenButtonAndRotationSwitchOrientationAndHeader() {
        // The full-screen button is child 0 of the controls, which are child 1 of the ExoMedia
        // view.
        VideoControls controls = (VideoControls) ((VideoView) view(R.id.videostatus_video_view)).getChildAt(1);
        controls.getChildAt(0).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, view(R.id.linearlayout_layoutHeader).getLayoutParams().height);
        assertFalse(activity.getSupportActionBar().isShowing());

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // In portrait the header height is the screen width divided by 1.78, truncated. For
        // example, a width of 320 px gives 179.
        assertEquals((int) (width / 1.78), view(R.id.linearlayout_layoutHeader).getLayoutParams().height);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void downloadSavesTheFileSwapsButtonsBookmarksAndOpensIt() throws Exception {
        grantStorage();
        int downloads = Host.count("Tum_Hi_Ho", "downloads");
        view(R.id.video_download).performClick();
        // The test waits until the "complete" view is shown, so the file has been written before
        // its bytes are read.
        Host.runUntil("the download", () -> view(R.id.video_downloadcomplete).getVisibility() == View.VISIBLE);
        // The saved file must match the served media file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/api/media/videos/clip 101.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(100, ((NumberProgressBar) view(R.id.progressBarDownloadNumber)).getProgress());
        assertEquals(View.INVISIBLE, view(R.id.video_download).getVisibility());
        assertEquals(View.GONE, view(R.id.videolayout_progress).getVisibility());
        // A finished download bookmarks the video, so id 101 becomes the first bookmark.
        assertEquals("101", new BookmarkDatabase(activity).getBookmarks(activity).get(0).getId());
        assertEquals(downloads + 1, Host.count("Tum_Hi_Ho", "downloads"));

        view(R.id.img_videoPlayIcon).performClick();
        // Once downloaded, play uses the local file path instead of the remote URL.
        assertEquals(saved.getPath(), shadowOf(player()).getVideoURIString());

        view(R.id.video_downloadcomplete).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Opening the file goes through a content URI of the app's provider, not a file path.
        assertEquals(Uri.parse("content://com.dorranex.videosongstatus.hindivideostatus.provider/videos/Tum_Hi_Ho.mp4"), open.getData());
    }

    @Test
    public void cancelStopsTheDownloadDeletesTheFileAndItsNotification() throws Exception {
        grantStorage();
        view(R.id.video_download).performClick();
        // A non-zero download id stored for 101 shows the download is running, so the cancel click
        // hits a live download.
        Host.runUntil("the download start", () -> DownloadPrefs.getDownloadId(activity, "101") != 0);
        view(R.id.video_CancelDownload).performClick();
        // The pause gives the cancelled transfer time to stop and clean up. The notification id
        // checked below is the video id, 101.
        Thread.sleep(500);
        Host.runUntil("the layouts", () -> view(R.id.videolayout_progress).getVisibility() == View.GONE);
        assertFalse(saved.exists());
        assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101));
        assertEquals(View.VISIBLE, view(R.id.video_download).getVisibility());
    }

    @Test
    public void shareDownloadsFirstThenSendsTheFileToWhatsApp() throws Exception {
        grantStorage();
        int shares = Host.count("Tum_Hi_Ho", "share");
        controller.pause().resume();
        view(R.id.video_sharewhatsup).performClick();
        // Peeking leaves the intent queued, so the next line can take it and the line after can
        // check that nothing else was started.
        Host.runUntil("the share", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Uri.parse("content://com.dorranex.videosongstatus.hindivideostatus.provider/videos/Tum_Hi_Ho.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing downloads the file first, so it must exist afterwards.
        assertTrue(saved.exists());
        assertEquals(shares + 1, Host.count("Tum_Hi_Ho", "share"));
    }

    @Test
    public void deniedStoragePermissionToastsAndStartsNoDownload() throws Exception {
        view(R.id.video_sharewhatsup).performClick();
        view(R.id.video_download).performClick();
        Host.runUntil("the ad answer", () -> shadowOf(activity).getLastRequestedPermission() != null);
        // The denial is delivered directly with request code 3. It must produce a toast, and no
        // download id or file may appear.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("We Need Permission to this action", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DownloadPrefs.getDownloadId(activity, "101"));
        assertFalse(saved.exists());
    }

    @Test
    public void relatedItemTapReloadsTheScreenForThatVideo() throws Exception {
        RecyclerView grid = view(R.id.recyclerViewRelated);
        Host.runUntil("related videos", () -> grid.getAdapter().getItemCount() > 0);
        Host.shownTexts(grid, R.id.video_txtVideoName);
        View first = grid.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.video_txtVideoName)).getText().toString();
        first.findViewById(R.id.linearlayout_ItemClicked).performClick();
        assertEquals(name, ((TextView) view(R.id.videoname)).getText().toString());
        // The current video's name uses underscores where the shown title has spaces.
        assertEquals(name, activity.currentVideo.getName().replace("_", " "));
        Host.runUntil("its related videos", () -> grid.getAdapter().getItemCount() > 3);

        // One orientation listener at a time, and none and no download listener once closed.
        assertEquals(1, shadowOf(sensors()).getListeners().size());
        // Closing the activity must unregister the sensor listener and leave DownloadManager's
        // private listeners list empty. The list is read by reflection.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
        Field listeners = DownloadManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertTrue(((List<?>) listeners.get(DownloadManager.getInstance())).isEmpty());
    }

    @Test
    public void ratingIsAskedOnceAfterFiveClicks_rateOpensTheStore() {
        // Four clicks must show no dialog. The fifth shows the rating dialog.
        for (int i = 0; i < 4; i++) {
            view(R.id.video_sharewhatsup).performClick();
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        view(R.id.video_sharewhatsup).performClick();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate", rating.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the Rate click before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.dorranex.videosongstatus.hindivideostatus"),
                shadowOf(activity).getNextStartedActivity().getData());
        view(R.id.video_sharewhatsup).performClick();
        // A sixth click adds no dialog, so the rating is asked only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
