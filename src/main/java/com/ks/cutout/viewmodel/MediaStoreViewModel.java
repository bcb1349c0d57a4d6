/*
 * Reads one page of images from the device MediaStore on an IO thread and turns each cursor row
 * into a DakaCamCutMediaEntity. It posts the sorted page to images on the main thread. loadImages
 * wraps emitImages in an Observable, and emitImages calls queryImages for all buckets and then
 * sorts. queryImages builds the projection, picks the Bundle query on Android R and later or a
 * LIMIT in the sort string before that, and filters rows through buildEntity. Any error publishes
 * an empty list instead of a page.
 */
package com.ks.cutout.viewmodel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.cutout.entity.DakaCamCutMediaEntity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreViewModel extends ViewModel {


    /**
     * Holds the latest page only. Both onNext and onError set non-null lists.
     */
    public MutableLiveData<ArrayList<DakaCamCutMediaEntity>> images = new MutableLiveData<>();

    /**
     * Returns null, so the row is skipped, when the path is empty, the size is not positive, the
     * file is missing on disk, or the width or height is not positive. The Range lint is
     * suppressed because getColumnIndex may return -1; every column read here is in queryImages'
     * projection.
     */
    @SuppressLint("Range")
    @Nullable
    private DakaCamCutMediaEntity buildEntity(Cursor cursor) {
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        if (TextUtils.isEmpty(data) || size <= 0) return null;
        File file = new File(data);
        // Touches the disk once per row. This drops index rows whose file no longer exists.
        if (!file.exists()) return null;

        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
        String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
        String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
        String mime = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
        long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
        long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));

        DakaCamCutMediaEntity localMedia = new DakaCamCutMediaEntity();
        localMedia.setId(id);
        localMedia.setTitle(title);
        localMedia.setOriginalPath(data);
        localMedia.setBucketId(bucketId);
        localMedia.setBucketDisplayName(bucketName);
        localMedia.setMimeType(mime);
        localMedia.setCreateDate(dateAdded);
        localMedia.setModifiedDate(dateModified);

        int width, height;
        width = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH));
        height = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT));
        // Rows with a non-positive width or height are discarded even when the file exists.
        if (width > 0 && height > 0) {
            localMedia.setWidth(width);
            localMedia.setHeight(height);
        } else {
            return null;
        }
        localMedia.setLatitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE)));
        localMedia.setLongitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE)));
        localMedia.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION)));
        localMedia.setLength(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));

        return localMedia;
    }

    /**
     * Packs selection, arguments, sort order and paging into the Bundle form of
     * ContentResolver.query. It returns null only when selection, args and sort order are all
     * null, which also drops the limit. queryImages always passes a sort order, so it always gets
     * a Bundle.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private Bundle buildQueryArgs(String selection, String[] selectionArgs, String sortOrder, int pageSize, int offset) {
        if (selection == null && selectionArgs == null && sortOrder == null) {
            return null;
        }
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        // For example, pageSize 30 with offset 60 gives the limit "30 offset 60".
        args.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, pageSize + " offset " + offset);
        return args;
    }


    /**
     * Pages start at 1: page 1 gives offset 0, and page 3 with pageSize 20 gives offset 40. Rows
     * are ordered newest DATE_TAKEN first. Rows that buildEntity rejects still use a slot, so a
     * page can hold fewer than pageSize entries even when more images exist.
     */
    private ArrayList<DakaCamCutMediaEntity> queryImages(@NonNull Context context, @NonNull String bucketId, int page, int pageSize) {
        int offset = (page - 1) * pageSize;

        ArrayList<DakaCamCutMediaEntity> androidQList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        List<String> projection = new ArrayList<>();
        projection.add(MediaStore.MediaColumns._ID);
        projection.add(MediaStore.MediaColumns.TITLE);
        projection.add(MediaStore.MediaColumns.DATA);
        projection.add(MediaStore.MediaColumns.BUCKET_ID);
        projection.add(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
        projection.add(MediaStore.MediaColumns.MIME_TYPE);
        projection.add(MediaStore.MediaColumns.DATE_ADDED);
        projection.add(MediaStore.MediaColumns.DATE_MODIFIED);
        projection.add(MediaStore.Images.ImageColumns.LATITUDE);
        projection.add(MediaStore.Images.ImageColumns.LONGITUDE);
        projection.add(MediaStore.MediaColumns.ORIENTATION);
        projection.add(MediaStore.MediaColumns.SIZE);
        projection.add(MediaStore.MediaColumns.WIDTH);
        projection.add(MediaStore.MediaColumns.HEIGHT);
        String selection = null;
        String[] args = null;
        // Integer.MIN_VALUE 表示不按相册过滤
        if (!TextUtils.equals(bucketId, String.valueOf(Integer.MIN_VALUE))) {
            // Binds the bucket id as a parameter rather than splicing it into the SQL.
            selection = MediaStore.MediaColumns.BUCKET_ID + "=?";
            args = new String[]{bucketId};
        }
        Cursor cursor;
        // Android R and later take paging through QUERY_ARG_SQL_LIMIT in a Bundle. Older versions
        // carry LIMIT and OFFSET inside the sort-order string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Bundle queryArgs = buildQueryArgs(selection,
                    args, MediaStore.MediaColumns.DATE_TAKEN + " DESC", pageSize, offset);
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection.toArray(new String[0]),
                    queryArgs, null);
        } else {
            String limit = pageSize + " OFFSET " + offset;
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection.toArray(new String[0]),
                    selection, args, MediaStore.MediaColumns.DATE_TAKEN + " DESC LIMIT " + limit);
        }
        // A null cursor or zero rows yields an empty list. moveToFirst is needed before the
        // do-while because a cursor starts before its first row.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                DakaCamCutMediaEntity localMedia = buildEntity(cursor);
                if (localMedia != null) {
                    androidQList.add(localMedia);
                }
            } while (cursor.moveToNext());
        }
        // The entities hold values copied out of the cursor, so closing it before returning loses
        // nothing.
        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }
        return androidQList;
    }


    /**
     * Always queries every bucket through the MIN_VALUE marker. It then reorders the page with the
     * entity's own compareTo on top of the query's DATE_TAKEN order. Exceptions thrown here reach
     * the observer's onError through the create lambda.
     */
    private void emitImages(Activity appContext, int page, int pageSize, ObservableEmitter<ArrayList<DakaCamCutMediaEntity>> emitter) throws Exception {
        ArrayList<DakaCamCutMediaEntity> androidQList = queryImages(appContext, String.valueOf(Integer.MIN_VALUE), page, pageSize);
        Collections.sort(androidQList);
        emitter.onNext(androidQList);
        emitter.onComplete();
    }


    /**
     * subscribeOn(io) runs the query off the main thread even though it is written after
     * observeOn. observeOn moves onNext and onError to the main thread, where setValue is allowed.
     * Each call starts an independent query, so with overlapping calls the one that finishes last
     * is left in images.
     */
    public void loadImages(Activity appContext, int page, int pageSize) {

        Observable
                .<ArrayList<DakaCamCutMediaEntity>>create(emitter -> {
                    emitImages(appContext, page, pageSize, emitter);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ArrayList<DakaCamCutMediaEntity>>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(@NonNull ArrayList<DakaCamCutMediaEntity> aDouble) {
                                   // Replaces rather than appends: observers get only the
                                   // requested page and must accumulate pages themselves.
                                   images.setValue(aDouble);
                               }

                               @Override
                               public void onError(@NonNull Throwable e) {
                                   // Observers cannot tell a failed load from an empty page.
                                   images.setValue(new ArrayList<>());
                               }

                               @Override
                               public void onComplete() {

                               }
                           }
                );
    }

}
