/*
 * Adds one file to the system media index. The constructor connects to the scanner, the connected
 * callback asks for a scan of the file's absolute path, and the connection is closed once the scan
 * completes.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner  implements MediaScannerConnection.MediaScannerConnectionClient {
    private File file;
    private MediaScannerConnection scanner;

    public MediaScanner(Context context, File file) {
        this.file = file;
        this.scanner = new MediaScannerConnection(context, this);
        this.scanner.connect();
    }

    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        this.scanner.scanFile(this.file.getAbsolutePath(), null);
    }

    public void onScanCompleted(String path, Uri uri) {
        this.scanner.disconnect();
    }
}
