/*
 * Closes any number of streams in order, skipping nulls and swallowing each IOException so one
 * failing close does not stop the rest.
 */
package com.ks.base.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes each non-null stream, ignoring errors.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
