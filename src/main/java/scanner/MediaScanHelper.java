/*
 * Starts a scan of one path with no MIME type and no completion callback, so callers cannot learn
 * when indexing ends.
 */
package scanner;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store about a file written to shared storage, so the gallery lists it.
 */
public class MediaScanHelper {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
