/*
 * Bitmap helpers for sharing: one shrinks an image by re-encoding it as JPEG at falling quality,
 * the other decodes a file path, and both return null instead of throwing.
 */
package com.dorbeno.share.sharelib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    /**
     * 压缩Bitmap品质
     *
     * @param bitmap bitmap
     * @return compressed bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        try {
            //设置分享的缩略图
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            //quality控制质量,100质量最好,0表示最差的品质压缩
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            int options = 100;
            //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            while ((output.toByteArray().length / 1024) > 100 && options > 10) {
                //重置output即清空output
                output.reset();
                options = options * 1 / 2;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);
            }
            //生成缩略图
            return BitmapFactory.decodeStream(new ByteArrayInputStream(output.toByteArray()), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 文件解码
     *
     * @param path 需要解码的文件路径
     * @return Bitmap对象
     */
    public static Bitmap decodeBitmapFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
