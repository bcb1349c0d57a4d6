// Stand-in for AndroidX ExifInterface (not served here), which Glide uses to read an image's
// orientation: it hands on to the platform's android.media.ExifInterface, which does that work.
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(InputStream input) throws IOException {
        exif = new android.media.ExifInterface(input);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
