package downloader;

/**
 * Download events that a screen can take: the state, an error and the progress of a download.
 */
public interface DownloadCallback {
    void onDownloadState(int state);

    void onDownloadError(int id, int error, String errorMessage);

    void onDownloadProgress(int downloadId, long totalBytes, long downloadedBytes, int progress);
}
