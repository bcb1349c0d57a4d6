/*
 * Classifies a path by the lowercased text after the last dot of its final segment, looked up in
 * fixed image and video lists.
 */
package com.ks.base.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells images and videos apart by file extension.
 */
public class FileTypeUtils {
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mov", "mkv", "avi", "webm", "m4v", "flv", "ts");

    public static boolean isImageFile(String path) {
        return IMAGE_EXTENSIONS.contains(getExtension(path));
    }

    public static boolean isVideoFile(String path) {
        return VIDEO_EXTENSIONS.contains(getExtension(path));
    }

    private static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // A dot in a directory name is ignored: "a.b/c" has no extension and matches neither list.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Locale.US keeps "GIF" lowercasing to "gif" under a Turkish locale; a trailing dot yields
        // "", which matches nothing.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
