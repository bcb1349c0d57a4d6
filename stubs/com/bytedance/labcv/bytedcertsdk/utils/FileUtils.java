// Stand-in for the face-liveness (bytedcertsdk) SDK's file helper.
package com.bytedance.labcv.bytedcertsdk.utils;

import java.io.File;

public class FileUtils {
    public static boolean deleteFileByPath(String path) {
        return path != null && new File(path).delete();
    }
}
