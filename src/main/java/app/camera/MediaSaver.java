/*
 * Writes a bitmap into the shared image collection as a JPEG and reports whether it worked.
 * saveBitmap picks its path by platform level. On Android 10 (Q) and later it inserts an empty
 * MediaStore row and streams the compressed image into it. Below that it calls insertImage,
 * resolves the returned content URI to a file path with getPathFromUri, and broadcasts a media
 * scan of that file through scanFile.
 */
package app.camera;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ks.cutout.R;

import java.io.File;
import java.io.OutputStream;

public class MediaSaver {

    private static void scanFile(File file, Context context) {
        //通知图库更新
        Intent scannerIntent = new Intent();
        scannerIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        scannerIntent.setData(contentUri);
        context.sendBroadcast(scannerIntent);
    }

    /**
     * Queries only the DATA column and reads it from the first row, so it needs the query to
     * return a cursor with at least one row.
     */
    private static String getPathFromUri(Uri uri, Context context) {
        String[] imageFileColumn = { MediaStore.Images.ImageColumns.DATA };
        Cursor cursor = context.getContentResolver().query(uri, imageFileColumn, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        String picturePath = cursor.getString(column_index);
        cursor.close();
        return picturePath;
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap) {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The row is inserted with empty ContentValues, so no name or MIME type is set here. A
            // null URI means the insert failed and the method returns false.
            Uri insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (insertUri == null) {
                return false;
            }
            // try-with-resources closes the stream on every exit path. An exception from opening
            // or writing is printed and falls through to return false.
            try (OutputStream imageOut = context.getContentResolver().openOutputStream(insertUri)) {
                if (imageOut == null) {
                    return false;
                }

                // Quality 100 is the top of the 0 to 100 scale. True is returned once compress
                // returns without throwing.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        } else {

            // Title and description come from string resources. An empty or null returned URL
            // counts as failure.
            String insertUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    context.getString(R.string.cut_face_show), context.getString(R.string.cut_album_desc));

            if (TextUtils.isEmpty(insertUrl)) {
                return false;
            }

            // The returned URL string is parsed back into a URI and mapped to a file path, so the
            // scan broadcast can name the actual file.
            scanFile(new File(getPathFromUri(Uri.parse(insertUrl), context)), context);
        }
        return true;
    }
}
