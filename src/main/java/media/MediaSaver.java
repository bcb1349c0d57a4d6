/*
 * Puts a bitmap or an existing video file into the device gallery, choosing a MediaStore route by
 * Android version. On Q and later, images are written as JPEG through a new content URI, and older
 * versions use MediaStore.Images.Media.insertImage. Videos are first looked up by file path. If
 * none is found, older versions insert a row and start a media scan, while Q and later hand the
 * path to MediaScanHelper on an io thread.
 */
package media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.ks.base.R;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.OutputStream;

import scanner.MediaScanHelper;

public class MediaSaver {

    /**
     * 保存图片到相册
     */
    public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The row is inserted with empty ContentValues, and a null URI means nothing was
            // created, so false is returned.
            Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (imageUri == null) {
                return false;
            }
            try (OutputStream outputStream = context.getContentResolver().openOutputStream(imageUri)) {
                if (outputStream == null) {
                    return false;
                }
                // Quality 100 is the top of the 0 to 100 JPEG scale. The compress result is not
                // checked, so any write that does not throw returns true.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The title is the main_name string, and the description is that string followed by
            // dakacam_album_desc. The returned URI is not checked, so this branch always reports
            // true.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    context.getString(R.string.main_name),
                    context.getString(R.string.main_name) + context.getString(com.ks.galberio.R.string.dakacam_album_desc));
            return true;
        }
        return false;
    }

    private static boolean videoExistsInMediaStore(String filePath) {
        try {
            try (Cursor videoCursor = ApplicationHolder.getApplication().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[]{filePath}, null)) {
                // Only the first matching row is read. Uri.withAppendedPath gives a non-null Uri
                // here, so the result is true exactly when a row matches the path.
                if (videoCursor != null && videoCursor.moveToFirst()) {
                    int columnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                    int videoId = videoCursor.getInt(columnIndex);
                    android.net.Uri uri = android.net.Uri.withAppendedPath(android.net.Uri.parse("content://media/external/video/media"), "" + videoId);
                    return uri != null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static void scanFileToGallery(String filePath, ObservableEmitter emitter) throws Exception {
        MediaScanHelper.scanFile(ApplicationHolder.getApplication(), filePath);
        emitter.onComplete();
    }

    /**
     * 保存视频到相册
     */
    public static boolean saveVideoToAlbum(String filePath) {
        if (videoExistsInMediaStore(filePath)) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ContentValues video = new ContentValues();
            video.put(MediaStore.Video.Media.DATA, filePath);
            Uri uri = ApplicationHolder.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
            // The scan callback only logs the path, and success depends on whether insert returned
            // a URI.
            MediaScannerConnection.scanFile(ApplicationHolder.getApplication(), new String[] { filePath }, new String[] { "video/mp4", "image/jpeg" }, (s, uri1) -> logSavedPath(s, uri1));
            if (uri != null) {
                return true;
            }
        } else {
            // subscribeOn puts the scan on an io thread and nothing waits for it, so true is
            // returned before the scan finishes, and scan errors only print a stack trace.
            Observable.create(emitter -> scanFileToGallery(filePath, emitter)).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(ignored -> { }, Throwable::printStackTrace);
            return true;
        }
        return false;
    }

    private static void logSavedPath(String path, Uri uri) {
        VideoLogger.logObject("保存到-相册:" + path);
    }
}
