/*
 * Static file helpers for reading text from files, streams and assets, copying files, deleting
 * trees, creating directories and empty files, saving bitmaps as PNG, and running chmod. The
 * readers differ: readStream and readFileText trim and join lines, readAssetText joins untrimmed
 * lines and trims the result, and readFileSafely and readString keep the bytes as UTF-8. Every
 * delete alias reaches deleteRecursive, and saveBitmap relies on createFile and ensureDirectory to
 * prepare its target. Most failures are printed and become false or null; readFileText and
 * readStream throw IOException instead.
 */
package com.ks.base.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syridor.common.ApplicationHolder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public class FileUtils {

    /**
     * A missing file throws FileNotFoundException from the constructor before anything is read.
     */
    public static String readFileText(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        // Lines are trimmed and joined with no separator (see readStream).
        String content = readStream(fileInputStream);
        // readStream has already closed the stream through its reader; a second close on a
        // FileInputStream does nothing.
        fileInputStream.close();
        return content;
    }

    /**
     * 判断指定的asset文件是否在assets中存在
     *
     * @param context
     * @param fileName asset文件名
     * @return
     */
    public static boolean assetExists(Context context, String fileName) {
        // ApplicationHolder.isContextValid decides which contexts are accepted; a null or empty
        // name returns false without touching the assets.
        if (!ApplicationHolder.isContextValid(context) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            AssetManager assets = context.getAssets();
            // Presence is tested by opening the asset; a missing asset throws and ends up
            // returning false.
            InputStream open = assets.open(fileName);
            return open != null;
        } catch (Exception e) {
            // 不存在时忽略
        }

        return false;
    }

    public static Properties loadProperties(File file) {
        Properties prop = null;
        // Returns null when the file is missing. When loading fails it returns an empty or
        // partially filled Properties, not null.
        if (file != null && file.exists()) {
            prop = new Properties();
            try {
                FileInputStream fis = new FileInputStream(file);
                // Properties.load decodes ISO 8859-1 with backslash escapes, so other characters
                // must be escaped in the file.
                prop.load(fis);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return prop;
    }

    /**
     * 读取字符串
     *
     * @param file
     * @return
     */
    public static String readFileSafely(File file) {
        String content = null;
        if (file != null) {
            try {
                // exists keeps a missing file away from the FileInputStream constructor; the outer
                // catch also receives any IOException from the close in the finally block.
                if (exists(file)) {
                    FileInputStream inputStream = null;
                    try {
                        byte[] bytes = null;
                        inputStream = new FileInputStream(file);
                        // Reads available() bytes in a single read and decodes them as UTF-8.
                        // Returns null when the file is missing or reading fails.
                        bytes = new byte[inputStream.available()];
                        inputStream.read(bytes);
                        content = new String(bytes, "utf-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * 读取asset文件
     *
     * @param context  The context.
     * @param fileName The asset file name.
     * @return The content of the file.
     */
    public static String readAssetText(Context context, String fileName) {
        if (!ApplicationHolder.isContextValid(context) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            // InputStreamReader without a charset decodes with the platform default charset.
            BufferedReader bufReader = new BufferedReader(
                    new InputStreamReader(
                            am.open(fileName)));
            String line;
            // Line breaks are dropped and lines concatenated. A read error clears the buffer, so
            // the result is "" rather than null. Null comes only from an invalid context or empty
            // name.
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sb.delete(0, sb.length());
        }
        // trim acts only on the ends of the joined text: lines " a " and "b " join to " a b " and
        // return "a b".
        return sb.toString().trim();
    }

    /*文件权限*/
    public static void setPermissions(String filePath) {
        try {
            // The parent directory is changed first, then the file; waitFor keeps the two commands
            // in order. A path without "/" makes substring throw, which is caught, so nothing is
            // changed.
            String[] command = {"chmod", "771", filePath.substring(0, filePath.lastIndexOf("/"))};
            Process process = Runtime.getRuntime().exec(command);
            process.waitFor();
            // destroy after waitFor releases the finished process before the next command starts.
            process.destroy();
            command = new String[]{"chmod", "775", filePath};
            process = Runtime.getRuntime().exec(command);
            process.waitFor();
            process.destroy();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除目录或个文件，如果argPath是目录，会清除整个目录，如果是文件，清除那个文件
     *
     * @param argPath 路径
     */
    public static void deletePath(String argPath) {
        // TextUtils.isEmpty covers null as well as "", so both return without touching the file
        // system.
        if (TextUtils.isEmpty(argPath)) return;
        deleteRecursive(new File(argPath));
    }

    /**
     * 清除目录或个文件，如果fileOrDir是目录，会清除整个目录，如果是文件，清除那个文件
     *
     * @param fileOrDir 路径
     */
    public static void deleteRecursive(File fileOrDir) {
        if (fileOrDir == null || !fileOrDir.exists()) {
            return;
        }
        if (fileOrDir.isDirectory()) {
            // Children go first because File.delete fails on a non-empty directory. If listFiles
            // returns null, the directory delete below fails silently.
            File[] files = fileOrDir.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
            // The delete results are not returned; a caller that must know the path is gone has to
            // test exists afterwards.
            fileOrDir.delete();
        } else if (fileOrDir.exists()) {
            fileOrDir.delete();
        }
    }

    /**
     * Returns true only when a new empty file now exists at the path. Example: for /a/b/c.png with
     * /a missing, ensureDirectory makes /a/b, then createNewFile creates c.png.
     */
    private static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        // An existing file is removed so createNewFile can return true; it returns false when the
        // file already exists.
        if (file.exists()) {
            // A non-empty directory at the path cannot be deleted, so that case also returns
            // false.
            if (!file.delete()) {  // 文件存在，但是删除不成功，返回false
                return false;
            }
        }
        // A file with no parent path yields a null parent, so this returns false.
        if (!ensureDirectory(file.getParentFile())) { //如果父路径不存在，创建父路径，不成功返回false
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true only when compress reports success; a null or empty bitmap, or a file that
     * cannot be created, returns false before any stream opens.
     */
    public static boolean saveBitmap(Bitmap bitmap, File saveFile) {
        if (isBitmapEmpty(bitmap)) {
            return false;
        }
        // createFile leaves an empty file in place, and it stays there if compress returns false.
        if (createFile(saveFile)) {
            boolean isSaveOk = false;
            OutputStream fOutputStream = null;
            try {
                fOutputStream = new BufferedOutputStream(new FileOutputStream(saveFile));
                // PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled
                // after compressing, so callers must not use it afterwards. It stays usable only
                // if createFile failed.
                isSaveOk = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                if (!bitmap.isRecycled()) bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fOutputStream != null) fOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return isSaveOk;
        }
        return false;
    }

    /**
     * 返回以行为单位的本地化文本内容。
     *
     * @param is 输入流。
     * @return 以行为单位的本地化文本内容。
     * @throws IOException
     */
    public static String readStream(InputStream is) throws IOException {
        // Every line is trimmed and joined with no separator: " a \n b " becomes "ab". Decoding
        // uses the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line.trim());
        }
        // Closing the reader closes the given stream too, so callers must not reuse it afterwards.
        reader.close();
        return sb.toString();
    }

    /**
     * 复制文件
     *
     * @param sourceFilePath
     * @param destFilePath
     * @return
     */
    public static boolean copyFile(String sourceFilePath, String destFilePath) {
        try {
            // No directory is created here; a missing destination directory makes opening the
            // output fail, which returns false.
            InputStream inStream = new FileInputStream(sourceFilePath);
            // An existing destination is truncated and overwritten. Any exception, including a
            // missing source, returns false.
            OutputStream fs = new FileOutputStream(destFilePath);
            byte[] buffer = new byte[1024];
            int byteread = 0;
            // read gives -1 at the end and never 0 for this buffer, so the loop stops only at end
            // of file; a 2500-byte file is copied as 1024, 1024 and 452 bytes.
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isBitmapEmpty(Bitmap bitmap) {
        // A bitmap with zero width or height counts as empty and is never written.
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }


    public static boolean exists(File file) {
        // A null file returns false instead of throwing.
        if (file != null) {
            return file.exists();
        }
        return false;
    }


    /**
     * 确保路径存在
     *
     * @param path
     * @return
     */
    private static boolean ensureDirectory(File path) {
        if (path != null) {
            // An existing path that is a regular file returns false rather than being replaced.
            return path.exists() ? path.isDirectory() : path.mkdirs();
        }
        return false;
    }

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

    /**
     * Same tree deletion as deleteFile(String), taking a File; null or missing files are ignored.
     */
    public static void deleteFile(File file) {
        deleteRecursive(file);
    }

    /**
     * Identical to deleteFile(String).
     */
    public static void deleteQuietly(String path) {
        deletePath(path);
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static void clearDirectory(String dirPath) {
        // listFiles returns null when the path is missing or is not a directory, so nothing is
        // deleted; a null dirPath makes the File constructor throw NullPointerException.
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
        // isDirectory is tested first because mkdirs returns false for a directory that already
        // exists; a regular file at the path returns false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean prepareDir(String dirPath) {
        // Same result as createDirectory.
        return createDirectory(dirPath);
    }
}
