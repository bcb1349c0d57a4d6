/*
 * Loads one page of local images from the device media store on a background thread and publishes
 * it as mediaList. loadMedia wraps emitImages in an Observable. emitImages asks queryImages for
 * images from all buckets, sorts that page with CartoonMediaEntity's own ordering and emits it
 * once. queryImages pages by date on either query API, depending on the OS level. It keeps only
 * the rows buildMediaEntity accepts, so a page can hold fewer than pageSize entries. Errors
 * publish an empty list instead of null.
 */
package com.dorbeno.cartoon.vm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorbeno.cartoon.entity.CartoonMediaEntity;

import io.reactivex.Observer;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalImageViewModel extends ViewModel {
    public MutableLiveData<ArrayList<CartoonMediaEntity>> mediaList = new MutableLiveData<>();

    /**
     * Range is suppressed because getColumnIndex may return -1. Every column read below is part of
     * the projection that queryImages builds.
     */
    @SuppressLint("Range")
    private @Nullable CartoonMediaEntity buildMediaEntity(Cursor cursor) {
        long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        String originalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        // A row is rejected with null when its path is empty, its size is zero or less, or the
        // file is gone from disk.
        if (!TextUtils.isEmpty(originalPath) && fileSize > 0 && new File(originalPath).exists()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
            String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
            long lastUpdateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
            CartoonMediaEntity mediaEntity = new CartoonMediaEntity();
            mediaEntity.setId(id);
            mediaEntity.setTitle(title);
            mediaEntity.setOriginalPath(originalPath);
            mediaEntity.setBucketId(bucketId);
            mediaEntity.setBucketDisplayName(bucketName);
            mediaEntity.setMimeType(mimeType);
            mediaEntity.setCreateDate(dateTaken);
            mediaEntity.setModifiedDate(lastUpdateTime);
            int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
            int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
            // Both dimensions must be positive; otherwise the fields filled so far are discarded
            // and the row is dropped.
            if (width > 0 && height > 0) {
                mediaEntity.setWidth(width);
                mediaEntity.setHeight(height);
                mediaEntity.setLatitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE)));
                mediaEntity.setLongitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE)));
                mediaEntity.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)));
                // Length reads the same size column that was already checked as positive above.
                mediaEntity.setLength(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));
                return mediaEntity;
            }
        }
        return null;
    }

    private ArrayList<CartoonMediaEntity> queryImages(Context context, String directory, int pageNum, int pageSize) {
        // Pages are one-based: pageNum 1 with pageSize 20 gives offset 0, and pageNum 3 gives
        // offset 40.
        int offset = (pageNum - 1) * pageSize;
        ArrayList<CartoonMediaEntity> mediaList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        List<String> query = new ArrayList<>();
        query.add(MediaStore.Images.Media._ID);
        query.add(MediaStore.Images.Media.TITLE);
        query.add(MediaStore.Images.Media.DATA);
        query.add(MediaStore.Images.Media.BUCKET_ID);
        query.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        query.add(MediaStore.Images.Media.MIME_TYPE);
        query.add(MediaStore.Images.Media.DATE_ADDED);
        query.add(MediaStore.Images.Media.DATE_MODIFIED);
        query.add(MediaStore.Images.Media.LATITUDE);
        query.add(MediaStore.Images.Media.LONGITUDE);
        query.add(MediaStore.Images.Media.ORIENTATION);
        query.add(MediaStore.Images.Media.SIZE);
        query.add(MediaStore.Images.Media.WIDTH);
        query.add(MediaStore.Images.Media.HEIGHT);
        Cursor cursor;
        String selection = null;
        String[] selectionArgs = null;
        // Integer.MIN_VALUE as bucket id selects all buckets
        if (!TextUtils.equals(directory, String.valueOf(Integer.MIN_VALUE))) {
            // Bound as an argument rather than joined into the string, so the bucket id is never
            // parsed as SQL.
            selection = "bucket_id=?";
            selectionArgs = new String[]{directory};
        }
        // On API 30 and above, the selection, order and paging go through a query-args Bundle.
        // Below that, LIMIT and OFFSET are appended to the sort order, for example "datetaken DESC
        // LIMIT 20 OFFSET 40".
        if (Build.VERSION.SDK_INT >= 30) {
            Bundle sqlQueryArgs = buildQueryArgs(selection, selectionArgs, pageSize, offset);
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    query.toArray(new String[0]),
                    sqlQueryArgs,
                    null);
        } else {
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    query.toArray(new String[0]),
                    selection,
                    selectionArgs, "datetaken DESC LIMIT " + pageSize + " OFFSET " + offset);
        }
        // The count check protects the do-while, which reads the current row before any
        // moveToNext. A null or empty cursor yields an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                CartoonMediaEntity mediaEntity = buildMediaEntity(cursor);
                if (mediaEntity != null) {
                    mediaList.add(mediaEntity);
                }
            } while (cursor.moveToNext());
        }
        // Closed after all rows are copied into entities; the returned list holds no cursor
        // reference.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return mediaList;
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private Bundle buildQueryArgs(String selection, String[] selectionArgs, int pageSize, int offset) {
        Bundle queryArgs = new Bundle();
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "datetaken DESC");
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, pageSize + " offset " + offset);
        return queryArgs;
    }

    private void emitImages(Activity activity, int pageNum, int pageSize,
                            ObservableEmitter<ArrayList<CartoonMediaEntity>> emitter) throws Exception {
        ArrayList<CartoonMediaEntity> mediaList = queryImages(
                activity, String.valueOf(Integer.MIN_VALUE), pageNum, pageSize);
        // Sorting uses CartoonMediaEntity's compareTo and applies only within this page, after the
        // date-ordered query has chosen its rows.
        Collections.sort(mediaList);
        emitter.onNext(mediaList);
        emitter.onComplete();
    }

    public void loadMedia(Activity activity, int pageNum, int pageSize) {
        // subscribeOn moves the query and the sort to the io scheduler, and observeOn delivers the
        // result on the main thread, where setValue is allowed.
        Observable.<ArrayList<CartoonMediaEntity>>create(emitter ->
                emitImages(activity, pageNum, pageSize, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ArrayList<CartoonMediaEntity>>() {
                    @Override
                    public void onNext(ArrayList<CartoonMediaEntity> mediaList) {
                        // Each call replaces the published list with the newest page; earlier
                        // pages are not merged in.
                        LocalImageViewModel.this.mediaList.setValue(mediaList);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure publishes an empty list, so observers see the same value as a
                        // page with no images.
                        LocalImageViewModel.this.mediaList.setValue(new ArrayList<>());
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }});
    }
}
