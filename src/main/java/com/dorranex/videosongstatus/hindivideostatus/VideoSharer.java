/*
 * Shares videos through an ACTION_SEND intent aimed at one fixed package and carrying a content
 * URI from the app's FileProvider with read permission. prepareVideo copies a cached file to a
 * copy with ".mp4" added and returns that copy, or null when no decodable image is cached under
 * that name. shareFile sends a given file, and shareVideo sends the saved video for a name. Both
 * show a toast when the target app is not installed.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class VideoSharer {

    /**
     * Holds the last cache source used by prepareVideo, and keeps its old value when nothing was
     * cached.
     */
    File file;
    Context c;

    public VideoSharer(Context context) {
        this.c = context;
    }

    public File prepareVideo(VideoModel video) {
        String baseName = video.getVideoUrl().substring(0, video.getVideoUrl().lastIndexOf('.')).replace(" ", "%20");
        File target;
        if (VideoFileUtils.isImageCached(baseName)) {
            this.file = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/image_catch" + "/" + baseName);
            target = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/image_catch" + "/" + baseName + ".mp4");

            this.copyFile(this.file, target);
        } else {
            target = null;
        }

        Log.d("SOURCE", "" + this.file);
        Log.d("despath", "" + target);
        return target;
    }

    public void shareFile(File file) {
        try {
            // getUriForFile throws for a file outside the provider's configured paths; the outer
            // catch swallows that, and nothing is sent.
            Uri uri = FileProvider.getUriForFile(this.c, "com.dorranex.videosongstatus.hindivideostatus.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.setType("video/*");
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the provider URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                this.c.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.c, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Copies in 1024-byte chunks, and try-with-resources closes both streams. Any exception ends
     * the copy with no notice to the caller.
     */
    public void copyFile(File source, File destination) {
        try (FileInputStream input = new FileInputStream(source);
             FileOutputStream output = new FileOutputStream(destination)) {
            byte[] buffer = new byte[1024];

            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
        }
    }

    public void shareVideo(String name) {
        try {
            // Sends Video/VideoStatus/<name>.mp4 from getVideoMp4Path; the getVideoFile path
            // printed on the next line has no .mp4 suffix.
            Uri uri = FileProvider.getUriForFile(this.c, "com.dorranex.videosongstatus.hindivideostatus.provider", new File(VideoFileUtils.getVideoMp4Path(name)));
            System.out.println("URI==" + VideoFileUtils.getVideoFile(name));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.setType("video/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                this.c.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.c, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }

    }

}
