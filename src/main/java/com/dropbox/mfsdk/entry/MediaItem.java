/*
 * Mutable holder for one gallery entry that MediaLoader fills: store id, content Uri, media type,
 * selection state and modification time, by which the loader sorts.
 */
package com.dropbox.mfsdk.entry;

import android.net.Uri;

public class MediaItem {
    /**
     * MediaLoader sets this to 1 for both images and videos.
     */
    private int category;
    private long id;      // 数据库中的 id _id。
    private Uri uri;     // 相片 imageUri，视频 videoUri
    private int mediaType;  // 区分 Image Video， imageType 类型为1 ，videoType 类型为3.
    private String path; // Image 图片的 path。
    /**
     * Starts false; the loader never sets it, so selection is left to callers through setSelected.
     */
    private boolean selected;
    /**
     * Taken from the MediaStore DATE_MODIFIED column, which counts seconds; MediaLoader orders
     * items by it, newest first.
     */
    private long dateModified;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCategory(int category) {
        this.category = category;
    }



    public long getId() {
        return id;
    }

    public int getMediaType() {
        return mediaType;
    }



    public Uri getUri() {
        return uri;
    }

    public int getCategory() {
        return category;
    }

    public boolean isSelected() {
        return selected;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getPath() {
        return path;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setSize(long size) {

    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setTitle(String data) {
    }

    public void setDuration(String duration) {
    }
}
