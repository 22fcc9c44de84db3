package com.dorranex.videosongstatus.hindivideostatus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

/**
 * Downloads status videos into Video/VideoStatus on external storage, one request per video,
 * with a progress notification whose id is the video id. Listeners hear progress and completion
 * on the thread that started the download, the main thread in the app.
 */
public class DownloadManager {
    private static final String CHANNEL_ID = "downloads";
    private static DownloadManager instance;
    private final AsyncHttpClient client = new AsyncHttpClient();
    private final ArrayList<DownloadListener> listeners = new ArrayList<>();
    private final SparseArray<Download> downloads = new SparseArray<>();
    private int lastDownloadId = 0;

    /** A running download: its request and the file that the request writes. */
    private static class Download {
        private final File file;
        private RequestHandle handle;
        private boolean cancelled;

        Download(File file) {
            this.file = file;
        }

        /** Stops the request and removes what it has written so far. */
        synchronized void cancel() {
            cancelled = true;
            handle.cancel(true);
            file.delete();
        }

        /** Runs on the request's thread once it stops writing, in case it opened the file after a cancel. */
        synchronized void writingStopped() {
            if (cancelled) {
                file.delete();
            }
        }
    }

    public interface DownloadListener {
        void onDownloadComplete(String id, String filePath);

        void onDownloadProgress(String id, String filePath, int progress);
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts downloading url into Video/VideoStatus/fileName and keeps the download id under the
     * video id in DownloadPrefs, where the cancel button reads it back. Returns that id.
     */
    public int startDownload(Context context, final String videoId, String url, String fileName, VideoModel video) {
        VideoFileUtils.createVideoDirectories();
        final File file = VideoFileUtils.getVideoFile(fileName);
        final int downloadId = ++lastDownloadId;
        DownloadPrefs.setDownloadId(context, videoId, downloadId);

        final int notificationId = Integer.parseInt(videoId);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle(video.getName().replace("_", " "))
                .setOngoing(true)
                .setProgress(100, 0, false);
        notificationManager.notify(notificationId, notification.build());

        final Download download = new Download(file);
        download.handle = client.get(context, url, new FileAsyncHttpResponseHandler(file) {
            @Override
            protected byte[] getResponseData(HttpEntity entity) throws IOException {
                try {
                    return super.getResponseData(entity);
                } finally {
                    download.writingStopped();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (downloads.get(downloadId) == null) {
                    return; // cancelled
                }
                int progress = totalSize > 0 ? (int) (bytesWritten * 100 / totalSize) : 0;
                notificationManager.notify(notificationId, notification.setProgress(100, progress, false).build());
                for (DownloadListener listener : new ArrayList<>(listeners)) {
                    listener.onDownloadProgress(videoId, file.getPath(), progress);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                if (downloads.get(downloadId) == null) {
                    return; // cancelled
                }
                downloads.remove(downloadId);
                notificationManager.notify(notificationId, notification.setProgress(0, 0, false)
                        .setOngoing(false).setContentText("Download complete").build());
                for (DownloadListener listener : new ArrayList<>(listeners)) {
                    listener.onDownloadComplete(videoId, file.getPath());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                downloads.remove(downloadId);
                file.delete();
                notificationManager.cancel(notificationId);
            }
        });
        downloads.put(downloadId, download);
        return downloadId;
    }

    /**
     * Stops the download with this id and deletes its partial file; an unknown id does nothing.
     */
    public void cancel(int downloadId) {
        Download download = downloads.get(downloadId);
        if (download != null) {
            download.cancel();
            downloads.remove(downloadId);
        }
    }
}
