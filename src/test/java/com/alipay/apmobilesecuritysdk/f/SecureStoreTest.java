/*
 * Drives the store through its three- and four-argument calls on a preferences file and through
 * its two- and three-argument calls on a settings entry held in a system property.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crypto.ValueCipher;

/**
 * The Alipay security SDK's encrypted value store: preferences by context, settings entries by name.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {

    @After
    public void clear() {
        // Removes the property after each test, so a leftover entry cannot leak into the next one.
        System.clearProperty("sec_settings");
    }

    @Test
    public void valuesAreStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        a.a(context, "sec_store", "tid", "device-42");

        String stored = context.getSharedPreferences("sec_store", Context.MODE_PRIVATE).getString("tid", null);
        // Checks that the plain text is not what lands in the preferences file.
        assertNotEquals("device-42", stored);
        assertEquals("device-42", a.a(context, "sec_store", "tid"));
        assertNull(a.a(context, "sec_store", "other"));
        // A blank store name, a null context and an unknown key all read back as null.
        assertNull(a.a(context, " ", "tid"));
        assertNull(a.a((Context) null, "sec_store", "tid"));
    }

    @Test
    public void settingsEntryIsReadByKeyAndClearedOnWrite() throws Exception {
        // The entry is written already enciphered with ValueCipher's key, which is the form the
        // read expects.
        JSONObject json = new JSONObject().put("utdid", ValueCipher.encrypt(ValueCipher.getKey(), "u-7"));
        System.setProperty("sec_settings", json.toString());

        assertEquals("u-7", a.a("sec_settings", "utdid"));
        assertNull(a.a("sec_settings", "missing"));
        // Malformed JSON in the property reads as null rather than throwing.
        System.setProperty("sec_settings", "not json");
        assertNull(a.a("sec_settings", "utdid"));

        a.a("sec_settings", "utdid", "u-8");
        // After a write the whole property is gone, not updated.
        assertNull(System.getProperty("sec_settings"));
    }
}
