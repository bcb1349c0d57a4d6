/*
 * Extracts every entry of a zip file into an output directory, creating directories as needed and
 * overwriting existing files. Returns false only when the archive is missing; entry problems and
 * I/O errors are thrown. The ZipFile is closed in finally either way.
 */
package com.syridor.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
    public static boolean unzip(String filepath, String outputDir) throws Exception {
        File zipFile = new File(filepath);
        if (!zipFile.exists())
            return false;
        // The canonical form resolves .. segments and symbolic links, so the prefix check below
        // compares real paths.
        String outputDirPath = new File(outputDir).getCanonicalPath();
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> zipEnum = zip.entries();
            while (zipEnum.hasMoreElements()) {
                ZipEntry entry = zipEnum.nextElement();
                // 防止条目路径跳出输出目录
                String entryPath = new File(outputDir + File.separator + entry.getName()).getCanonicalPath();
                // Appending the separator stops a sibling such as out-evil from passing as inside
                // out. An entry that resolves to the output directory itself is allowed.
                if (!entryPath.equals(outputDirPath) && !entryPath.startsWith(outputDirPath + File.separator)) {
                    throw new IOException("Illegal zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {//检查是否是文件夹
                    String outPath = outputDir + File.separator + entry.getName();
                    File dir = new File(outPath);
                    dir.mkdirs();
                    continue;
                } else {
                    //输出文件路径信息
                    File outFile = new File(outputDir + File.separator + entry.getName());
                    File parent = outFile.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // Creates the file only if it is absent; FileOutputStream then truncates it,
                    // so an existing file is overwritten.
                    outFile.createNewFile();
                    //读写文件
                    InputStream input = zip.getInputStream(entry);
                    FileOutputStream output = new FileOutputStream(outFile);

                    // Copies in 4 KB chunks until read returns -1.
                    byte[] buf = new byte[1024 * 4];
                    int numRead = 0;
                    while ((numRead = input.read(buf)) != -1) {
                        output.write(buf, 0, numRead);
                    }
                    output.close();
                    input.close();
                }
            }
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
