package com.cyranor.camera.render;

/**
 * @brief 纹理画面的缩放类型
 */
public enum ScaleType {
    /**
     * center inside
     * 在原图像宽高比一定的情况下，对图进行缩放，缩放的大小为view的宽高或者小于view的宽高。
     * 居中显示，50%宽或者高没有被填充，其他情况正好填充和view一样大小。
     */
    CENTER_INSIDE,
    /**
     * center crop
     * 先对图像进行缩放，然后进行裁剪，保持view的大小，居中显示，
     * 图像等比例，至少有一边（宽度或者高度）是和view一样大的。
     */
    CENTER_CROP,
    /**
     * fit XY
     * 剧中显示，将图像的宽、高分别填充到view的大小。
     */
    FIT_XY
}
