/*
 * Builds app-private directory paths, creating them when missing, and reports the total or free
 * bytes of the filesystem holding a path via StatFs. The directory methods return an empty string
 * for a null Context. The path is returned whether or not mkdirs succeeds.
 */
package com.syridor.common;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class StorageUtil {

    /**
     * 获取 files 目录下对应名称的文件夹
     * 如果没有，则创建对应的目录；context 为空返回""
     */
    public static String getOrCreateFilesDir(Context context, String uriPostfix) {
        if (context == null) {
            return "";
        }

        String path = context.getFilesDir().getAbsolutePath();

        // With an empty postfix, the files directory itself is returned and nothing is created.
        if (!TextUtils.isEmpty(uriPostfix)) {
            path = path + File.separator + uriPostfix;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return path;
    }

    /**
     * 返回文件所在的目录下当前可用空间容量
     */
    public static long getAvailableBytes(String filePath) {
        File file = new File(filePath);
        long blockSize;
        long availCount;

        StatFs fs = new StatFs(file.getPath());

        blockSize = fs.getBlockSizeLong();
        availCount = fs.getAvailableBlocksLong();

        // Free bytes are block size times the blocks available to the app, for example 4096 × 1000
        // = 4,096,000. Unlike in getTotalBytes, StatFs failures propagate here as exceptions.
        return blockSize * availCount;
    }

    /**
     * 获取外部 files 目录下对应名称的文件夹
     * 如果没有，则创建对应的目录；context 为空返回""
     */
    public static String getOrCreateExternalDir(Context context, String uriPostfix) {
        if (context == null) {
            return "";
        }

        String path = context.getExternalFilesDir("") + File.separator + uriPostfix;

        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 返回文件所在的目录下的总容量
     */
    public static long getTotalBytes(String filePath) {
        long blockSize;
        long blockCount;
        long totalBytes;
        try {
            File file = new File(filePath);

            StatFs fs = new StatFs(file.getPath());

            blockSize = fs.getBlockSizeLong();
            blockCount = fs.getBlockCountLong();
            totalBytes = blockSize * blockCount;

        } catch (Exception e) {
            // Any StatFs failure, such as a missing path, is reported as 0 bytes.
            return 0l;
        }

        return totalBytes;
    }
}
