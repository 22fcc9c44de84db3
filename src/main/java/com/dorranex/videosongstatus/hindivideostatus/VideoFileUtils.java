/*
 * Builds paths under external storage for saved videos in Video/VideoStatus and for cached files
 * in its image_catch folder, and checks whether those files exist. The File getters return null
 * when the storage directory does not exist. isImageCached decodes the cached file as a bitmap, so
 * only readable images count as cached. videoExists only tests whether the path exists.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class VideoFileUtils {
    public static File getImageCacheFile(String name) {
        File result = null;

        try {
            // Returns null if the storage root is missing, and an exception while building leaves
            // the result null.
            File storage = new File(Environment.getExternalStorageDirectory().toString());
            if (!storage.exists()) {
                return null;
            }

            // The name follows a '/', so isImageCached's leading '/' gives a double slash, which
            // File collapses to one.
            result = new File(storage.getPath() + "/" + "Video/VideoStatus/image_catch" + "/" + name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each mkdir creates one level and returns false when the directory already exists, so the
     * parent Video is made first.
     */
    public static void createVideoDirectories() {
        File storage = Environment.getExternalStorageDirectory();
        (new File(storage.getAbsoluteFile(), "Video")).mkdir();
        (new File(storage.getAbsoluteFile(), "Video" + "/" + "VideoStatus")).mkdir();
        (new File(storage.getAbsoluteFile(), "Video" + "/" + "VideoStatus")).mkdir();
    }

    public static boolean isImageCached(String name) {
        String path = getImageCacheFile("/" + name).getAbsolutePath();
        Bitmap bitmap = null;

        if (path != null) {
            try {
                // BitmapFactory.decodeFile returns null for a missing or undecodable file, which
                // leaves the result false.
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
            }
        }

        return bitmap != null && !bitmap.equals("");
    }

    public static File getVideoFile(String name) {
        File result = null;

        try {
            File storage = new File(Environment.getExternalStorageDirectory().toString());
            if (!storage.exists()) {
                return null;
            }

            result = new File(storage.getPath() + "/" + "Video/VideoStatus" + "/" + name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * For example, name "Song" gives "<storage>/Video/VideoStatus/Song.mp4".
     */
    public static String getVideoMp4Path(String name) {
        File result = null;

        try {
            File storage = new File(Environment.getExternalStorageDirectory().toString());
            if (!storage.exists()) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            builder.append(storage.getPath());
            builder.append("/");
            builder.append("Video/VideoStatus");
            builder.append("/");
            builder.append(name);
            builder.append(".mp4");
            result = new File(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.getAbsolutePath();
    }

    public static boolean videoExists(String name) {

        // As in isImageCached, the leading '/' makes a doubled separator that File collapses.
        return VideoFileUtils.getVideoFile("/" + name).exists();
    }

}
