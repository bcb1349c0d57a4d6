/*
 * Checks DeviceIdSupplier against IdProvider and a system property that says whether identifiers
 * are supported. Each case registers IdProvider, a content provider, under the authority the
 * supplier queries. With the property at "1", requestIds must report support and hand back the
 * supplier itself as the IdSupplier, whose getOaid reads the provider; with "0" the provider must
 * never be queried. DeviceIdHelper keeps a static instance that is cleared by reflection before
 * each supplier is built and after each case, so a helper made under one property value is not
 * reused under another. IdProvider's static fields carry the answer in and the queried uri out.
 */
package device.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

import supplier.IdSupplier;

/**
 * The OAID read from the vendor id provider when the system says the device supports it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdSupplierTest {

    /**
     * Answers every query with a one-column cursor named "value", holding one row with oaid, or no
     * rows when oaid is null; insert, update and delete change nothing.
     */
    public static class IdProvider extends ContentProvider {
        /**
         * Static so a case can set the answer without holding the provider instance Robolectric
         * creates.
         */
        static String oaid;
        /**
         * The last uri queried; being static it outlives a case, so a case that checks it must
         * clear it first.
         */
        static Uri lastUri;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            lastUri = uri;
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            if (oaid != null) {
                cursor.addRow(new Object[]{oaid});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Sets the private static field "instance" of DeviceIdHelper to null; if that field is renamed
     * this throws NoSuchFieldException.
     */
    private static void resetHelper() throws Exception {
        Field instance = DeviceIdHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        resetHelper();
    }

    /**
     * Packs the callback's two arguments into an array; this works only if requestIds calls back
     * before it returns, otherwise both slots stay null and the assertions fail.
     */
    private static Object[] request(DeviceIdSupplier supplier) {
        Object[] result = new Object[2];
        supplier.requestIds((supported, ids) -> {
            result[0] = supported;
            result[1] = ids;
        });
        return result;
    }

    @Test
    public void supportedDeviceReportsOaidFromProvider() throws Exception {
        Robolectric.setupContentProvider(IdProvider.class, "com.vivo.vms.IdProvider");
        IdProvider.oaid = "oaid-123";
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "1");
        // Cleared after the property override, so the helper built next is made under the new
        // value.
        resetHelper();
        Context context = RuntimeEnvironment.getApplication();
        DeviceIdSupplier supplier = new DeviceIdSupplier(context);

        Object[] result = request(supplier);
        assertEquals(true, result[0]);
        assertSame(supplier, result[1]);
        assertEquals("oaid-123", ((IdSupplier) result[1]).getOaid());
        // The supplier must ask for the IdentifierId/OAID path under the provider's authority.
        assertEquals("content://com.vivo.vms.IdProvider/IdentifierId/OAID", IdProvider.lastUri.toString());

        // provider without a row: empty, never null
        IdProvider.oaid = null;
        // Changing the static answer changes what getOaid returns, so each call queries the
        // provider again; a cursor with no row gives "".
        assertEquals("", supplier.getOaid());
    }

    @Test
    public void unsupportedDeviceSkipsProvider() throws Exception {
        Robolectric.setupContentProvider(IdProvider.class, "com.vivo.vms.IdProvider");
        IdProvider.oaid = "oaid-123";
        // Cleared because the supported case may have set it; a null at the end then proves that
        // no query was made.
        IdProvider.lastUri = null;
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "0");
        resetHelper();
        DeviceIdSupplier supplier = new DeviceIdSupplier(RuntimeEnvironment.getApplication());

        Object[] result = request(supplier);
        assertEquals(false, result[0]);
        assertFalse(supplier.isSupported());
        assertEquals("", supplier.getOaid());
        assertTrue(IdProvider.lastUri == null);
    }
}
