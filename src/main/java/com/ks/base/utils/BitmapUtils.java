/*
 * Static helpers for camera pictures: saving a bitmap as a JPEG file or into the system gallery,
 * turning an NV21 preview frame into an upright mirrored bitmap, blurring a downscaled copy
 * through RenderScript, and scaling a photo to cover the preview before stamping a logo on it. The
 * methods share no state besides the blur constants.
 */
package com.ks.base.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;

import com.ks.base.R;
import com.syridor.common.ApplicationHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * Returns the absolute path on success and null for a null bitmap, an empty path or a write
     * error. Any existing file at the path is deleted first and replaced by a quality-100 JPEG.
     */
    public static String saveBitmap(String filePath, Bitmap bm) {
        if (bm == null) {
            return null;
        }
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file.setLastModified(System.currentTimeMillis());
        return null;
    }

    /**
     * On Android 10 and above the picture goes through a MediaStore insert with no column values,
     * then the bitmap is written to the stream opened for the new row; false means no row or no
     * stream could be obtained.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            ContentValues values = new ContentValues();
            Uri insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (null == insertUri) {
                return false;
            }
            try {
                OutputStream imageOut = context.getContentResolver().openOutputStream(insertUri);
                if (null == imageOut) {
                    return false;
                }
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, imageOut); // 往图库中写入原图
                try {
                    imageOut.close();
                } catch (Exception e) {
                    // The picture is already written; a failing close does not undo the save.
                    e.printStackTrace();
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }else {
            // Older releases use the legacy insertImage helper with a fixed title and a
            // description built from the app name; this branch returns true without reading the
            // URI the helper returns.
            String bz = ApplicationHolder.getApplication().getString(R.string.main_name) + "特效图片";
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "DaKaCamera", bz);
            return true;
        }
    }

    /**
     * Matrix steps apply in order: rotate by the given degrees, then flip horizontally with a -1
     * x-scale; filtering smooths the resampled pixels.
     */
    private static Bitmap rotateAndMirror(int degree, Bitmap bitmap) {
        // 创建操作图片用的matrix对象
        Matrix m = new Matrix();
        // 旋转图片
        m.postRotate(degree);
        //镜像翻转
        m.postScale(-1.0F, 1.0F);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return bmp;
    }

    /**
     * Works through a JPEG round trip: the NV21 frame is compressed at full quality into memory,
     * decoded back, then rotated -90 degrees and mirrored, so a 640x480 frame comes out 480x640.
     * Returns null when the JPEG step fails.
     */
    public static Bitmap yuvToBitmap(byte[] yuv, int w, int h) {
        YuvImage yuvimage = new YuvImage(yuv, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(yuv.length);
        if(!yuvimage.compressToJpeg(new Rect(0, 0, w, h), 100, baos)){
            return null;
        }
        byte[] rawImage = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
        bitmap = rotateAndMirror(-90, bitmap);
        return bitmap;
    }

    /**
     * The blur runs on a 20% copy with radius 25, the largest ScriptIntrinsicBlur accepts.
     */
    private static final float BLUR_SCALE = 0.2f;
    private static final float BLUR_RADIUS = 25f;

    /**
     * The result keeps the reduced size: a 1000x500 input yields a 200x100 blur. Sides are
     * rounded, so a side of 2 pixels becomes 0, which createScaledBitmap rejects.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Scale the input
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(
                bitmap.getWidth() * BLUR_SCALE), Math.round(bitmap.getHeight() * BLUR_SCALE), false);
        // Create another bitmap that will hold the results of the filter.
        Bitmap blurredBitmap = Bitmap.createBitmap(smallBitmap);
        RenderScript rs = RenderScript.create(context);
        // Create the Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, smallBitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, blurredBitmap);
        // Set the amount radius to blur
        blurScript.setRadius(BLUR_RADIUS);
        // Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        // Copy the final bitmap created by the output Allocation to the outBitmap
        allOut.copyTo(blurredBitmap);
        // Allocations and the script are released before the RenderScript context that created
        // them.
        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        rs.destroy();
        return blurredBitmap;
    }

    /**
     * Scales the photo by the larger of screenWidth/width and previewHeight/height so it covers
     * both: a 480x640 photo with a 1080 screen and 1920 preview gives 2.25 and 3.0, so it becomes
     * 1440x1920. The doubled logo is drawn 40 pixels in from the top-left on a fresh ARGB_8888
     * bitmap of that size. logoBitmap is recycled, so callers must not reuse it, except when
     * bitmap is null, which returns before touching the logo.
     */
    public static Bitmap composeBitmap(Bitmap bitmap, int previewHeight, Bitmap logoBitmap) {
        if (bitmap == null) {
            return null;
        }
        int nw = bitmap.getWidth();
        int nh = bitmap.getHeight();
        float wps = ScreenUtils.getScreenWidth() / (nw*1f);
        float hps = previewHeight / (nh*1f);
        Matrix mc = new Matrix();
        if (wps > hps) {
            mc.preScale(wps, wps);
        } else {
            mc.preScale(hps, hps);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, nw, nh, mc, false);

        //将logo放大两倍
        int lw = 2 * logoBitmap.getWidth();
        int lh = 2 * logoBitmap.getHeight();
        Matrix ml = new Matrix();
        ml.preScale(2, 2);
        // lw/2 and lh/2 equal the logo's own size, so the whole logo is taken and the matrix does
        // the doubling.
        Bitmap scaledLogo = Bitmap.createBitmap(logoBitmap, 0, 0, lw/2, lh/2, ml, false);
        logoBitmap.recycle();

        nw = bitmap.getWidth();
        nh = bitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(scaledLogo, 40, 40, null);
        canvas.save();
        canvas.restore();
        return resultBitmap;
    }

    /**
     * 获取指定文件大小
     */
    public static long getFileSize(File file) {
        // Size comes from available() on a freshly opened stream; a missing file or any exception
        // gives 0.
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            } else {
                Log.e("获取文件大小", "文件不存在!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;

    }
}
