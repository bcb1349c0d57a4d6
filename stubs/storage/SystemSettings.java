// Stand-in for the Alipay security SDK's shared-settings reader (the SDK is not served by any
// registry reached here): the entry is a system property, else the file .SystemConfig/<name> on
// external storage, the two copies com.alipay.apmobilesecuritysdk.f.a clears.
package storage;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SystemSettings {

    private SystemSettings() {
    }

    public static String read(String name) throws Exception {
        String value = System.getProperty(name);
        if (value != null || !ExternalStorage.isAvailable()) {
            return value;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }
}
