/*
 * Creates the log directory with mkdirs and returns nothing, so callers get no success value.
 */
package com.ks.base.utils;

import java.io.File;

/**
 * Prepares the directory the file log is written to.
 */
public class FileLogger {

    /**
     * Creates the directory and its missing parents.
     */
    public static void setLogDirectory(String dirPath) {
        new File(dirPath).mkdirs();
    }
}
