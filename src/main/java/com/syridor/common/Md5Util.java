/*
 * Computes lowercase hexadecimal MD5 digests of strings and files. md5 hashes the string's bytes
 * in the platform default charset and formats each byte itself. md5File memory-maps the whole file
 * read-only, hashes it, and formats the digest through bytesToHex, toHex and appendHexByte. md5
 * returns an empty string on null input; md5File returns null on null input or any failure.
 */
package com.syridor.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 计算给定字符串的MD5值
     */
    public static String md5(String str) {
        if (str == null) {
            return "";
        }
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte[] b = md5.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so -1 becomes 255 here. Values under 16 get a leading zero,
                // giving two digits per byte and 32 characters for the 16-byte digest.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String toHex(byte[] b, int off, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        int endOffset = off + len;
        for (int i = off; i < endOffset; ++i) {
            appendHexByte(b[i], sb);
        }
        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        if (sb == null)
            return;
        // The masks and shift give the high and low nibble; byte 0x3c yields '3' then 'c'.
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0xf];
        sb.append(c0);
        sb.append(c1);
    }

    /**
     * 计算文件MD5值
     */
    public static String md5File(File file) {
        String value = null;
        FileInputStream in = null;
        if (file != null) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                // Maps from offset 0 for file.length() bytes, so the whole file is hashed in one
                // update.
                md5.update(in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length()));
                value = bytesToHex(md5.digest());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        // Closing in finally releases the stream even when hashing fails.
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return value;
    }


    private static String bytesToHex(byte[] code) {
        if (code != null) {
            return toHex(code, 0, code.length);
        }
        return null;
    }
}
