/*
 * Reads pages of local videos and images from MediaStore on a background thread and publishes each
 * page through the shared mediaList LiveData. loadVideos and loadImages wrap emitVideoPage and
 * emitImagePage in an Observable that queries on the io scheduler and delivers on the main thread;
 * each emitter queries one page across all buckets, sorts it and emits it once. queryVideos and
 * queryImages build the column list and an optional bucket filter, page with a limit and offset
 * ordered by modification date, and turn each cursor row into an entity, skipping rows the build
 * methods reject. On a query error the LiveData receives an empty list.
 */
package com.ks.videoedit.vm;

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

import com.ks.base.utils.DateUtils;
import app.sysutil.RomUtils;
import com.ks.videoedit.entity.DakaCamMediaEntity;
import com.syridor.common.VideoLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalVideoViewModel extends ViewModel {

    public static String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";

    private String mediaTypeSelection = MediaStore.Files.FileColumns.MEDIA_TYPE
            + "="
            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    String[] mimeTypes = new String[]{
        "video/mp4"    };

    String[] projection = new String[]{
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns._ID,
            "parent"};

    /**
     * Shared by video and image loads; whichever load finishes last overwrites the page published
     * by the other.
     */
    public MutableLiveData<ArrayList<DakaCamMediaEntity>> mediaList = new MutableLiveData<>();

    /**
     * Returns one page of videos, newest modification first, with a one-based pageNum; a bucketId
     * equal to String.valueOf(Integer.MIN_VALUE) means all buckets.
     */
    public ArrayList<DakaCamMediaEntity> queryVideos(Context context, String bucketId, int pageNum, int pageSize) {

        // Example: pageNum 3 with pageSize 20 gives offset 40, so rows 41 to 60 are requested.
        // Rows later rejected by buildVideoEntity are not replaced, so a page can hold fewer than
        // pageSize items.
        int offset = (pageNum - 1) * pageSize;

        ArrayList<DakaCamMediaEntity> videoList = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        ContentResolver contentResolver = context.getContentResolver();
        List<String> needQueryColumns = new ArrayList<>();
        needQueryColumns.add(MediaStore.Video.Media._ID);
        needQueryColumns.add(MediaStore.Video.Media.TITLE);
        needQueryColumns.add(MediaStore.Video.Media.DATA);
        needQueryColumns.add(MediaStore.Video.Media.DURATION);
        needQueryColumns.add(MediaStore.Video.Media.BUCKET_ID);
        needQueryColumns.add(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        needQueryColumns.add(MediaStore.Video.Media.MIME_TYPE);
        needQueryColumns.add(MediaStore.Video.Media.DATE_ADDED);
        needQueryColumns.add(MediaStore.Video.Media.DATE_MODIFIED);
        needQueryColumns.add(MediaStore.Video.Media.LATITUDE);
        needQueryColumns.add(MediaStore.Video.Media.LONGITUDE);
        needQueryColumns.add(MediaStore.Video.Media.SIZE);
        needQueryColumns.add(MediaStore.Video.Media.WIDTH);
        needQueryColumns.add(MediaStore.Video.Media.HEIGHT);
        // RESOLUTION and ORIENTATION are requested only when the RomUtils check returns false;
        // buildVideoEntity applies the same check before reading ORIENTATION, since the column is
        // otherwise absent from the cursor.
        if (!RomUtils.isHuaweiOrHonor()) {
            needQueryColumns.add(MediaStore.Video.Media.RESOLUTION);
            needQueryColumns.add(MediaStore.Video.Media.ORIENTATION);
        }

        // Without a bucket filter, selection and selectionArgs stay null and every video row is
        // matched.
        if (!TextUtils.equals(bucketId, String.valueOf(Integer.MIN_VALUE))) {
            selection = MediaStore.Video.Media.BUCKET_ID + "=?";
            selectionArgs = new String[]{bucketId};
        }
        Cursor videoCursor;

        // Paging differs by release: API 30 and above pass the limit through a query-args Bundle,
        // older releases append LIMIT and OFFSET to the sort-order string; both order by
        // date_modified descending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// 30
            Bundle queryArgs = buildQueryArgs(selection, selectionArgs, pageSize, offset);
            videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, needQueryColumns.toArray(new String[0]), queryArgs, null);
        } else {
            videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, needQueryColumns.toArray(new String[0]), selection, selectionArgs, "date_modified DESC LIMIT " + pageSize + " OFFSET " + offset);
        }

        // An empty cursor skips the loop, because the do-while reads a row before it ever tests
        // moveToNext.
        if (videoCursor != null && videoCursor.getCount() > 0) {
            videoCursor.moveToFirst();
            do {
                DakaCamMediaEntity entity = buildVideoEntity(videoCursor);
                // continue inside a do-while still runs the moveToNext condition, so a rejected
                // row is skipped and the scan goes on.
                if (null == entity) {
                    continue;
                }
                videoList.add(entity);
            } while (videoCursor.moveToNext());
        }

        if (videoCursor != null && !videoCursor.isClosed()) {
            videoCursor.close();
        }

        return videoList;
    }

    /**
     * Turns the cursor's current row into a video entity, or returns null for clips shorter than
     * three seconds or whose MIME type is not exactly video/mp4. The cursor must hold the columns
     * that queryVideos requests.
     */
    @SuppressLint("Range")
    private static DakaCamMediaEntity buildVideoEntity(Cursor videoCursor) {

        long duration = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        // Integer division to whole seconds: 2999 ms gives 2 and is dropped, 3000 ms gives 3 and
        // is kept.
        if (duration / 1000 < 3) {
            VideoLogger.logObject("\u7d20\u6750\uff1a-\u89c6-\u9891-\u5c0f-\u4e8e3\u79d2");
            return null;
        }

        String mimeType = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        if (!TextUtils.equals(mimeType, "video/mp4")) {
            VideoLogger.logObject("\u7d20\u6750\uff1a-\u89c6-\u9891-\u4e0d\u662f-mp4-\u683c-\u5f0f");
            return null;
        }

        DakaCamMediaEntity camMediaEntity = new DakaCamMediaEntity();
        camMediaEntity.isImage = false;
        long id = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
        camMediaEntity.setId(id);
        camMediaEntity.setDuration(duration);

        String title = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        camMediaEntity.setTitle(title);

        String originPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
        camMediaEntity.setOriginalPath(originPath);
        String bucketId = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        camMediaEntity.setBucketId(bucketId);
        String bucketDisplayName = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        camMediaEntity.setBucketDisplayName(bucketDisplayName);
        camMediaEntity.setMimeType(mimeType);

        long createDateTamp = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
        camMediaEntity.setCreateDate(createDateTamp);
        long modifiedDateTamp = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
        // Both timestamps are only logged here; the modification time is the one the queries sort
        // on.
        VideoLogger.warn("createDate:" + DateUtils.formatTimestamp(createDateTamp) + " modifiedDate:" + DateUtils.formatTimestamp(modifiedDateTamp));
        camMediaEntity.setModifiedDate(modifiedDateTamp);
        long videoLength = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
        camMediaEntity.setLength(videoLength);

        int width;
        int height;
        int orientation = 0;
        // ORIENTATION is read only when it was part of the projection; any failure while reading
        // it leaves orientation at 0, so the stored dimensions are used unswapped.
        try {
            if (!RomUtils.isHuaweiOrHonor()) {
                orientation = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.ORIENTATION));
            }
        } catch (Exception exception) {
        }
        // A non-zero orientation swaps the stored dimensions: a 1920x1080 record with orientation
        // 90 becomes width 1080 and height 1920.
        if (orientation == 0) {
            width = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
            height = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
        } else {
            //横竖屏不同的处理
            height = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
            width = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
        }
        camMediaEntity.setWidth(width);
        camMediaEntity.setHeight(height);

        double latitude = videoCursor.getDouble(videoCursor.getColumnIndex(MediaStore.Video.Media.LATITUDE));
        double longitude = videoCursor.getDouble(videoCursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE));
        camMediaEntity.setLatitude(latitude);
        camMediaEntity.setLongitude(longitude);
        return camMediaEntity;
    }

    /**
     * Always queries all buckets, passing doLooping through as the one-based page number. The page
     * is re-sorted by DakaCamMediaEntity's natural ordering, then emitted once and completed, so
     * each subscription yields exactly one list or an error.
     */
    private void emitVideoPage(Activity activity, int doLooping, int pageSize, ObservableEmitter<ArrayList<DakaCamMediaEntity>> emitter) throws Exception {

        ArrayList<DakaCamMediaEntity> localVideos = queryVideos(activity, String.valueOf(Integer.MIN_VALUE), doLooping, pageSize);

        Collections.sort(localVideos);

        emitter.onNext(localVideos);

        emitter.onComplete();
    }

    /**
     * Image counterpart of emitVideoPage with the same bucket, paging, sorting and single-emission
     * behaviour.
     */
    private void emitImagePage(Activity activity, int doLooping, int pageSize, ObservableEmitter<ArrayList<DakaCamMediaEntity>> emitter) throws Exception {

        ArrayList<DakaCamMediaEntity> localIMages = queryImages(activity, String.valueOf(Integer.MIN_VALUE), doLooping, pageSize);

        Collections.sort(localIMages);

        emitter.onNext(localIMages);

        emitter.onComplete();
    }

    /**
     * 30 分页需要
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private Bundle buildQueryArgs(String selection, String[] selectionArgs, int pageSize, int offset) {
        // Builds the paging arguments used from API 30 on: a null selection leaves the query
        // unfiltered, and the limit value reads like "20 offset 40" for page 3 of size 20.
        final Bundle queryArgs = new Bundle();

        // where
        queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                selection);
        queryArgs.putStringArray(
                ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                selectionArgs);

        // sort desc
        queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                "date_modified DESC");
        // limit offset
        queryArgs.putString(
                "android:query-arg-sql-limit", pageSize + " offset " + offset);
        return queryArgs;
    }

    public void loadImages(Activity activity, int pageNum, int pageSize) {
        // The query runs on the io scheduler and the observer is called on the main thread, which
        // the setValue calls below require.
        Observable.create((ObservableOnSubscribe<ArrayList<DakaCamMediaEntity>>) emitter -> emitImagePage(activity, pageNum, pageSize, emitter)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ArrayList<DakaCamMediaEntity>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ArrayList<DakaCamMediaEntity> videoAssets) {
                        mediaList.setValue(videoAssets);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors publish an empty list, so observers learn the load ended instead
                        // of keeping the previous page.
                        mediaList.setValue(new ArrayList<>());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void loadVideos(Activity activity, int pageNum, int pageSize) {
        // Same threading and error handling as loadImages, but built on emitVideoPage.
        Observable.create((ObservableOnSubscribe<ArrayList<DakaCamMediaEntity>>) emitter -> emitVideoPage(activity, pageNum, pageSize, emitter)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ArrayList<DakaCamMediaEntity>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ArrayList<DakaCamMediaEntity> dakaCamMediaEntityArrayList) {
                        mediaList.setValue(dakaCamMediaEntityArrayList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mediaList.setValue(new ArrayList<>());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds an image entity from the current row, or returns null when the path is empty, the
     * size is not positive, the file no longer exists on disk, or either dimension is not
     * positive. Unlike videos, images are not filtered by MIME type or duration, and orientation
     * is stored as a field instead of swapping width and height.
     */
    @SuppressLint("Range")
    @Nullable
    private DakaCamMediaEntity buildImageEntity(Cursor imageCursor) {

        long imageSize = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        String originPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
        // The existence check opens the DATA path on the file system for every row, so rows whose
        // file was removed are dropped even though MediaStore still lists them.
        if (TextUtils.isEmpty(originPath) || imageSize <= 0 || !new File(originPath).exists()) {
            return null;
        }

        DakaCamMediaEntity camMediaEntity = new DakaCamMediaEntity();
        long id = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
        camMediaEntity.setId(id);

        String title = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
        camMediaEntity.setTitle(title);

        camMediaEntity.setOriginalPath(originPath);
        String bucketId = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        camMediaEntity.setBucketId(bucketId);
        String bucketDisplayName = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        camMediaEntity.setBucketDisplayName(bucketDisplayName);
        String mimeType = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        camMediaEntity.setMimeType(mimeType);
        long createDateTamp = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
        camMediaEntity.setCreateDate(createDateTamp);
        long modifiedDateTamp = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
        camMediaEntity.setModifiedDate(modifiedDateTamp);

        int width = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
        int height = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        if (width <= 0 || height <= 0) {
            return null;
        }
        camMediaEntity.setWidth(width);
        camMediaEntity.setHeight(height);

        double latitude = imageCursor.getDouble(imageCursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
        double longitude = imageCursor.getDouble(imageCursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
        camMediaEntity.setLatitude(latitude);
        camMediaEntity.setLongitude(longitude);

        int orientation = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
        camMediaEntity.setOrientation(orientation);
        long imageSize1 = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        camMediaEntity.setLength(imageSize1);
        return camMediaEntity;
    }

    /**
     * Image version of queryVideos with the same paging, bucket filter and date ordering;
     * ORIENTATION is always requested here, and rows rejected by buildImageEntity are dropped
     * without being replaced.
     */
    private ArrayList<DakaCamMediaEntity> queryImages(Context context, String bucketId, int pageNum, int pageSize) {

        int offset = (pageNum - 1) * pageSize;

        ArrayList<DakaCamMediaEntity> imageList = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        ContentResolver contentResolver = context.getContentResolver();
        List<String> needQueryColumns = new ArrayList<>();
        needQueryColumns.add(MediaStore.Images.Media._ID);
        needQueryColumns.add(MediaStore.Images.Media.TITLE);
        needQueryColumns.add(MediaStore.Images.Media.DATA);
        needQueryColumns.add(MediaStore.Images.Media.BUCKET_ID);
        needQueryColumns.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        needQueryColumns.add(MediaStore.Images.Media.MIME_TYPE);
        needQueryColumns.add(MediaStore.Images.Media.DATE_ADDED);
        needQueryColumns.add(MediaStore.Images.Media.DATE_MODIFIED);
        needQueryColumns.add(MediaStore.Images.Media.LATITUDE);
        needQueryColumns.add(MediaStore.Images.Media.LONGITUDE);
        needQueryColumns.add(MediaStore.Images.Media.ORIENTATION);
        needQueryColumns.add(MediaStore.Images.Media.SIZE);
        needQueryColumns.add(MediaStore.Images.Media.WIDTH);
        needQueryColumns.add(MediaStore.Images.Media.HEIGHT);

        if (!TextUtils.equals(bucketId, String.valueOf(Integer.MIN_VALUE))) {
            selection = MediaStore.Images.Media.BUCKET_ID + "=?";
            selectionArgs = new String[]{bucketId};
        }
        Cursor imageCursor;

        // Same release split for paging as in queryVideos, through the shared buildQueryArgs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// 30
            Bundle queryArgs = buildQueryArgs(selection, selectionArgs, pageSize, offset);
            imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, needQueryColumns.toArray(new String[0]), queryArgs, null);
        } else {
            imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, needQueryColumns.toArray(new String[0]), selection, selectionArgs, "date_modified DESC LIMIT " + pageSize + " OFFSET " + offset);
        }
        if (imageCursor != null && imageCursor.getCount() > 0) {
            imageCursor.moveToFirst();
            do {
                DakaCamMediaEntity imageEntity = buildImageEntity(imageCursor);
                if (null == imageEntity) {
                    continue;
                }
                imageList.add(imageEntity);
            } while (imageCursor.moveToNext());
        }

        if (imageCursor != null && !imageCursor.isClosed()) {
            imageCursor.close();
        }

        return imageList;
    }
}
