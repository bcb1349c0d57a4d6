/*
 * Callback that is given the path of a captured media file and its kind: MEDIA_TYPE_PHOTO (0) or
 * MEDIA_TYPE_VIDEO (1).
 */
package com.cyranor.camera.listener;

import androidx.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @brief 拍照回调接口
 */
public interface OnPreviewCaptureListener {
    int MEDIA_TYPE_PHOTO = 0;
    int MEDIA_TYPE_VIDEO = 1;

    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @interface MediaType {
    }

    void onMediaCaptured(String path, @MediaType int type);
}
