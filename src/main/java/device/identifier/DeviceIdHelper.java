/*
 * Reads a device advertising identifier (OAID) from a system content provider, but only when a
 * system property allows it. A single instance is created lazily and reused, and its constructor
 * reads the property once, so the supported flag never changes after that. getOaid checks the flag
 * and then goes through queryIdentifier to queryProvider. queryProvider builds the provider URI,
 * runs the query and returns the "value" column of the first row. Any failure is passed to
 * ErrorHandler and yields null.
 */
package device.identifier;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yxcorp.kuaishou.addfp.android.common.ErrorHandler;

public class DeviceIdHelper {
    private static volatile DeviceIdHelper instance;
    private Context context;
    /**
     * True only when the property reads exactly "1"; it is set once in the constructor and never
     * changed.
     */
    private boolean supported = false;

    private DeviceIdHelper(Context context) {
        this.context = context;
        supported = "1".equals(getSystemProperty("persist.sys.identifierid.supported", "0"));
    }

    // Falls back to the given default only when the property cannot be read at all
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", String.class, String.class).invoke(cls, key, "unknown");
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * Errors are reported here rather than thrown, so callers get null both when there is no value
     * and when the query fails.
     */
    private String queryIdentifier(int type, String id) {
        try {
            return queryProvider(context, 0, null);
        } catch (Throwable t) {
            ErrorHandler.handle(t);
        }

        return null;
    }

    private static String queryProvider(Context context, int type, String id) {
        Uri uri = null;
        Cursor cursor = null;
        String value = null;

        // Types 1 and 2 append the id to the path, so type 1 with id "abc" gives
        // ".../IdentifierId/VAID_abc"; any other type leaves uri null.
        switch (type) {
            case 0: // OAID
                uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                break;
            case 1: // VAID
                StringBuilder sbVersionId = new StringBuilder("content://com.vivo.vms.IdProvider/IdentifierId/VAID_");
                sbVersionId.append(id);
                uri = Uri.parse(sbVersionId.toString());
                break;
            case 2: // AAID
                StringBuilder sbOaAid = new StringBuilder("content://com.vivo.vms.IdProvider/IdentifierId/AAID_");
                sbOaAid.append(id);
                uri = Uri.parse(sbOaAid.toString());
                break;
            default:
        }

        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read; an empty cursor leaves value null.
                if (cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
            }
        } catch (Throwable t) {
            // The close sits in a finally block so the cursor is released even if ErrorHandler
            // itself throws.
            try {
                ErrorHandler.handle(t);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return value;
        }

        if (cursor != null) {
            cursor.close();
        }

        return value;
    }

    public final String getOaid() {
        if (!supported) {
            return null;
        }
        return queryIdentifier(0, null);
    }

    public static DeviceIdHelper getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first caller's context is kept,
        // and contexts passed later are ignored.
        if (instance == null) {
            synchronized (DeviceIdHelper.class) {
                if (instance == null) {
                    instance = new DeviceIdHelper(context);
                }
            }
        }
        return instance;
    }

    public final boolean isSupported() {
        return this.supported;
    }
}
