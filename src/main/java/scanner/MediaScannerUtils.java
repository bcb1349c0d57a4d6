/*
 * Hands the single path to the framework scanner without a MIME type or callback; the framework
 * call is asynchronous.
 */
package scanner;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to index a saved file so that the gallery shows it.
 */
public class MediaScannerUtils {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
