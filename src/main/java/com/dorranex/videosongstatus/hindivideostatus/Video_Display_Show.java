/*
 * Shows one status video on a single screen: its thumbnail and player, a grid of related videos
 * fetched from a JSON endpoint, and buttons to share, download or open the downloaded copy.
 * onCreate binds the views and calls setupVideoScreen, which derives the local file name from the
 * video URL, wires the click, player and orientation handlers, starts the related-video request
 * and registers a DownloadManager listener. Tapping a related item replaces currentVideo and calls
 * loadVideoScreen, which rewires the same views for it. The handlers and the download listener
 * share currentVideo, fileName, isDownloaded and downloadSource, so these must be set before the
 * user can tap anything.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.squareup.picasso.Picasso;
import player.VideoScaleType;
import playerevents.CompletionListener;
import playerevents.ErrorListener;
import playerevents.PreparedListener;
import downloader.DownloadCallback;
import cz.msebera.android.httpclient.Header;
import first.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the activity lifecycle, the class takes DownloadCallback calls, but those three methods
 * do nothing; download progress and completion reach the screen through the
 * DownloadManager.DownloadListener added in registerDownloadListener.
 */
public class Video_Display_Show extends android.support.v7.app.AppCompatActivity implements DownloadCallback {
    /**
     * The video on screen. It first comes from the intent extra and is replaced when a related
     * item is tapped. The download listener compares each callback's ID with this field's ID at
     * the moment the callback arrives.
     */
    public VideoModel currentVideo;
    NumberProgressBar downloadProgress;
    RelativeLayout shareLayout;
    BookmarkDatabase videoHelper;
    ProgressBar relatedProgress;
    /**
     * Chooses what the play icon and thumbnail play: true plays the file under Video/VideoStatus,
     * false streams the remote URL and counts a view. updateDownloadButtons sets it to true when
     * the file exists but never back to false; only the related-item handler sets it to false.
     */
    boolean isDownloaded = false;
    VideoView videoView;
    VideoSharer shareManager;
    /**
     * Base name of the local copy, relative to Video/VideoStatus on external storage. It starts
     * empty and keeps its old value if the name derivation throws, so the download, share and play
     * handlers then use the previous or empty name.
     */
    private String fileName = "";
    /**
     * Non-empty only between a share tap that had to start a download and the completion of that
     * download; while it is empty, a finished download is just shown, not shared.
     */
    private String downloadSource = "";
    private RecyclerView relatedList;
    private RelatedVideosAdapter relatedAdapter;
    /**
     * The same list object is handed to each RelatedVideosAdapter, so adding to it and calling
     * notifyDataSetChanged updates the grid without building a new adapter.
     */
    private ArrayList<VideoModel> relatedVideos = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private ProgressDialog progressDialog;
    LinearLayout progressLayout;
    private SharedPreferences prefs;
    ImageView downloadCompleteButton, playIcon;
    TextView titleView;
    ImageView shareButton, downloadButton;
    ImageView thumbView, cancelButton;
    /**
     * Recreated on each download tap after the previous one is destroyed; onDestroy releases
     * whichever one is current.
     */
    private InterstitialAd interstitialAd;

    private NativeBannerAd bannerAd;
    /**
     * 1 after the sensor last reported a portrait angle, 0 after any other angle. It starts at 0,
     * so the first portrait reading already counts as a change.
     */
    private int lastOrientation;
    private View headerView;
    private OrientationEventListener mOrientationListener;
    /**
     * Kept so that onDestroy can remove exactly the instance that was added.
     */
    private DownloadManager.DownloadListener downloadListener;

    /**
     * Treats angles within 45 degrees of upright as portrait: 30 and 330 give true, while 45, 90
     * and 315 give false. OrientationEventListener reports -1 when the device is close to flat,
     * and -1 is below 45, so a flat device counts as portrait.
     */
    private boolean isPortraitAngle(int degrees) {
        return degrees < 45 || degrees > 315;
    }

