/*
 * Loads pages of images or videos from the device media store on an IO thread and publishes each
 * page to mediaList on the main thread. loadImages and loadVideos wrap emitImages and emitVideos
 * in an Observable. Those call queryImages or queryVideos, which build a projection and a paged
 * query, then turn each cursor row into an entity through readImage or readVideo, dropping rows
 * those reject. The paged query uses Bundle arguments from buildQueryArgs on API 30 and newer, and
 * a LIMIT/OFFSET clause in the sort string before that. Both loaders write the same mediaList, so
 * an observer sees whichever page arrives last.
 */
package com.ks.galberio.viewmodel;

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

import com.ks.galberio.entity.DakaCamMediaEntity;
import com.syridor.common.VideoLogger;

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

public class MediaViewModel extends ViewModel {

    /**
     * Holds the latest page. An empty list signals a failed load, since onError posts an empty
     * list rather than null.
     */
    public MutableLiveData<ArrayList<DakaCamMediaEntity>> mediaList = new MutableLiveData<ArrayList<DakaCamMediaEntity>>();

    /**
     * Turns the current image row into an entity or returns null. A row is dropped when its path
     * is empty, its size is 0 or less, the file is missing on disk, or its width or height is not
     * positive. Every column read here must appear in the projection built by queryImages, because
     * getColumnIndex returns -1 for a missing column, which the Range lint suppression hides.
     */
    private @Nullable
    @SuppressLint("Range")
    DakaCamMediaEntity readImage(Cursor cursor) {
        long length = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        String originalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        if (TextUtils.isEmpty(originalPath) || length <= 0 || !(new File(originalPath).exists())) {
            return null;
        }
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
        String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        long createDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
        long modifiedDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
        DakaCamMediaEntity entity = new DakaCamMediaEntity();
        entity.setId(id);
        entity.setTitle(title);
        entity.setOriginalPath(originalPath);
        entity.setBucketId(bucketId);
        entity.setBucketDisplayName(bucketDisplayName);
        entity.setMimeType(mimeType);
        entity.setCreateDate(createDate);
        entity.setModifiedDate(modifiedDate);

        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        // Latitude, longitude, orientation and size are copied only once the dimensions pass. SIZE
        // was already read into length and is read again here.
        if (width > 0 && height > 0) {
            entity.setWidth(width);
            entity.setHeight(height);
            entity.setLatitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)));
            entity.setLongitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)));
            entity.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
            entity.setLength(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
            return entity;
        }
        return null;
    }

    /**
     * Filters videos only on duration and MIME type, then copies the row into an entity with
     * isImage set to false. Width and height are copied even when zero.
     */
    @SuppressLint("Range")
    private static DakaCamMediaEntity readVideo(Cursor cursor) {
        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        // DURATION is in milliseconds and integer division truncates: 2999 ms gives 2 and is
        // dropped, while 3000 ms gives 3 and is kept.
        if (duration / 1000 < 3) {
            VideoLogger.logObject("素材：视频小于3秒");
            return null;
        }
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        // An exact, case-sensitive match; any other type, or a null MIME type, is rejected.
        if (!TextUtils.equals(mimeType, "video/mp4")) {
            VideoLogger.logObject("素材：视频不是mp4格式");
            return null;
        }
        DakaCamMediaEntity videoEntity = new DakaCamMediaEntity();
        videoEntity.isImage = false;
        videoEntity.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
        videoEntity.setDuration(duration);
        videoEntity.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
        videoEntity.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
        videoEntity.setBucketId(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID)));
        videoEntity.setBucketDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
        videoEntity.setMimeType(mimeType);
        videoEntity.setCreateDate(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
        videoEntity.setModifiedDate(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
        videoEntity.setLength(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
        videoEntity.setWidth(width);
        videoEntity.setHeight(height);
        videoEntity.setLatitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE)));
        videoEntity.setLongitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE)));
        return videoEntity;
    }

    /**
     * Runs on the IO thread inside Observable.create. The Integer.MIN_VALUE string tells
     * queryImages to skip the bucket filter. The page is then re-sorted by the entity's natural
     * ordering, emitted once and completed.
     */
    private void emitImages(Activity activity, int page, int pageSize, ObservableEmitter emitter) throws Exception {
        ArrayList<DakaCamMediaEntity> imageList = queryImages(activity, String.valueOf(Integer.MIN_VALUE), page, pageSize);
        Collections.sort(imageList);
        emitter.onNext(imageList);
        emitter.onComplete();
    }

    /**
     * Same flow as emitImages, for videos through queryVideos.
     */
    private void emitVideos(Activity activity, int page, int pageSize, ObservableEmitter emitter) throws Exception {
        ArrayList<DakaCamMediaEntity> videoList = queryVideos(activity, String.valueOf(Integer.MIN_VALUE), page, pageSize);
        Collections.sort(videoList);
        emitter.onNext(videoList);
        emitter.onComplete();
    }

    /**
     * Builds the Bundle query arguments used by both query methods on API 30 and newer; older
     * releases get the same paging appended to the sort string instead. Example: limit 20 and
     * offset 40 store the limit string "20 offset 40" next to a DATE_TAKEN DESC sort.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private Bundle buildQueryArgs(String selection, String[] selectionArgs, int limit, int offset) {
        Bundle queryArgs = new Bundle();
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);

        // 添加排序参数
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // 构建带 LIMIT 和 OFFSET 的查询参数
        String query = limit + " offset " + offset;
        // The limit value carries both numbers, so the offset travels under the same key.
        queryArgs.putString("android:query-arg-sql-limit", query);

        return queryArgs;
    }

    /**
     *
     * @param page 页码（1——n）
     * @param pageSize 每页个数
     */
    public void loadImages(Activity activity, int page, int pageSize) {
        // subscribeOn moves the query to the IO scheduler and observeOn delivers results on the
        // main thread, as LiveData.setValue requires. Pages count from 1: page 3 with pageSize 20
        // reads rows 41 to 60 of the sorted table.
        Observable
                .<ArrayList<DakaCamMediaEntity>>create((emitter) -> emitImages(activity, page, pageSize, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ArrayList<DakaCamMediaEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ArrayList<DakaCamMediaEntity> it) {
                        mediaList.setValue(it);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown while querying is routed here by Observable.create,
                        // and it yields an empty page instead of leaving the old value.
                        mediaList.setValue(new ArrayList<DakaCamMediaEntity>());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     *
     * @param page 页码（1——n）
     * @param pageSize 每页个数
     */
    public void loadVideos(Activity activity, int page, int pageSize) {
        // Same threading as loadImages. Video results go to the same mediaList and overwrite any
        // image page.
        Observable
                .<ArrayList<DakaCamMediaEntity>>create((emitter) -> emitVideos(activity, page, pageSize, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ArrayList<DakaCamMediaEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ArrayList<DakaCamMediaEntity> it) {
                        mediaList.setValue(it);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mediaList.setValue(new ArrayList<DakaCamMediaEntity>());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Returns one page of videos, newest DATE_TAKEN first, optionally limited to one bucket. The
     * offset is (page - 1) * pageSize, so page 3 with pageSize 20 skips 40 rows, and page 0 would
     * give a negative offset. Rows rejected by readVideo are skipped after paging, so a page can
     * hold fewer than pageSize entries while later pages still have data.
     */
    public ArrayList<DakaCamMediaEntity> queryVideos(Context context, String targetBucketId, int page, int pageSize) {
        int offset = (page - 1) * pageSize;
        ArrayList<DakaCamMediaEntity> videoList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        List<String> imageColumns = new ArrayList<>();
        imageColumns.add(MediaStore.Video.Media._ID);
        imageColumns.add(MediaStore.Video.Media.TITLE);
        imageColumns.add(MediaStore.Video.Media.DATA);
        imageColumns.add(MediaStore.Video.Media.DURATION);
        imageColumns.add(MediaStore.Video.Media.BUCKET_ID);
        imageColumns.add(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        imageColumns.add(MediaStore.Video.Media.MIME_TYPE);
        imageColumns.add(MediaStore.Video.Media.DATE_ADDED);
        imageColumns.add(MediaStore.Video.Media.DATE_MODIFIED);
        imageColumns.add(MediaStore.Video.Media.LATITUDE);
        imageColumns.add(MediaStore.Video.Media.LONGITUDE);
        imageColumns.add(MediaStore.Video.Media.SIZE);
        imageColumns.add(MediaStore.Video.Media.WIDTH);
        imageColumns.add(MediaStore.Video.Media.HEIGHT);
        String[] projection = imageColumns.toArray(new String[0]);

        String selection = null;
        String[] args = null;
        // Passing the Integer.MIN_VALUE string means every bucket, so selection and args stay
        // null.
        if (!TextUtils.equals(targetBucketId, String.valueOf(Integer.MIN_VALUE))) {
            args = new String[]{targetBucketId};
            selection = MediaStore.Video.Media.BUCKET_ID + "=?";
        }

        Cursor videoCursor = null;
        // API 30 and newer take paging through Bundle arguments. Older releases get LIMIT and
        // OFFSET appended to the sort string, for example DATE_TAKEN DESC LIMIT 20 OFFSET 40.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle queryArgs = buildQueryArgs(selection, args, pageSize, offset);
            videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, queryArgs, null);
        } else {
            String queryOrderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC" + " LIMIT " + pageSize + " OFFSET " + offset;
            videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, args, queryOrderBy);
        }

        // The count check guards the do-while, which reads a row before its first moveToNext test.
        // A null cursor yields an empty list.
        if (videoCursor != null && videoCursor.getCount() > 0) {
            videoCursor.moveToFirst();
            do {
                DakaCamMediaEntity videoEntity = readVideo(videoCursor);
                if (videoEntity != null) {
                    videoList.add(videoEntity);
                }
            } while (videoCursor.moveToNext());
        }

        if (videoCursor != null && !videoCursor.isClosed()) {
            videoCursor.close();
        }

        return videoList;
    }

    /**
     * Image counterpart of queryVideos, with the same paging, bucket filter and cursor handling.
     * Rows are filtered by readImage, so missing files, zero-size entries and images without
     * positive dimensions shorten the page.
     */
    protected ArrayList<DakaCamMediaEntity> queryImages(Context context, String targetBucketId, int page, int pageSize) {
        int offset = (page - 1) * pageSize;
        ArrayList<DakaCamMediaEntity> imageList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        List<String> imageColumns = new ArrayList<>();
        imageColumns.add(MediaStore.Images.Media._ID);
        imageColumns.add(MediaStore.Images.Media.TITLE);
        imageColumns.add(MediaStore.Images.Media.DATA);
        imageColumns.add(MediaStore.Images.Media.BUCKET_ID);
        imageColumns.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        imageColumns.add(MediaStore.Images.Media.MIME_TYPE);
        imageColumns.add(MediaStore.Images.Media.DATE_ADDED);
        imageColumns.add(MediaStore.Images.Media.DATE_MODIFIED);
        imageColumns.add(MediaStore.Images.Media.LATITUDE);
        imageColumns.add(MediaStore.Images.Media.LONGITUDE);
        imageColumns.add(MediaStore.Images.Media.ORIENTATION);
        imageColumns.add(MediaStore.Images.Media.SIZE);
        imageColumns.add(MediaStore.Images.Media.WIDTH);
        // readImage reads every one of these columns, so dropping one makes getColumnIndex return
        // -1 there.
        imageColumns.add(MediaStore.Images.Media.HEIGHT);
        String[] projection = imageColumns.toArray(new String[0]);

        String selection = null;
        String[] args = null;
        if (!TextUtils.equals(targetBucketId, String.valueOf(Integer.MIN_VALUE))) {
            args = new String[]{targetBucketId};
            selection =  MediaStore.Images.Media.BUCKET_ID + "=?";
        }

        Cursor imageCursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle queryArgs = buildQueryArgs(selection, args, pageSize, offset);
            imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, queryArgs, null);
        } else {
            String queryOrderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC" + " LIMIT " + pageSize + " OFFSET " + offset;
            imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, queryOrderBy);
        }

        if (imageCursor != null && imageCursor.getCount() > 0) {
            imageCursor.moveToFirst();
            do {
                DakaCamMediaEntity imageEntity = readImage(imageCursor);
                if (imageEntity != null) {
                    imageList.add(imageEntity);
                }
            } while (imageCursor.moveToNext());
        }

        if (imageCursor != null && !imageCursor.isClosed()) {
            imageCursor.close();
        }

        return imageList;
    }
}
