package com.ks.base.utils;

import java.io.File;

/**
 * File helpers; copyFile and the readers come from {@link FileUtils2}.
 */
public class FileUtils extends FileUtils2 {

    /**
     * Whole file as UTF-8 text, or null when it is missing or unreadable.
     */
    public static String readString(File file) {
        return readFileSafely(file);
    }

    /**
     * Deletes a file, or a directory with everything in it. A missing path is ignored.
     */
    public static void deleteFile(String path) {
        deletePath(path);
    }

    public static void deleteFile(File file) {
        deleteRecursive(file);
    }

    public static void deleteQuietly(String path) {
        deletePath(path);
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static void clearDirectory(String dirPath) {
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
    }

    /**
     * Creates the directory and its missing parents.
     */
    public static boolean createDirectory(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean prepareDir(String dirPath) {
        return createDirectory(dirPath);
    }
}