    /**
     * Requests a native banner ad with the placement ID from resources; the ad is added to the
     * banner container only after it loads and is still valid. Errors, clicks and impressions are
     * ignored, so a failed ad leaves the container empty. onCreate calls this after
     * setContentView, because the listener looks up the container in that layout, and onDestroy
     * releases the ad.
     */
    private void setupAdBanner() {

        bannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (ad.isAdInvalidated()) {
                    return;
                }

                // Inflate Native Banner Ad into Container
                View adView = NativeBannerAdView.render(Video_Display_Show.this, bannerAd, NativeBannerAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        bannerAd.setAdListener(nativeAdListener);
        // load the ad
        bannerAd.loadAd();
    }

    /**
     * Looks up the view fields from the activity layout and sets the cancel-download handler. It
     * has to run before setupVideoScreen, which dereferences these fields.
     */
    private void bindViews() {

        relatedList = (RecyclerView) findViewById(R.id.recyclerViewRelated);
        progressLayout = (LinearLayout) findViewById(R.id.videolayout_progress);
        shareLayout = (RelativeLayout) findViewById(R.id.Relativelayout_sharedownload);
        downloadProgress = (NumberProgressBar) findViewById(R.id.progressBarDownloadNumber);
        cancelButton = (ImageView) findViewById(R.id.video_CancelDownload);
        headerView = findViewById(R.id.linearlayout_layoutHeader);
        thumbView = (ImageView) findViewById(R.id.imageView_videoThumb);
        downloadButton = (ImageView) findViewById(R.id.video_download);
        downloadCompleteButton = (ImageView) findViewById(R.id.video_downloadcomplete);
        shareButton = (ImageView) findViewById(R.id.video_sharewhatsup);
        playIcon = (ImageView) findViewById(R.id.img_videoPlayIcon);
        videoView = (VideoView) findViewById(R.id.videostatus_video_view);
        titleView = (TextView) findViewById(R.id.videoname);
        relatedProgress = (ProgressBar) findViewById(R.id.progressBarRelatednew);

        // Cancels the download of the video on screen. The partial file is deleted first so that
        // updateDownloadButtons, which checks whether the file exists, shows the download button
        // again.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + fileName);
                if (file != null && file.exists()) {
                    file.delete();
                }
                updateDownloadButtons(downloadButton, downloadCompleteButton);
                // DownloadPrefs returns 0 when no download ID is stored for this video. Only a
                // stored ID leads to cancelling the download and its notification, whose ID is the
                // video ID parsed as an int, and to the layout switching back 200 ms later;
                // without one the progress layout is left as it is.
                int downloadId = DownloadPrefs.getDownloadId(Video_Display_Show.this, currentVideo.getId());
                if (downloadId != 0) {
                    DownloadManager.getInstance().cancel(downloadId);
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotifyMgr.cancel(Integer.parseInt(currentVideo.getId()));
                    final Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                            shareLayout.setVisibility(View.VISIBLE);

                        }
                    }, 200);

                }
            }
        });

    }

    /**
     * Reads the video from the intent and prepares the whole screen for it: file name, related
     * grid, status bar, title, thumbnail, player and button handlers. Any exception ends the setup
     * silently at that step, leaving the later handlers unset; registerDownloadListener sits after
     * the catch, so the download listener is added even then. onCreate calls this once, after
     * bindViews.
     */
    private void setupVideoScreen()
    {
        try {
            videoHelper = new BookmarkDatabase(this);
            // The caller puts a serialized VideoModel under the key "array"; if it is absent,
            // currentVideo is null and its first use throws into the outer catch.
            currentVideo = (VideoModel) getIntent().getSerializableExtra("array");

            // local file name is the video name plus the extension of the remote file
            try {
                // For example, a URL ending in "clip.mp4" with the name "Sad_Song" gives
                // "Sad_Song.mp4". A URL file name with no dot gives the bare name.
                String extension = extractFileName(currentVideo.getVideoUrl());
                extension = extension.contains(".") ? extension.substring(extension.lastIndexOf(".")) : "";
                // localFileName keeps only the last path part, so a video named "a/b" with the
                // extension ".mp4" gives "b.mp4". If the URL is null or anything here throws,
                // fileName keeps its earlier value.
                fileName = localFileName(currentVideo.getName() + extension);
            } catch (Exception exc) {
            }

            shareManager = new VideoSharer(this);

            // With HORIZONTAL orientation the span count is the number of rows, so the related
            // items fill two rows and scroll sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(Video_Display_Show.this, 2, GridLayoutManager.HORIZONTAL, false);
            relatedList.setHasFixedSize(true);
            linearLayoutManager = new LinearLayoutManager(this);
            relatedList.setLayoutManager(layoutManager);
            relatedAdapter = new RelatedVideosAdapter(this, relatedVideos);
            relatedList.setAdapter(relatedAdapter);
            // Window.setStatusBarColor exists from API 21, so older devices keep the theme's
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = Video_Display_Show.this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.dark));
            }
            // Runs before the play handlers are set so that isDownloaded already reflects a copy
            // saved earlier.
            updateDownloadButtons(downloadButton, downloadCompleteButton);

            // Names use underscores for spaces, so "Sad_Song" shows as "Sad Song".
            titleView.setText(currentVideo.getName().replace("_", " "));

            // The related-list spinner shows only when a network is active; loadRelatedVideos
            // hides it once a response arrives.
            if (isNetworkAvailable()) {
                relatedProgress.setVisibility(View.VISIBLE);
            } else {
                relatedProgress.setVisibility(View.GONE);
            }


            // Only the tag is URL-encoded; the ID is appended as it is. The response fills
            // relatedVideos asynchronously.
            loadRelatedVideos("http://statusapi.example/api/api.php?req=relatedstatus&tag=" + Uri.encode(currentVideo.getTag())+"&id="+currentVideo.getId());
            // Spaces in the image URL become %20 before Picasso parses it; no other characters are
            // encoded.
            Picasso.get().load(
                    currentVideo.getImgUrl()
                            .replace(" ", "%20"))
                    .into(thumbView);

            // Starts playback in place of the thumbnail. The player is paused and reset before the
            // new source is set, so a source left from an earlier play is dropped, and playback
            // begins in onPrepared once the source is ready. Only the streaming branch sends a
            // view count.
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDownloaded) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.reset();
                        thumbView.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        // The local path is turned into a string with spaces encoded and parsed as
                        // a Uri; it carries no scheme, so it names the file by its path.
                        videoView.setVideoURI(Uri.parse(
                                new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + fileName)
                                        .toString().replace(" ", "%20")));
                        videoView.setMeasureBasedOnAspectRatioEnabled(true);
                        videoView.setScaleType(VideoScaleType.FIT_CENTER);
                        videoView.setOnPreparedListener(new PreparedListener() {
                            @Override
                            public void onPrepared() {
                                videoView.start();
                            }
                        });
                    } else {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        registerView("http://statusapi.example/api/api.php?req=viewstatus&id=" + currentVideo.getId());
                        videoView.reset();
                        thumbView.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(currentVideo.getVideoUrl().replace(" ", "%20")));
                        videoView.setMeasureBasedOnAspectRatioEnabled(true);
                        videoView.setScaleType(VideoScaleType.FIT_CENTER);
                        videoView.setOnPreparedListener(new PreparedListener() {
                            @Override
                            public void onPrepared() {
                                videoView.start();
                            }
                        });

                    }

                }
            });

            // On a playback error the user gets a toast and the screen is left through
            // onBackPressed, after which the views are put back to the thumbnail state. Returning
            // false reports the error as not handled.
            videoView.setOnErrorListener(new ErrorListener() {
                @Override
                public boolean onError(Exception e) {
                    try {
                        System.out.println("ERROR==" + e.toString());
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        thumbView.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                    }
                    return false;
                }
            });

            // Puts the thumbnail and play icon back after playback ends so the video can be
            // started again.
            videoView.setOnCompletionListener(new CompletionListener() {
                @Override
                public void onCompletion() {
                    thumbView.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                }
            });
            // The player's full-screen button forces the orientation opposite to the current
            // configuration; an undefined orientation matches neither case and changes nothing.
            // The forced orientation stays until the sensor listener below releases it.
            videoView.getVideoControls().setOnScreenChangeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                    }
                }
            });

            // hand orientation back to the user once the device is turned between portrait and landscape
            mOrientationListener = new OrientationEventListener(getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Example: the full-screen button forces landscape while the device is held
                    // upright and lastOrientation is 1. Readings of 10 or 350 return early and the
                    // lock stays. Turning the device to 90 sets lastOrientation to 0 and requests
                    // SCREEN_ORIENTATION_USER, so the sensor decides again; turning back to 10
                    // sets it to 1 and requests it once more.
                    if (!isPortraitAngle(orientation) && lastOrientation == 1) {
                        lastOrientation = 0;
                    } else if (isPortraitAngle(orientation) && lastOrientation == 0) {
                        lastOrientation = 1;
                    } else {
                        return;
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            };
            // On hardware that cannot detect orientation the listener is never enabled, and a
            // forced orientation then stays until the button is pressed again.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }

            // Tapping the thumbnail does the same as the play icon: the local copy when
            // isDownloaded is true, otherwise the stream plus a view count.
            findViewById(R.id.imageView_videoThumb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDownloaded) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.reset();
                        thumbView.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(
                                new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + fileName)
                                        .toString().replace(" ", "%20")));
                        videoView.setMeasureBasedOnAspectRatioEnabled(true);
                        videoView.setScaleType(VideoScaleType.FIT_CENTER);
                        videoView.setOnPreparedListener(new PreparedListener() {
                            @Override
                            public void onPrepared() {
                                videoView.start();
                            }
                        });
                    } else {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        registerView("http://statusapi.example/api/api.php?req=viewstatus&id=" + currentVideo.getId());
                        videoView.reset();
                        thumbView.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(currentVideo.getVideoUrl().replace(" ", "%20")));
                        videoView.setMeasureBasedOnAspectRatioEnabled(true);
                        videoView.setScaleType(VideoScaleType.FIT_CENTER);
                        videoView.setOnPreparedListener(new PreparedListener() {
                            @Override
                            public void onPrepared() {
                                videoView.start();
                            }
                        });

                    }

                }
            });

            // Shares the video: a copy already on disk is shared at once; otherwise a download
            // starts with downloadSource set, and the download listener shares the file when it
            // completes. The rating prompt comes first on each tap.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper.promptRating(prefs, Video_Display_Show.this);

                    // Request code 3 is answered in onRequestPermissionsResult, which only warns
                    // on denial, so after granting the user has to tap share again.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(Video_Display_Show.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        android.support.v4.app.ActivityCompat
                                .requestPermissions(Video_Display_Show.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        return;
                    }
                    shareManager.prepareVideo(currentVideo);
                    // The share count is sent before it is known whether a download is needed, so
                    // it is sent even if that download later fails.
                    registerView("http://statusapi.example/api/api.php?req=sharestatus&id=" + currentVideo.getId());
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(Video_Display_Show.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED) {
                        android.support.v4.app.ActivityCompat.requestPermissions(Video_Display_Show.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                3);
                        return;
                    }
                    if (VideoFileUtils.videoExists(fileName)) {
                        shareManager.shareFile(VideoFileUtils.getVideoFile(fileName));
                    } else {
                        // The completion listener clears this mark once it has shared.
                        downloadSource = "whatsapp";
                        DownloadManager.getInstance().
                                startDownload(Video_Display_Show.this, currentVideo.getId(),
                                        currentVideo.getVideoUrl().replace(" ", "%20"),
                                        fileName, currentVideo);
                    }
                }
            });

            // Shows a loading dialog and loads a new interstitial ad, destroying the one from any
            // earlier tap. The download itself starts from the ad listener: in
            // onInterstitialDismissed when the ad was shown, or in onError when it failed to load.
            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    progressDialog = new ProgressDialog(Video_Display_Show.this);
                    progressDialog.setMessage("Loading Ads Wait....");
                    progressDialog.show();
                    if (Video_Display_Show.this.interstitialAd != null) {
                        Video_Display_Show.this.interstitialAd.destroy();
                        Video_Display_Show.this.interstitialAd = null;
                    }


                    // The ad is built with the application context, and its placement ID comes
                    // from string resources.
                    Video_Display_Show.this.interstitialAd = new InterstitialAd(Video_Display_Show.this.getApplicationContext(), Video_Display_Show.this.getString(R.string.FBInterstitialAd1));
                    Video_Display_Show.this.interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));


                    Video_Display_Show.this.interstitialAd.setAdListener(new InterstitialAdListener() {
                        public void onAdClicked(Ad ad) {
                        }

                        public void onLoggingImpression(Ad ad) {
                        }

                        // The dialog closes once the ad is ready; the download then waits until
                        // the user dismisses the ad.
                        public void onAdLoaded(Ad ad) {
                            Video_Display_Show.this.progressDialog.dismiss();
                            Video_Display_Show.this.interstitialAd.show();
                        }

                        // A failed ad load runs the same steps as a dismissed ad, so the download
                        // still goes ahead without the ad.
                        public void onError(Ad ad, AdError adError) {
                            Video_Display_Show.this.progressDialog.dismiss();
                            // Code 3 as in the share handler; the user has to tap download again
                            // once storage access is granted.
                            if (android.support.v4.content.ContextCompat.checkSelfPermission(Video_Display_Show.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                android.support.v4.app.ActivityCompat
                                        .requestPermissions(Video_Display_Show.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                                return;
                            }
                            // The download count is sent before checking for an existing copy, so
                            // it is also sent when nothing is downloaded.
                            registerView("http://statusapi.example/api/api.php?req=downlodsstatus&id=" + currentVideo.getId());
                            shareManager.prepareVideo(currentVideo);
                            // A copy that already exists starts no download, but the "Download
                            // Process" toast below still shows. Without a network the "No Network
                            // Present" toast shows, followed by that same toast.
                            if (!VideoFileUtils.videoExists(fileName)) {
                                if (isNetworkAvailable()) {
                                    progressLayout.setVisibility(View.VISIBLE);
                                    shareLayout.setVisibility(View.GONE);
                                    DownloadManager.getInstance().
                                            startDownload(Video_Display_Show.this, currentVideo.getId(),
                                                    currentVideo.getVideoUrl().replace(" ", "%20"),
                                                    fileName, currentVideo);
                                } else
                                    Toast.makeText(Video_Display_Show.this, "No Network Present", Toast.LENGTH_LONG).show();
                            }
                            Toast.makeText(Video_Display_Show.this, "Download Process", Toast.LENGTH_SHORT).show();
                        }

                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        // Runs the download steps after the shown ad is closed: the same sequence
                        // as onError, minus the dialog, which onAdLoaded already dismissed.
                        public void onInterstitialDismissed(Ad ad) {
                            if (android.support.v4.content.ContextCompat.checkSelfPermission(Video_Display_Show.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                android.support.v4.app.ActivityCompat
                                        .requestPermissions(Video_Display_Show.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                                return;
                            }
                            registerView("http://statusapi.example/api/api.php?req=downlodsstatus&id=" + currentVideo.getId());
                            shareManager.prepareVideo(currentVideo);
                            if (!VideoFileUtils.videoExists(fileName)) {
                                if (isNetworkAvailable()) {
                                    progressLayout.setVisibility(View.VISIBLE);
                                    shareLayout.setVisibility(View.GONE);
                                    DownloadManager.getInstance().
                                            startDownload(Video_Display_Show.this, currentVideo.getId(),
                                                    currentVideo.getVideoUrl().replace(" ", "%20"),
                                                    fileName, currentVideo);
                                } else
                                    Toast.makeText(Video_Display_Show.this, "No Network Present", Toast.LENGTH_LONG).show();
                            }
                            Toast.makeText(Video_Display_Show.this, "Download Process", Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            });

            // Opens the downloaded copy in another app. FileProvider turns the file into a content
            // URI under the app's provider authority, and FLAG_GRANT_READ_URI_PERMISSION lets the
            // receiving app read it. The MIME type is video/mp4 whatever the file's extension.
            downloadCompleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getUriForFile throws IllegalArgumentException for a path outside the
                    // provider's configured roots; the outer catch swallows it, and the tap then
                    // does nothing.
                    try {
                        Intent mediaIntent = new Intent();
                        File file = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + fileName);
                        Uri videoUri = FileProvider.getUriForFile(
                                getApplicationContext(),
                                "com.dorranex.videosongstatus.hindivideostatus.provider",
                                file);

                        mediaIntent.setAction(Intent.ACTION_VIEW);
                        mediaIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mediaIntent.setDataAndType(videoUri, "video/mp4");
                        try {
                            startActivity(mediaIntent);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(Video_Display_Show.this, "No any suitable app found to play video", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Refreshes the buttons again after all handlers are set; the result is the same
            // unless the file appeared in between.
            updateDownloadButtons(downloadButton, downloadCompleteButton);
        }catch (Exception e){}
        // Outside the try, so the listener is added even when setup failed. It is added once per
        // activity, since loadVideoScreen does not call it.
        registerDownloadListener();
    }

    /**
     * Rewires the screen for the currentVideo chosen from the related grid. It repeats the steps
     * of setupVideoScreen without reading the intent and without adding a second download
     * listener. setOnClickListener replaces a view's previous click handler, so each button keeps
     * a single handler.
     */
    private void loadVideoScreen()
    {
        try {
            // A new BookmarkDatabase is opened for each selected video; updateDownloadButtons
            // saves bookmarks through it.
            videoHelper = new BookmarkDatabase(this);

            try {
                // Same derivation as in setupVideoScreen, for the video picked from the related
                // list.
                String extension = extractFileName(currentVideo.getVideoUrl());
                extension = extension.contains(".") ? extension.substring(extension.lastIndexOf(".")) : "";
                fileName = localFileName(currentVideo.getName() + extension);
            } catch (Exception exc) {
            }

            shareManager = new VideoSharer(this);

            // A new adapter is built on the same relatedVideos list, so the items already shown
            // stay and the new request's results are added to them.
            GridLayoutManager layoutManager = new GridLayoutManager(Video_Display_Show.this, 2, GridLayoutManager.HORIZONTAL, false);
            relatedList.setHasFixedSize(true);
            linearLayoutManager = new LinearLayoutManager(this);
            relatedList.setLayoutManager(layoutManager);
            relatedAdapter = new RelatedVideosAdapter(this, relatedVideos);
            relatedList.setAdapter(relatedAdapter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = Video_Display_Show.this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.dark));
            }
            updateDownloadButtons(downloadButton, downloadCompleteButton);

            titleView.setText(currentVideo.getName().replace("_", " "));

            if (isNetworkAvailable()) {
                relatedProgress.setVisibility(View.VISIBLE);
            } else {
                relatedProgress.setVisibility(View.GONE);
            }


            // Requests videos related to the newly chosen tag; the results are shuffled together
            // with those already in the list.
            loadRelatedVideos("http://statusapi.example/api/api.php?req=relatedstatus&tag=" + Uri.encode(currentVideo.getTag())+"&id="+currentVideo.getId());
            Picasso.get().load(
                    currentVideo.getImgUrl()
                            .replace(" ", "%20"))
                    .into(thumbView);

            // Same play logic as in setupVideoScreen. The closures read currentVideo and fileName
            // at tap time, so they follow later selections as well.
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDownloaded) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.reset();
                        thumbView.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(
                                new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + fileName)
                                        .toString().replace(" ", "%20")));
                        videoView.setMeasureBasedOnAspectRatioEnabled(true);
                        videoView.setScaleType(VideoScaleType.FIT_CENTER);
                        videoView.setOnPreparedListener(new PreparedListener() {
                            @Override
                            public void onPrepared() {
                                videoView.start();
                            }
                        });
                    } else {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        registerView("http://statusapi.example/api/api.php?req=viewstatus&id=" + currentVideo.getId());
                        videoView.reset();
                        thumbView.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(currentVideo.getVideoUrl().replace(" ", "%20")));
                        videoView.setMeasureBasedOnAspectRatioEnabled(true);
                        videoView.setScaleType(VideoScaleType.FIT_CENTER);
                        videoView.setOnPreparedListener(new PreparedListener() {
                            @Override
                            public void onPrepared() {
                                videoView.start();
                            }
                        });

                    }

                }
            });

            // Same error handling as in the first setup, without printing to standard output.
            videoView.setOnErrorListener(new ErrorListener() {
                @Override
                public boolean onError(Exception e) {
                    try {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        thumbView.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                    }
                    return false;
                }
            });

            videoView.setOnCompletionListener(new CompletionListener() {
                @Override
                public void onCompletion() {
                    thumbView.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                }
            });
            videoView.getVideoControls().setOnScreenChangeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                    }
                }
            });

            // Same rule as in setupVideoScreen: the requested orientation goes back to the user
            // only when the sensor angle crosses between the portrait range and the rest. The
            // previous video's listener stops first.
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
            mOrientationListener = new OrientationEventListener(getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (!isPortraitAngle(orientation) && lastOrientation == 1) {
                        lastOrientation = 0;
                    } else if (isPortraitAngle(orientation) && lastOrientation == 0) {
                        lastOrientation = 1;
                    } else {
                        return;
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            };
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }

            findViewById(R.id.imageView_videoThumb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDownloaded) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.reset();
                        thumbView.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(
                                new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + fileName)
                                        .toString().replace(" ", "%20")));
                        videoView.setMeasureBasedOnAspectRatioEnabled(true);
                        videoView.setScaleType(VideoScaleType.FIT_CENTER);
                        videoView.setOnPreparedListener(new PreparedListener() {
                            @Override
                            public void onPrepared() {
                                videoView.start();
                            }
                        });
                    } else {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        registerView("http://statusapi.example/api/api.php?req=viewstatus&id=" + currentVideo.getId());
                        videoView.reset();
                        thumbView.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(currentVideo.getVideoUrl().replace(" ", "%20")));
                        videoView.setMeasureBasedOnAspectRatioEnabled(true);
                        videoView.setScaleType(VideoScaleType.FIT_CENTER);
                        videoView.setOnPreparedListener(new PreparedListener() {
                            @Override
                            public void onPrepared() {
                                videoView.start();
                            }
                        });

                    }

                }
            });

            // Unlike the handler in setupVideoScreen, this one shows no rating prompt; the
            // related-item tap has already called AppHelper.promptRating before this screen is
            // rewired.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(Video_Display_Show.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        android.support.v4.app.ActivityCompat
                                .requestPermissions(Video_Display_Show.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        return;
                    }
                    shareManager.prepareVideo(currentVideo);
                    registerView("http://statusapi.example/api/api.php?req=sharestatus&id=" + currentVideo.getId());
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(Video_Display_Show.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED) {
                        android.support.v4.app.ActivityCompat.requestPermissions(Video_Display_Show.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                3);
                        return;
                    }
                    if (VideoFileUtils.videoExists(fileName)) {
                        shareManager.shareFile(VideoFileUtils.getVideoFile(fileName));
                    } else {
                        downloadSource = "whatsapp";
                        DownloadManager.getInstance().
                                startDownload(Video_Display_Show.this, currentVideo.getId(),
                                        currentVideo.getVideoUrl().replace(" ", "%20"),
                                        fileName, currentVideo);
                    }
                }
            });

            // Same ad-then-download sequence as in setupVideoScreen, for the newly chosen video.
            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    progressDialog = new ProgressDialog(Video_Display_Show.this);
                    progressDialog.setMessage("Loading Ads Wait....");
                    progressDialog.show();
                    if (Video_Display_Show.this.interstitialAd != null) {
                        Video_Display_Show.this.interstitialAd.destroy();
                        Video_Display_Show.this.interstitialAd = null;
                    }


                    Video_Display_Show.this.interstitialAd = new InterstitialAd(Video_Display_Show.this.getApplicationContext(), Video_Display_Show.this.getString(R.string.FBInterstitialAd1));
                    Video_Display_Show.this.interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));


                    Video_Display_Show.this.interstitialAd.setAdListener(new InterstitialAdListener() {
                        public void onAdClicked(Ad ad) {
                        }

                        public void onLoggingImpression(Ad ad) {
                        }

                        public void onAdLoaded(Ad ad) {
                            Video_Display_Show.this.progressDialog.dismiss();
                            Video_Display_Show.this.interstitialAd.show();
                        }

                        public void onError(Ad ad, AdError adError) {
                            Video_Display_Show.this.progressDialog.dismiss();
                            if (android.support.v4.content.ContextCompat.checkSelfPermission(Video_Display_Show.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                android.support.v4.app.ActivityCompat
                                        .requestPermissions(Video_Display_Show.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                                return;
                            }
                            registerView("http://statusapi.example/api/api.php?req=downlodsstatus&id=" + currentVideo.getId());
                            shareManager.prepareVideo(currentVideo);
                            // Checked against the fileName derived in loadVideoScreen, so a video
                            // already saved starts no new download.
                            if (!VideoFileUtils.videoExists(fileName)) {
                                if (isNetworkAvailable()) {
                                    progressLayout.setVisibility(View.VISIBLE);
                                    shareLayout.setVisibility(View.GONE);
                                    DownloadManager.getInstance().
                                            startDownload(Video_Display_Show.this, currentVideo.getId(),
                                                    currentVideo.getVideoUrl().replace(" ", "%20"),
                                                    fileName, currentVideo);
                                } else
                                    Toast.makeText(Video_Display_Show.this, "No Network Present", Toast.LENGTH_LONG).show();
                            }
                            Toast.makeText(Video_Display_Show.this, "Download Process", Toast.LENGTH_SHORT).show();
                        }

                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        public void onInterstitialDismissed(Ad ad) {
                            if (android.support.v4.content.ContextCompat.checkSelfPermission(Video_Display_Show.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                android.support.v4.app.ActivityCompat
                                        .requestPermissions(Video_Display_Show.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                                return;
                            }
                            registerView("http://statusapi.example/api/api.php?req=downlodsstatus&id=" + currentVideo.getId());
                            shareManager.prepareVideo(currentVideo);
                            if (!VideoFileUtils.videoExists(fileName)) {
                                if (isNetworkAvailable()) {
                                    progressLayout.setVisibility(View.VISIBLE);
                                    shareLayout.setVisibility(View.GONE);
                                    DownloadManager.getInstance().
                                            startDownload(Video_Display_Show.this, currentVideo.getId(),
                                                    currentVideo.getVideoUrl().replace(" ", "%20"),
                                                    fileName, currentVideo);
                                } else
                                    Toast.makeText(Video_Display_Show.this, "No Network Present", Toast.LENGTH_LONG).show();
                            }
                            Toast.makeText(Video_Display_Show.this, "Download Process", Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            });

            // Opens the local copy of the newly chosen video the same way as in the first setup.
            downloadCompleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        Intent mediaIntent = new Intent();
                        File file = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + fileName);
                        Uri videoUri = FileProvider.getUriForFile(
                                getApplicationContext(),
                                "com.dorranex.videosongstatus.hindivideostatus.provider",
                                file);

                        mediaIntent.setAction(Intent.ACTION_VIEW);
                        mediaIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mediaIntent.setDataAndType(videoUri, "video/mp4");
                        try {
                            startActivity(mediaIntent);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(Video_Display_Show.this, "No any suitable app found to play video", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            updateDownloadButtons(downloadButton, downloadCompleteButton);
        }catch (Exception e){}
    }

    /**
     * True when the system reports any active network, even one that is still connecting;
     * getActiveNetworkInfo returns null when there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * File.getName returns the part after the last separator: "a/b.mp4" gives "b.mp4", and a name
     * without a separator comes back unchanged.
     */
    private String localFileName(String name) {
        return new File(name).getName();
    }

    /**
     * Returns the last path segment of a URL: "media/v/clip.mp4" gives "clip.mp4". Strings of four
     * characters or fewer give "", a URL ending in "/" gives "", and one with no "/" is returned
     * whole, because lastIndexOf gives -1 and the substring starts at 0.
     */
    String extractFileName(String url) {
        if (url.length() > 4) {
            try {
                return url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * The three DownloadCallback methods are empty; this screen follows downloads through the
     * DownloadManager listener instead.
     */
    @Override
    public void onDownloadState(int state) {

    }

    @Override
    public void onDownloadError(int id, int error, String errorMessage) {

    }

    @Override
    public void onDownloadProgress(int downloadId, long totalBytes, long downloadedBytes, int progress) {

    }

    /**
     * Shows the open-copy button (btn2) or the download button (btn1), depending on whether the
     * local file exists. It does nothing when the URL yields no file name, for example a URL of
     * four characters or fewer. With the file present it also sets isDownloaded and saves a
     * bookmark on every call. Exceptions, such as a null currentVideo, are swallowed and the
     * buttons stay as they were.
     */
    void updateDownloadButtons(ImageView btn1, ImageView btn2) {
        try {
            String urlFileName = extractFileName(currentVideo.getVideoUrl());
            if (!urlFileName.equals("")) {
                if (VideoFileUtils.videoExists(fileName)) {
                    btn2.setVisibility(ImageView.VISIBLE);
                    btn1.setVisibility(ImageView.INVISIBLE);
                    isDownloaded = true;
                    videoHelper.saveBookmark(currentVideo);
                } else {
                    btn2.setVisibility(ImageView.INVISIBLE);
                    btn1.setVisibility(ImageView.VISIBLE);
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Fetches related videos as a string, parses its "data" array into VideoModel objects, appends
     * them to relatedVideos, shuffles the whole list and refreshes the grid. It returns without a
     * request when NetworkHelper reports no network, and the spinner then keeps whatever state the
     * caller gave it. A response that is not JSON is logged and ignored.
     */
    public void loadRelatedVideos(String link)
    {
        try {
            if (link == "") return;
            NetworkHelper.getInstance().logEvent("Request", link);
            if (!NetworkHelper.getInstance().isNetworkAvailable(Video_Display_Show.this)) return;
            if (isNetworkAvailable()) {
                relatedProgress.setVisibility(View.VISIBLE);
            }
            StringApiClient.getInstance().fetchString(link, new StringCallback() {
                @Override
                public void onResponse(int statusCode, Header[] headers, String response) {
                    // The spinner is hidden as soon as any response arrives, before it is parsed.
                    relatedProgress.setVisibility(View.GONE);
                    NetworkHelper.getInstance().logEvent("Res ", response.toString());
                    if (response.toString() != "") {
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // Only a response with a "data" key changes the list; a response
                            // without one leaves the grid as it was, and the array may be empty.
                            if (mainObject.has("data")) {
                                JSONArray jsonArray = new JSONArray();
                                if (mainObject.has("data")) {
                                    jsonArray = mainObject.getJSONArray("data");
                                }
                                ArrayList<VideoModel> itemVideos = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    VideoModel video = new VideoModel();
                                    JSONObject videoObject = jsonArray.getJSONObject(i);
                                    // Each missing field defaults to "", so a partial entry still
                                    // becomes a VideoModel.
                                    String id = "";
                                    String name = "";
                                    String imgUrl = "";
                                    String videoUrl = "";
                                    String tag = "";
                                    String downloads = "";
                                    String view = "";
                                    String share = "";
                                    String status = "";
                                    String datetime = "";

                                    // org.json's getString coerces non-string values, so a numeric
                                    // id such as 42 becomes "42".
                                    if (videoObject.has("id")) id = videoObject.getString("id");
                                    if (videoObject.has("name"))
                                        name = videoObject.getString("name");
                                    if (videoObject.has("imgurl"))
                                        imgUrl = videoObject.getString("imgurl");
                                    if (videoObject.has("videourl"))
                                        videoUrl = videoObject.getString("videourl");
                                    if (videoObject.has("tag")) tag = videoObject.getString("tag");
                                    if (videoObject.has("downloads"))
                                        downloads = videoObject.getString("downloads");
                                    if (videoObject.has("view")) view = videoObject.getString("view");
                                    if (videoObject.has("share"))
                                        share = videoObject.getString("share");
                                    if (videoObject.has("status"))
                                        status = videoObject.getString("status");
                                    if (videoObject.has("datetime"))
                                        datetime = videoObject.getString("datetime");

                                    video.setId(id);
                                    video.setName(name);
                                    video.setImgUrl(imgUrl);
                                    video.setVideoUrl(videoUrl);
                                    video.setTag(tag);
                                    video.setDownloads(downloads);
                                    video.setView(view);
                                    video.setShare(share);
                                    video.setStatus(status);
                                    video.setDatetime(datetime);
                                    itemVideos.add(video);
                                }
                                // The new items go after those already held, and then the whole
                                // list is shuffled, so earlier items mix with the new ones in
                                // random order.
                                relatedVideos.addAll(itemVideos);
                                Collections.shuffle(relatedVideos);
                                relatedAdapter.notifyDataSetChanged();
                                // Empty only when neither this response nor earlier ones added
                                // anything.
                                if (relatedVideos.isEmpty()) {
                                    relatedProgress.setVisibility(View.GONE);
                                    Toast.makeText(Video_Display_Show.this, "No any related videos", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            });

        }catch (Exception exc){}
    }

    /**
     * Sends a counting request (view, share or download, depending on the link) and reads the JSON
     * reply only for logging. Nothing is sent when NetworkHelper reports no network.
     */
    public void registerView(String link)
    {
        try {
            if (link == "") return;
            NetworkHelper.getInstance().logEvent("REGISTER", link);
            if (!NetworkHelper.getInstance().isNetworkAvailable(Video_Display_Show.this)) return;
            JsonApiClient.getInstance().fetchJson(link, new JsonCallback() {
                @Override
                public void onResponse(int statusCode, Header[] headers, JSONObject response)
                {
                    NetworkHelper.getInstance().logEvent("Res ", "Data" + response.toString());
                    if (response.toString() != "") {
                        try {
                            // The value is not used; a reply without this key only leads to a
                            // printed stack trace.
                            response.getString("sucess");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }catch (Exception exc){}
    }

    /**
     * Adds this screen's one listener to the DownloadManager instance, from setupVideoScreen;
     * onDestroy removes it.
     */
    void registerDownloadListener()
    {
        // The anonymous listener refers to this activity, so it stays reachable from the
        // DownloadManager singleton until onDestroy removes it.
        DownloadManager.getInstance()
                .addListener(downloadListener = new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadComplete(String currID, String filePath) {
                        // The record and media scan run for every finished download, on the
                        // file of the video it belongs to.
                        File file = new File(filePath);
                        new MediaScanner(Video_Display_Show.this, file);
                        MediaScannerConnection.scanFile
                                (Video_Display_Show.this, new String[]{file.toString()}, null, null);
                        // Downloads of a video shown earlier on this screen change the buttons and
                        // layout only when their ID matches the video shown now.
                        if (currID.equals(currentVideo.getId())) {

                            updateDownloadButtons(downloadButton, downloadCompleteButton);
                            progressLayout.setVisibility(View.GONE);
                            shareLayout.setVisibility(View.VISIBLE);
                            // If the reported file is missing, the buttons have already been
                            // refreshed, but nothing is shared and downloadSource stays set.
                            if (!file.exists()) return;
                            if (downloadSource.equals("whatsapp")) {
                                shareManager.shareFile(VideoFileUtils.getVideoFile(fileName));
                                downloadSource = "";
                            }

                        }
                    }

                    @Override
                    public void onDownloadProgress(String currID, String filePath, int progress) {
                        // only the video shown on this screen updates the progress bar
                        if (currID.equals(currentVideo.getId())) {
                            // Each progress callback for the shown video brings the progress bar
                            // back, even after the cancel handler switched layouts; progress is a
                            // percentage on a 0 to 100 scale.
                            progressLayout.setVisibility(View.VISIBLE);
                            shareLayout.setVisibility(View.GONE);
                            downloadProgress.setMax(100);
                            downloadProgress.setProgress(progress);
                        }

                    }
                });
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles;
     * otherwise the activity is recreated. Portrait shows the toolbar, leaves full screen and
     * sizes the player header from the screen width; landscape hides the toolbar, goes full screen
     * and lets the header fill the window.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("myOri", newConfig.orientation + "");
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            double aspectRatio = 1.78;
            // Example: a screen 1080 pixels wide gives 1080 / 1.78 = 606.7, truncated to a header
            // height of 606 pixels.
            int videoHeight = (int) (width / aspectRatio);
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            headerParams.height = videoHeight;

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            headerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            headerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Sets up the layout and toolbar, then the banner ad, then the views and the video. prefs is
     * read before that setup because the share and related-item handlers pass it to the rating
     * prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = getPreferences(Context.MODE_PRIVATE);

        setupAdBanner();

        try {
            android.support.v7.app.ActionBar ab = getSupportActionBar();
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
            // The toolbar's up arrow closes the screen instead of navigating to a parent activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // bindViews must run first, since setupVideoScreen uses the view fields it fills.
            bindViews();
            setupVideoScreen();
        }catch (Exception exc){exc.printStackTrace();}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what this screen registered or loaded, so that nothing holds it.
        DownloadManager.getInstance().removeListener(downloadListener);
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // bannerAd is created in onCreate before the try, so it is set here; the interstitial
        // exists only if the download button was tapped.
        bannerAd.destroy();
    }

    /**
     * Every storage request on this screen uses code 3. A denial, or an empty result when the
     * request was interrupted, shows a toast; a grant does nothing more, so the user repeats the
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(Video_Display_Show.this
                            , "We Need Permission to this action"
                            , Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Grid adapter for related videos. As an inner class it uses the activity's fields and
     * methods: tapping an item either replaces currentVideo and calls loadVideoScreen, or opens
     * the item's tag in another app. A null entry in the list is shown as a progress row.
     */
    public class RelatedVideosAdapter extends RecyclerView.Adapter {
        Activity activity;
        private ArrayList<VideoModel> videos;
        /**
         * View types returned by getItemViewType and switched on in createHolder and bindItem.
         */
        private final int videoViewType = 1;
        private final int progressViewType = 0;

        public RelatedVideosAdapter(Context context, ArrayList<VideoModel> videos) {
            activity = (Activity) context;
            this.videos = videos;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        /**
         * Any view type other than the two constants yields null; getItemViewType only returns
         * those two.
         */
        public BaseItemViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case progressViewType:
                    return new ProgressViewHolder(LayoutInflater.from(activity).inflate(R.layout.screen_progress2, parent, false));
                case videoViewType:
                    return new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.video_releted_grid_item, parent, false));
                default:
                    return null;
            }
        }

        /**
         * This version has no length check, and inside the adapter it takes precedence over the
         * activity's method of the same name. "img/pic.jpg" gives "pic.jpg"; a null URL gives "".
         */
        String extractFileName(String url) {
            try {
                return url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseItemViewHolder, int i) {
            bindItem((BaseItemViewHolder) baseItemViewHolder, i);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (videos.get(position) != null) return videoViewType;
            return progressViewType;
        }

        public void bindItem(BaseItemViewHolder holder, int position) {
            // Progress rows need no binding, so only video rows have a case here.
            switch (holder.getItemViewType()) {
                case videoViewType:
                    final VideoModel item = videos.get(position);
                    VideoViewHolder videoHolder = (VideoViewHolder) holder;
                    videoHolder.nameView.setText(item.getName().replace("_", " "));

                    RoundedTransformation transformation = new RoundedTransformation(15, 5);

                    // thumbnails are served as "200x200_" + file name next to the full image
                    String imgUrl = item.getImgUrl().replace(" ", "%20");
                    // Example: "img/a b.jpg" becomes "img/a%20b.jpg", and the thumbnail request
                    // goes to "img/200x200_a%20b.jpg"; while loading or after a failed load, the
                    // default album art shows.
                    Picasso.get().load(parentPath(imgUrl) + "200x200_" + extractFileName(imgUrl))
                            .placeholder(R.drawable.bg_default_album_art_empity)
                            .error(R.drawable.bg_default_album_art_empity)
                            .transform(transformation)
                            .into(videoHolder.thumbView);

                    videoHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The rating prompt is shown and the current playback paused before
                            // either of the outcomes below.
                            AppHelper.promptRating(prefs, activity);
                            videoView.pause();
                            // Items with status "3" are not played here: a download count is sent
                            // for them, and their tag is opened as a URI through ACTION_VIEW.
                            if (item.getStatus().equals("3")) {
                                registerView("http://statusapi.example/api/api.php?req=downlodsstatus&id=" + item.getId());
                                String url = item.getTag();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                activity.startActivity(i);
                                activity.overridePendingTransition(-300, -300);
                            } else {
                                // Other items become the video of this screen. isDownloaded is set
                                // from a file named by the video's raw name; loadVideoScreen then
                                // derives fileName, and its updateDownloadButtons call sets
                                // isDownloaded to true if that file exists.
                                currentVideo = videos.get(position);
                                if (VideoFileUtils.videoExists(currentVideo.getName())) {
                                    isDownloaded = true;
                                } else {
                                    isDownloaded = false;
                                }

                                // The player is hidden and the thumbnail shown, so the new video
                                // waits for a tap, as on first opening.
                                thumbView.setVisibility(View.VISIBLE);
                                playIcon.setVisibility(View.VISIBLE);
                                videoView.setVisibility(View.GONE);
                                loadVideoScreen();
                            }
                        }
                    });

                    break;
            }
        }

        /**
         * Returns the path up to and including its last "/": "img/a.jpg" gives "img/". A path
         * without "/" gives "", since lastIndexOf gives -1 and the end index becomes 0; a null
         * path prints a stack trace and also gives "".
         */
        String parentPath(String path) {
            try {
                return path.substring(0, path.lastIndexOf('/') + 1);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return "";
        }

        /**
         * Common holder type, so createHolder and bindItem can take either kind of row.
         */
        public class BaseItemViewHolder extends RecyclerView.ViewHolder {
            public BaseItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the name, thumbnail and click area of one related video, looked up once per
         * inflated row.
         */
        public class VideoViewHolder extends BaseItemViewHolder {

            public TextView nameView;
            ImageView thumbView;
            LinearLayout clickArea;

            public VideoViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.video_txtVideoName);
                thumbView = (ImageView) itemView.findViewById(R.id.video_ThumbVideo);
                clickArea = (LinearLayout) itemView.findViewById(R.id.linearlayout_ItemClicked);
            }
        }

        /**
         * Row shown for a null list entry; its progress bar is looked up here and not changed
         * anywhere else in this file.
         */
        public class ProgressViewHolder extends BaseItemViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
