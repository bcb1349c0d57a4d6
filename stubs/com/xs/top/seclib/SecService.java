// Stand-in for the native security library (com.xs.top.seclib.SecService, JNI): plain AES in pure Java.
// The key comes from the system property "app.aesKey" (default below); the backend stand-in
// (backend.BackendServer) encrypts and decrypts through this same class, so both share the key.
package com.xs.top.seclib;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecService {

    public static final String KEY_PROPERTY = "app.aesKey";
    private static final String DEFAULT_KEY = "local-backend-aes-key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    private static String keyString() {
        return System.getProperty(KEY_PROPERTY, DEFAULT_KEY);
    }

    /** AES-128 key: the first 16 bytes of SHA-256 over the key text. */
    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyString().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /** Base64 text of a random IV followed by the AES/CBC cipher text of the UTF-8 input. */
    public static String encryptAES(Context context, String content) {
        try {
            return encrypt(content);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String content) throws GeneralSecurityException {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_SIZE + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_SIZE);
        System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** Inverse of encryptAES; throws on text that was not encrypted with the same key. */
    public static String decryptAES(Context context, String content) {
        try {
            return decrypt(content);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String content) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(content.trim());
        if (in.length <= IV_SIZE) {
            throw new IllegalArgumentException("not an encrypted text");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_SIZE));
        return new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), StandardCharsets.UTF_8);
    }

    /** The key text used for local cache encryption: the same shared setting. */
    public static String getCacheEncKeyString(Context context) {
        return keyString();
    }
}
