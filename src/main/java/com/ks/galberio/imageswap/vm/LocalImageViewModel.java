/*
 * Reads photos from the device media store one page at a time and publishes each page through the
 * images LiveData. loadImages runs the work on the io scheduler and delivers the result on the
 * main thread. emitImages queries all buckets, sorts the page by the entity's natural ordering and
 * emits it once. queryImages builds the paged query, a Bundle on Android R and later or a
 * LIMIT/OFFSET suffix before that, and readImageEntity turns each cursor row into an entity,
 * dropping rows it cannot use.
 */
package com.ks.galberio.imageswap.vm;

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

import com.ks.galberio.imageswap.entity.ImageMediaEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalImageViewModel extends ViewModel {
    public MutableLiveData<ArrayList<ImageMediaEntity>> images = new MutableLiveData<>();

    /**
     * getColumnIndex can return -1, which the Range lint flags. Each column read here is part of
     * the projection built in queryImages.
     */
    @SuppressLint("Range")
    @Nullable
    private ImageMediaEntity readImageEntity(Cursor cursor) {
        long length = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        final String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        // Rows with no path, a size of zero or less, or a file no longer on disk yield null. The
        // caller skips null entries, so such images never reach the list.
        if (TextUtils.isEmpty(filepath) || length <= 0 || !new File(filepath).exists()) {
            return null;
        }
        final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        final String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
        final String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        final String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        final String mimiType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        final long createdDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
        final long modifiedDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
        // 构建ImageMedia
        ImageMediaEntity entity = new ImageMediaEntity();
        entity.setId(id);
        entity.setTitle(title);
        entity.setOriginalPath(filepath);
        entity.setBucketId(bucketId);
        entity.setBucketDisplayName(bucketDisplayName);
        entity.setMimeType(mimiType);
        entity.setCreateDate(createdDate);
        entity.setModifiedDate(modifiedDate);
        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        // Images whose width or height is zero or negative are also dropped, even though the
        // entity is already partly filled.
        if (width <= 0 || height <= 0) {
            return null;
        }
        entity.setWidth(width);
        entity.setHeight(height);

        double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
        double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
        int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
        entity.setLatitude(latitude);
        entity.setLongitude(longitude);
        entity.setOrientation(orientation);
        // The size is read again from the cursor rather than reused from length; both come from
        // the same column.
        entity.setLength(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
        return entity;
    }

    private ArrayList<ImageMediaEntity> queryImages(Context context, String bucketId, int pageNumber, int pageSize) {
        // Pages start at 1. For example, pageNumber 3 with pageSize 20 gives offset 40, so rows 41
        // to 60 are requested, and pageNumber 1 gives offset 0.
        int offset = pageSize * (pageNumber - 1);
        ArrayList<ImageMediaEntity> result = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String selection = null;
        String[] arguments = null;
        String description = "";

        List<String> columns = new ArrayList<>();
        columns.add(MediaStore.Images.Media._ID);
        columns.add(MediaStore.Images.Media.TITLE);
        columns.add(MediaStore.Images.Media.DATA);
        columns.add(MediaStore.Images.Media.BUCKET_ID);
        columns.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        columns.add(MediaStore.Images.Media.MIME_TYPE);
        columns.add(MediaStore.Images.Media.DATE_ADDED);
        columns.add(MediaStore.Images.Media.DATE_MODIFIED);
        columns.add(MediaStore.Images.Media.LATITUDE);
        columns.add(MediaStore.Images.Media.LONGITUDE);
        columns.add(MediaStore.Images.Media.ORIENTATION);
        columns.add(MediaStore.Images.Media.SIZE);
        columns.add(MediaStore.Images.Media.WIDTH);
        columns.add(MediaStore.Images.Media.HEIGHT);

        // String.valueOf(Integer.MIN_VALUE) serves as the all-buckets value, and only other ids
        // add a BUCKET_ID filter. emitImages always passes it, so the shown calls query every
        // bucket, newest date taken first.
        if (!TextUtils.equals(bucketId, String.valueOf(Integer.MIN_VALUE))) {
            selection = MediaStore.Images.Media.BUCKET_ID + "=?";
            arguments = new String[]{bucketId};
        }

        final Cursor cursor;
        // From Android R the limit and offset travel in the query Bundle. Older versions get them
        // appended to the sort clause, which then ends in " LIMIT 20 OFFSET 40" for the example
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle queryArgs = buildQueryBundle(
                    selection,
                    arguments,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC",
                    pageSize,
                    offset);
            cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns.toArray(new String[0]),
                    queryArgs,
                    null);
        } else {
            description = " LIMIT " + pageSize + " OFFSET " + offset;
            cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns.toArray(new String[0]),
                    selection,
                    arguments,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC" + description);
        }
        // A null or empty cursor yields an empty list. Otherwise each row is read in order and
        // null entities are skipped, so a page can hold fewer than pageSize items.
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ImageMediaEntity media = readImageEntity(cursor);
                if (media != null) {
                    result.add(media);
                }
            } while (cursor.moveToNext());
        }
        // 释放资源
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * <p>Build a bundle suitable for use with
     * {@link android.content.ContentResolver#query(android.net.Uri, String[], Bundle, android.os.CancellationSignal)}
     * which will filter on the specified query, selection/selectionArgs, sort order,
     * and limit clause.</p>
     *
     * <p>If selection, selectionArgs and sortOrder are all null, then {@code null} will be returned.</p>
     *
     * @param selection     The selection/where clause.
     * @param selectionArgs Replacements for ?s in selection if present.
     * @param sortOrder     The sort order clause.
     * @param limit         Maximum number of rows to return.
     * @param offset        Offset the first returned row to be used.
     * @return A bundle with each argument stored under the relevant key or {@code null}
     * if no arguments were passed.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private Bundle buildQueryBundle(
            String selection,
            String[] selectionArgs,
            String sortOrder,
            int limit,
            int offset) {
        // Simplify queries when not needed.
        if (selection == null
                && selectionArgs == null
                && sortOrder == null) {
            // queryImages always supplies a sort order, so this early return does not happen for
            // the shown caller.
            return null;
        }

        Bundle queryArgs = new Bundle();

        queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                selection);
        queryArgs.putStringArray(
                ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                selectionArgs);
        queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                sortOrder);
        // QUERY_ARG_SQL_LIMIT takes a raw SQL limit clause, so the offset is folded into it: limit
        // 20 and offset 40 give "20 offset 40".
        queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_LIMIT,
                limit + " offset " + offset);

        return queryArgs;
    }

    private void emitImages(Activity activity, int pageNumber, int pageSize, ObservableEmitter<ArrayList<ImageMediaEntity>> emitter) throws Exception {
        ArrayList<ImageMediaEntity> mediaList = queryImages(
                activity,
                String.valueOf(Integer.MIN_VALUE),
                pageNumber,
                pageSize);
        // Sorting uses ImageMediaEntity's natural ordering and applies only within this page,
        // after the query has already ordered rows by date taken.
        Collections.sort(mediaList);
        emitter.onNext(mediaList);
        emitter.onComplete();
    }

    public void loadImages(Activity activity, int pageNumber, int pageSize) {
        // Observable.create routes anything thrown by emitImages, including query failures, to
        // onError. subscribeOn runs the media store query on the io scheduler, and observeOn
        // delivers the result on the main thread, where setValue must be called.
        Observable.create((ObservableEmitter<ArrayList<ImageMediaEntity>> emitter) -> LocalImageViewModel.this.emitImages(
                activity,
                pageNumber,
                pageSize,
                emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ArrayList<ImageMediaEntity>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ArrayList<ImageMediaEntity> arrayList) {
                        // Each load replaces the LiveData value, so observers get only this page
                        // and not the pages before it.
                        images.setValue(arrayList);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query publishes an empty list rather than nothing, so observers
                        // still get a result for the request.
                        images.setValue(new ArrayList<>());
                    }
                });
    }
}
