/*
 * Registers a video file with the device media library so that it appears in the gallery.
 * saveToAlbum first asks isMediaExists whether a MediaStore video row already has this file path,
 * and returns true at once if so. Below Android Q it inserts a row keyed by the path and asks
 * MediaScannerConnection to scan it, and onScanCompleted logs the path when the scan finishes.
 * From Q on, it runs scanMediaFile inside an Observable on the io scheduler.
 */
package media.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import scanner.MediaScannerUtils;

import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

public class MediaStoreUtils {


    /**
     * Looks the file up by its DATA column, and any matching row means true. Query errors are
     * printed and treated as not found, so saveToAlbum then goes on to register the file.
     */
    private static boolean isMediaExists(String path) {
        try {
            ContentResolver contentResolver = ApplicationHolder.getApplication().getContentResolver();
            Cursor cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.VideoColumns._ID},
                    MediaStore.Video.VideoColumns.DATA + "=? ",
                    new String[]{path},
                    null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/video/media");
                    Uri contentUri = Uri.withAppendedPath(baseUri, "" + id);

                    if (contentUri != null) {
                        return true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }


    /**
     * 保存到相册
     */
    public static boolean saveToAlbum(String path) {
        if (isMediaExists(path)) {
            return true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.DATA, path);
            ContentResolver contentResolver = ApplicationHolder.getApplication().getContentResolver();
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            MediaScannerConnection.scanFile(ApplicationHolder.getApplication(), new String[]{path},
                    new String[]{"video/mp4", "image/jpeg"},
                    MediaStoreUtils::onScanCompleted);
            // Success below Q means the insert returned a row Uri. The scan runs asynchronously
            // and does not affect the result.
            return uri != null;
        } else {
            // From Q on, scanning goes to scanMediaFile on the io scheduler, and the true returned
            // below does not reflect the scan outcome.
            Observable.create(emitter -> scanMediaFile(path, emitter)).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                    .subscribe(ignored -> { }, Throwable::printStackTrace);
        }
        return true;

    }

    /**
     * Emits no items, only completion. An exception from scanFile reaches the subscriber's error
     * handler, which prints it.
     */
    private static void scanMediaFile(String path, ObservableEmitter<Object> emitter) throws Exception {
        MediaScannerUtils.scanFile(ApplicationHolder.getApplication(), path);
        emitter.onComplete();
    }


    private static void onScanCompleted(String path, Uri uri) {
        VideoLogger.logObject("\u4fdd\u5b58\u5230\u76f8\u518c:" + path);


    }
}
