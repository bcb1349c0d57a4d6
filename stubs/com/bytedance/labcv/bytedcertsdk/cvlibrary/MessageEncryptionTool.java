// Stand-in for the face-liveness (bytedcertsdk) SDK's native AES-256-CBC message encryption (JNI in
// the SDK), in Java: Base64 of AES/CBC/PKCS5 with the key and IV this stand-in shares with the
// cloud stand-in. null or undecryptable input gives "".
package com.bytedance.labcv.bytedcertsdk.cvlibrary;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MessageEncryptionTool {
    private static final byte[] KEY = "bytedcert-stand-in-aes-256-key!!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "bytedcert-iv-16b".getBytes(StandardCharsets.UTF_8);

    public static String native_AES_256_CBC_Encrypt(String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String native_AES_256_CBC_Decrypt(String encrypted) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
