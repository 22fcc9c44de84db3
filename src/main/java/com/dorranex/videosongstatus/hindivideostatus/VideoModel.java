/*
 * A Serializable record of one video: id, name, image and video URLs, tag, counts of downloads,
 * views and shares, status and datetime, all held as strings. Every field starts as "", so a new
 * model holds no nulls until a setter is given one. BookmarkDatabase maps each field to the
 * bookmark column of the same name, and toString prints them in that column order.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import java.io.Serializable;

public class VideoModel implements Serializable {
    private String datetime;
    private String downloads;
    private String id;
    private String imgUrl;
    /**
     * name is public, so it can be changed directly as well as through setName.
     */
    public String name;
    private String share;
    private String status;
    private String tag;
    private String videoUrl;
    private String view;

    /**
     * Empty strings rather than null let string work such as getFileName run on an unset model;
     * there, "" is short enough to return "".
     */
    public VideoModel() {
        this.id = "";
        this.name = "";
        this.imgUrl = "";
        this.videoUrl = "";
        this.tag = "";
        this.downloads = "";
        this.share = "";
        this.view = "";
        this.status = "";
        this.datetime = "";
    }

    public String getDatetime() {
        return this.datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * Kept as text, as read from the TEXT column; nothing is parsed here.
     */
    public String getDownloads() {
        return this.downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * BookmarkDatabase also uses the name to build the saved file's path: Video/VideoStatus/ plus
     * the name plus the URL's extension.
     */
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShare() {
        return this.share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The last path segment of this URL gives the saved file's extension in BookmarkDatabase, and
     * VideoSharer takes everything before its last '.'.
     */
    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getView() {
        return this.view;
    }

    public void setView(String view) {
        this.view = view;
    }

    /**
     * Prints "ModelVideoList{" and then each field quoted in single quotes, in column order. For
     * example, id "5" with the other fields empty starts "ModelVideoList{id='5', name='',
     * imgurl=''".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModelVideoList{id='");
        builder.append(this.id);
        builder.append('\'');
        builder.append(", name='");
        builder.append(this.name);
        builder.append('\'');
        builder.append(", imgurl='");
        builder.append(this.imgUrl);
        builder.append('\'');
        builder.append(", videourl='");
        builder.append(this.videoUrl);
        builder.append('\'');
        builder.append(", tag='");
        builder.append(this.tag);
        builder.append('\'');
        builder.append(", downloads='");
        builder.append(this.downloads);
        builder.append('\'');
        builder.append(", view='");
        builder.append(this.view);
        builder.append('\'');
        builder.append(", share='");
        builder.append(this.share);
        builder.append('\'');
        builder.append(", status='");
        builder.append(this.status);
        builder.append('\'');
        builder.append(", datetime='");
        builder.append(this.datetime);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
