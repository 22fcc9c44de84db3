/*
 * Stores bookmarked videos in an SQLite table named bookmark, one row per VideoModel keyed by its
 * id. saveBookmark writes every model field as a row. getBookmarks reads all rows back, keeps only
 * those whose downloaded file exists on external storage, and deletes the rest through
 * deleteBookmark. getFileName supplies the URL's last path segment for that file check. The schema
 * is version 8, and any version change drops the table and recreates it empty.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class BookmarkDatabase extends SQLiteOpenHelper {

    /**
     * Opens the database file "PandeVideoStatus" at schema version 8; raising the number makes
     * onUpgrade run on the next open.
     */
    public BookmarkDatabase(Context context) {
        super(context, "PandeVideoStatus", null, 8);
    }

    /**
     * Synchronized on this helper, so calls on the same instance read and prune the table one at a
     * time.
     */
    public synchronized ArrayList<VideoModel> getBookmarks(Context context) {
        ArrayList<VideoModel> bookmarks = new ArrayList<>();
        String text = "SELECT  * FROM bookmark";
        // The writable database is opened here; deleteBookmark inside the loop uses the same
        // helper.
        Cursor cursor = this.getWritableDatabase().rawQuery(text, null);
        // An empty table skips the loop, and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                VideoModel video = new VideoModel();
                video.setId(cursor.getString(cursor.getColumnIndex("id")));
                video.setName(cursor.getString(cursor.getColumnIndex("name")));
                video.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
                video.setVideoUrl(cursor.getString(cursor.getColumnIndex("videourl")));
                video.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                video.setDownloads(cursor.getString(cursor.getColumnIndex("downloads")));
                video.setView(cursor.getString(cursor.getColumnIndex("view")));
                video.setShare(cursor.getString(cursor.getColumnIndex("share")));
                video.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                video.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
                // getFileName returns "" for a URL of four characters or fewer, which then yields
                // the bare name below.
                text = this.getFileName(video.getVideoUrl());
                // The expected file is "Video/VideoStatus/" plus the name plus the URL's
                // extension. For example, name "Song" and videourl ".../v/clip.mp4" give
                // "Video/VideoStatus/Song.mp4". A URL with no '.' after its last '/' gives the
                // bare name.
                text = "Video/VideoStatus/" + video.getName() + (text.contains(".") ? text.substring(text.lastIndexOf(".")) : "");
                // Bookmarks whose downloaded file is gone are removed
                if (new File(Environment.getExternalStorageDirectory(), text).exists()) {
                    bookmarks.add(video);
                } else {
                    this.deleteBookmark(video.getId());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return bookmarks;
    }

    /**
     * Inserts one row whose columns take the getter of the same name, and is_fav always gets the
     * fixed text shown. SQLiteDatabase.insert returns -1 rather than throwing on a conflict, so
     * saving an id that already exists leaves the old row in place, and the result is not checked.
     */
    public void saveBookmark(VideoModel video) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", video.getId());
        values.put("name", video.getName());
        values.put("imgurl", video.getImgUrl());
        values.put("videourl", video.getVideoUrl());
        values.put("tag", video.getTag());
        values.put("downloads", video.getDownloads());
        values.put("view", video.getView());
        values.put("share", video.getShare());
        values.put("status", video.getStatus());
        values.put("datetime", video.getDatetime());
        values.put("is_fav", "1.1.6");
        database.insert("bookmark", null, values);
        // Closes the database after the insert; the next call on this helper reopens it.
        database.close();
    }

    public void deleteBookmark(String id) {
        // Removes the row whose id equals the given text; an id with no matching row deletes
        // nothing.
        this.getWritableDatabase().delete("bookmark", "id = ?", new String[]{String.valueOf(id)});
    }

    // Returns the part of the URL after the last '/'
    String getFileName(String url) {
        String empty = "";
        // Only URLs longer than four characters are split; shorter ones and any exception give "".
        // With no '/' in the URL, lastIndexOf is -1 and the whole URL comes back. For example,
        // ".../v/clip.mp4" gives "clip.mp4".
        if (url.length() > 4) {
            try {
                url = url.substring(url.lastIndexOf('/') + 1);
                return url;
            } catch (Exception e) {
                return empty;
            }
        } else {
            return empty;
        }
    }

    public void onCreate(SQLiteDatabase database) {
        // Every column but id is TEXT, so counts such as downloads and view are kept as strings,
        // matching the String fields of VideoModel.
        database.execSQL("CREATE TABLE bookmark(id INTEGER PRIMARY KEY,name TEXT,imgurl TEXT,videourl TEXT,tag TEXT,downloads TEXT,view TEXT,share TEXT,status TEXT,datetime TEXT,is_fav TEXT)");
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change discards all saved bookmarks before the table is recreated.
        database.execSQL("DROP TABLE IF EXISTS bookmark");
        this.onCreate(database);
    }
}
