/*
 * Checks the downloads screen that the drawer's download item opens, setting up its state by hand:
 * a bookmark in BookmarkDatabase and, when a test wants the video counted as downloaded, an empty
 * file in Video/VideoStatus on external storage. Rows are read after openDownloads lays the list
 * out. Dialog clicks are followed by idling the main looper so their posted work runs before the
 * asserts. The tests cover which bookmarks get a row, the play and share intents, the empty view,
 * the delete confirmation and a name that climbs out of the folder.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    /**
     * The folder whose files decide whether a bookmark counts as downloaded; it is the
     * Video/VideoStatus path that DownloadManager writes into.
     */
    File videos;
    BookmarkDatabase bookmarks;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // Resets DownloadManager's singleton and FileProvider's cached roots first, so the share
        // URI asserted below is built from this test's external storage.
        Host.startProviders();
        videos = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus");
        // Without the folder, createNewFile in downloaded would throw.
        videos.mkdirs();
        bookmarks = new BookmarkDatabase(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A downloaded video: its bookmark and its file, as the video screen leaves them. */
    VideoModel downloaded(String name) throws Exception {
        // Host.video fills the model from the API's search answer for this name, so the id 101
        // checked below comes from there.
        VideoModel video = Host.video(name);
        bookmarks.saveBookmark(video);
        new File(videos, name + ".mp4").createNewFile();
        return video;
    }

    /**
     * Opens the drawer without animation and fires the download item, then waits until the
     * fragment's list exists.
     */
    RecyclerView openDownloads() {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.vid_download, 0);
        Host.runUntil("the downloads list", () -> activity.findViewById(R.id.recyclerview_download) != null);
        RecyclerView list = activity.findViewById(R.id.recyclerview_download);
        // The result is dropped: the call is made for its measure and layout, which binds rows so
        // getChildAt finds them.
        Host.shownTexts(list, R.id.video_txtVideoName);
        return list;
    }

    AlertDialog deleteDialog(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.video_DeleteVideo).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsDownloadsWhoseFileExists_tapPlaysAndShareSends() throws Exception {
        downloaded("Tum_Hi_Ho");
        // Kesariya gets a bookmark but no file, so it must not appear and Tum_Hi_Ho is the only
        // row.
        VideoModel gone = Host.video("Kesariya");
        bookmarks.saveBookmark(gone);
        RecyclerView list = openDownloads();
        assertEquals(List.of("Tum_Hi_Ho"), Host.shownTexts(list, R.id.video_txtVideoName));
        assertEquals(View.GONE, activity.findViewById(R.id.relNoFavouriteRecode).getVisibility());

        list.getChildAt(0).findViewById(R.id.linearlayout_ItemClicked).performClick();
        // The next started intent is read from the activity's shadow, where the row's tap records
        // it.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Video_Display_Show.class.getName(), play.getComponent().getClassName());
        assertEquals("101", ((VideoModel) play.getSerializableExtra("array")).getId());

        list.getChildAt(0).findViewById(R.id.imgShareWhatsappListItem).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI under the app's provider authority, with the videos root
        // standing for the folder and the file name appended, not a plain file path.
        assertEquals(Uri.parse("content://com.dorranex.videosongstatus.hindivideostatus.provider/videos/Tum_Hi_Ho.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void bookmarkWhoseFileIsGoneIsDropped() throws Exception {
        VideoModel video = Host.video("Kesariya");
        bookmarks.saveBookmark(video);
        assertTrue(bookmarks.getBookmarks(activity).isEmpty());
        new File(videos, "Kesariya.mp4").createNewFile();
        // Kesariya.mp4 still yields no entry, so the file expected for this video's own URL is not
        // that name.
        assertTrue(bookmarks.getBookmarks(activity).isEmpty());

        // A video URL with no extension: the file is the bare name.
        video.setVideoUrl("http://media-api.example/upload/videos/clip_112");
        bookmarks.saveBookmark(video);
        new File(videos, "Kesariya").createNewFile();
        // Once the bare-named file exists, the bookmark is listed under its stored name.
        assertEquals("Kesariya", bookmarks.getBookmarks(activity).get(0).getName());
    }

    @Test
    public void emptyListShowsTheNoDownloadsView() {
        openDownloads();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relNoFavouriteRecode).getVisibility());
    }

    @Test
    public void deleteAsks_noKeepsTheRow_yesRemovesBookmarkRowAndFile() throws Exception {
        downloaded("Tum_Hi_Ho");
        RecyclerView list = openDownloads();
        AlertDialog dialog = deleteDialog(list, 0);
        assertEquals("Confirm Delete...", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Are you sure you want delete this?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("YES", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("NO", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // NO must close the dialog without touching the row or the file.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(new File(videos, "Tum_Hi_Ho.mp4").exists());

        // A new dialog is opened since the first one is closed; YES removes the row, the file and
        // the bookmark.
        deleteDialog(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(new File(videos, "Tum_Hi_Ho.mp4").exists());
        assertTrue(bookmarks.getBookmarks(activity).isEmpty());
    }

    @Test
    public void deleteOfANameLeadingOutsideDeletesNothingThere() throws Exception {
        VideoModel video = Host.video("Kesariya");
        // A name that leads two folders up, so a plain join of folder and name would point at
        // outside.mp4 in the storage root.
        video.setName("../../outside");
        bookmarks.saveBookmark(video);
        File outside = new File(Environment.getExternalStorageDirectory(), "outside.mp4");
        outside.createNewFile();
        RecyclerView list = openDownloads();
        deleteDialog(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row still goes away, while the file in the storage root must be kept.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(outside.exists());
    }
}
