/*
 * Loads every non-empty image and video from the external MediaStore on a background thread and
 * returns them as one list, newest first. onStartLoading forces a fresh query on each start,
 * loadInBackground reads the image table and then the video table into MediaItem objects, and a
 * final sort merges the two. Images get media type 1 and videos get 3; both get category 1 and a
 * content Uri built from their row id.
 */
package com.dropbox.mfsdk.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dropbox.mfsdk.entry.MediaItem;
import com.dropbox.mfsdk.utils.DurationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaLoader extends AsyncTaskLoader<List<MediaItem>> {

    public MediaLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(List<MediaItem> data) {
        super.deliverResult(data);
    }

    @Override
    protected boolean onCancelLoad() {
        return super.onCancelLoad();
    }

    /**
     * Calls forceLoad every time, so each start runs a new query rather than reusing an earlier
     * list; no result is cached here.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public List<MediaItem> loadInBackground() {
        List<MediaItem> allItems = new ArrayList<>();
        ContentResolver mContentResolver = getContext().getContentResolver();

        // A null projection asks for all columns; the DATE_MODIFIED desc order only sorts within
        // images, since videos come from a second query.
        Cursor mCursor_Image = mContentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        // Get image media from external storage
        if (mCursor_Image != null) {
            while (mCursor_Image.moveToNext()) {
                long size = mCursor_Image.getLong(mCursor_Image.getColumnIndex(MediaStore.Images.Media.SIZE));
                // Rows reporting zero or negative size are skipped before any MediaItem is built.
                if (size <= 0){
                    continue;
                }

                MediaItem imageItem = new MediaItem();
                imageItem.setSize(size);

                imageItem.setCategory(1);
                imageItem.setMediaType(1);
                long mImageId = mCursor_Image.getLong(mCursor_Image.getColumnIndex(MediaStore.Images.Media._ID));
                imageItem.setId(mImageId);
                // The Uri is the table Uri with the row id appended, so id 42 gives
                // EXTERNAL_CONTENT_URI followed by /42.
                imageItem.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageId));
                imageItem.setTitle(mCursor_Image.getString(mCursor_Image.getColumnIndex(MediaStore.Images.Media.DATA)));
                 long dateModified = mCursor_Image.getLong(mCursor_Image.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) ;
                imageItem.setDateModified(dateModified);

                allItems.add(imageItem);
            }
            mCursor_Image.close();
        }

        Cursor mCursor_Video = mContentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");

        if (mCursor_Video != null) {
            while (mCursor_Video.moveToNext()) {
                long size = mCursor_Video.getLong(mCursor_Video.getColumnIndex(MediaStore.Video.Media.SIZE));
                if (size <= 0){
                    continue;
                }

                MediaItem videoItem = new MediaItem();
                videoItem.setSize(size);

                videoItem.setCategory(1);
                videoItem.setMediaType(3);

                // getColumnIndexOrThrow raises IllegalArgumentException if the column is absent,
                // where getColumnIndex returns -1.
                long videoId = mCursor_Video.getLong(mCursor_Video.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                videoItem.setId(videoId);
                videoItem.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId));
                videoItem.setTitle(mCursor_Video.getString(mCursor_Video.getColumnIndex(MediaStore.Video.Media.DATA)));
                // DURATION is stored in milliseconds, so dividing by 1000 passes whole seconds;
                // for example 90500 ms becomes 90.
                videoItem.setDuration(DurationUtils.formatDuration(mCursor_Video.getLong(mCursor_Video.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000));
                videoItem.setDateModified(mCursor_Video.getLong(mCursor_Video.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
                allItems.add(videoItem);
            }
            mCursor_Video.close();
        }

        // 时间由最近到最远开始排序
        Collections.sort(allItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                // Comparing o2 against o1 reverses the order, so larger timestamps come first: an
                // image at 200, a video at 300 and an image at 100 end as video 300, image 200,
                // image 100.
                return Long.compare(o2.getDateModified(), o1.getDateModified());
            }
        });
        // Collections.sort is stable, so items with equal times keep images ahead of videos, the
        // order in which they were added.
        return allItems;
    }
}
