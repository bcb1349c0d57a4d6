// Stand-in for the Alipay security SDK's storage check (the SDK is not served by any registry
// reached here).
package storage;

import android.os.Environment;

public final class ExternalStorage {

    private ExternalStorage() {
    }

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
