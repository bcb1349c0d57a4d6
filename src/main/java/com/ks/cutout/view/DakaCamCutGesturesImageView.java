/*
 * Moves, scales and rotates its drawable by touch through its own image matrix. One finger drags
 * the image. Two fingers pinch and twist it around the image's current centre. A third finger, or
 * lifting one finger, stops the gesture until a fresh first touch. setImageSources chains three
 * loads: a source image is fitted into its view and sizes a container, then the composite image is
 * fitted and centred in this view, and then the second source image is loaded. The matrix and
 * imageBounds are shared between the gesture handling and this fitting step.
 */
package com.ks.cutout.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ImageLoadCallback;

/**
 * @description 支持手势操作的ImageView，增加移动、旋转、放大、缩小等效果
 */
public class DakaCamCutGesturesImageView extends AppCompatImageView {
    //是否支持拖拽
    private boolean canDrag = true;
    /**
     * Set by setImageSources and read only after the composite image has been fitted.
     */
    private AppCompatImageView secondaryView;
    private String secondaryUrl;

    public DakaCamCutGesturesImageView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Size of the source image scaled to fit inside the container; also written into the
     * container's layout params.
     */
    private float fittedWidth = 0f;
    private float fittedHeight = 0f;
    /**
     * Captured from the target view's size on the first fit that finds it non-zero; later fits
     * reuse it even if the view has since been resized.
     */
    private float containerWidth = 0f;
    private float containerHeight = 0f;
    /**
     * Last finger position in screen coordinates for one-finger drags.
     */
    private float lastRawX = -1;
    private float lastRawY = -1;


    // variables that handles the scaling, translation and rotation values
    private final PointF lastVector = new PointF();
    /**
     * Finger distance at the previous two-finger event; each move scales by its ratio to this
     * value.
     */
    private float lastSpacing;
    private final Matrix matrix = new Matrix();
    private final PointF midPoint = new PointF();
    /**
     * Drawable bounds mapped through the matrix, i.e. where the image currently sits in view
     * coordinates; used as the pivot for scaling and rotation.
     */
    private final RectF imageBounds = new RectF();

    // OffsetX and OffsetY properties
    private float offsetX = 0f;
    /**
     * Margins that centre the fitted container on the axis that has spare room.
     */
    private float offsetY = 0f;

    /**
     * Shared Glide options: center-crop, no animation, and disk caching of both the source data
     * and the transformed image.
     */
    private final RequestOptions requestOptions = new RequestOptions()
            .centerCrop()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    public DakaCamCutGesturesImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DakaCamCutGesturesImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The MATRIX scale type makes the view draw through setImageMatrix, which every gesture
        // and fit here relies on.
        setScaleType(ScaleType.MATRIX);
        matrix.reset();
    }

    /**
     * 更新图片可显示区域
     */
    private void updateImageBounds() {
        // Must run after each matrix change so the pivots use the image's current position;
        // without a drawable the previous bounds remain.
        if (getDrawable() != null) {
            imageBounds.set(getDrawable().getBounds());
            matrix.mapRect(imageBounds);
        }
    }

    /**
     * 获取两个点之间的角度
     */
    private float angleBetween(PointF p1, PointF p2) {
        // Signed angle in degrees from p1 to p2, e.g. (1,0) to (0,1) gives 90. It is not
        // normalised, so a result like -358 rotates the same as +2.
        float currentAngle = (float) Math.atan2(p1.y, p1.x);
        float pointerAngle = (float) Math.atan2(p2.y, p2.x);
        return (float) Math.toDegrees(pointerAngle - currentAngle);
    }

    /**
     * 获取第一和第二触摸点之间的距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointer indexes 0 and 1, so callers need at least two pointers down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算第一和第二触摸点的中点
     */
    private PointF midPoint(MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        return new PointF(x, y);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action separates POINTER_DOWN and POINTER_UP from the pointer-index bits.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A fresh first finger re-enables dragging after a multi-finger gesture disabled
                // it.
                canDrag = true;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the two-finger baseline that later moves are compared against. A third
                // finger disables moves until the next ACTION_DOWN.
                if (event.getPointerCount() == 2) {
                    //记录两指的中点、间距和向量
                    PointF middlePoint = midPoint(event);
                    midPoint.set(middlePoint.x, middlePoint.y);
                    lastSpacing = spacing(event);
                    lastVector.set(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                } else {
                    canDrag = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDrag) {
                    if (event.getPointerCount() == 1) {
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        // Step since the last event in screen pixels, e.g. raw (100,200) to
                        // (112,195) moves by (12,-5). The view's own translation is added to each
                        // step.
                        float leftMargin = rawX - lastRawX;
                        float topMargin = rawY - lastRawY;
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        float moveX = leftMargin + getTranslationX();
                        float moveY = topMargin + getTranslationY();
                        matrix.postTranslate(moveX, moveY);
                        setImageMatrix(matrix);
                        updateImageBounds();
                    } else if (event.getPointerCount() == 2) {
                        float newDistance = spacing(event);
                        // Incremental ratio, e.g. spacing going from 200 px to 220 px scales by
                        // 1.1; successive ratios multiply into the matrix.
                        float scaleFactor = newDistance / lastSpacing;
                        // Scaling and rotation pivot on the image's current centre, not on the
                        // point between the fingers.
                        matrix.postScale(scaleFactor, scaleFactor, imageBounds.centerX(), imageBounds.centerY());
                        lastSpacing = newDistance;

                        PointF currentVector = new PointF(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                        float angle = angleBetween(lastVector, currentVector);
                        matrix.postRotate(angle, imageBounds.centerX(), imageBounds.centerY());
                        lastVector.set(currentVector.x, currentVector.y);

                        setImageMatrix(matrix);
                        updateImageBounds();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger ends dragging, so the remaining finger cannot drag until
                // all fingers lift and touch again.
                canDrag = false;
                break;
        }
        //在onTouchEvent中一定要返回true，否则无法监控全部触摸事件
        return true;
    }

    /**
     * The primary image sizes the container unless its URL is empty, in which case the secondary
     * is used; a view with an empty URL is hidden. If both URLs are empty, the secondary path
     * still runs with an empty URL.
     */
    public void setImageSources(FrameLayout container, String compositeUrl,
                                AppCompatImageView primary, String primaryUrl,
                                AppCompatImageView secondary, String secondaryUrl) {
        this.secondaryView = secondary;
        this.secondaryUrl = secondaryUrl;
        String tempPrimaryUrl = primaryUrl;
        String tempSecondaryUrl = secondaryUrl;

        if (TextUtils.isEmpty(tempPrimaryUrl)) { //第一张图无效
            primary.setVisibility(GONE);
            loadFittedImage(container, compositeUrl, secondary, tempSecondaryUrl);
        } else if (TextUtils.isEmpty(tempSecondaryUrl)) { //第二张图无效
            secondary.setVisibility(GONE);
            loadFittedImage(container, compositeUrl, primary, tempPrimaryUrl);
        } else { //两张图有效
            loadFittedImage(container, compositeUrl, primary, tempPrimaryUrl);
        }
    }

    /**
     * 加载并适配图片大小
     */
    private void loadFittedImage(FrameLayout container, String compositeUrl,
                                 AppCompatImageView targetView, String primaryUrl) {
        // Loads into a custom target rather than into the view, so the container can be fitted
        // before the bitmap is shown.
        GlideImageLoader.loadBitmapIntoTarget(getContext(), primaryUrl, requestOptions, new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Posting defers the fit to the target view's message queue, giving layout a
                // chance to size the view before its width and height are read.
                targetView.post(() -> fitImage(targetView, resource, container, compositeUrl));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            /**
             * 适配图片到容器大小
             */
            private void fitImage(AppCompatImageView view, Bitmap resource, FrameLayout container, String compositeUrl) {
                // A zero container size, for a view not yet laid out, is read again on the next
                // fit.
                if (containerWidth == 0) {
                    containerWidth = view.getWidth();
                }
                if (containerHeight == 0) {
                    containerHeight = view.getHeight();
                }

                // 计算图片适配后的宽度、高度和位移
                float imageWidth = resource.getWidth();
                float imageHeight = resource.getHeight();

                float widthRatio = containerWidth / imageWidth;
                float heightRatio = containerHeight / imageHeight;

                // Fits inside the container by taking the smaller ratio. Example: a 1080x1440
                // container and a 2000x1000 image give ratios 0.54 and 1.44, so the fitted size is
                // 1080x540 with offsetY (1440-540)/2 = 450.
                if (widthRatio < heightRatio) {
                    fittedWidth = containerWidth;
                    fittedHeight = imageHeight * widthRatio;
                    offsetX = 0f;
                    offsetY = (containerHeight - fittedHeight) / 2;
                } else {
                    fittedWidth = imageWidth * heightRatio;
                    fittedHeight = containerHeight;
                    offsetX = (containerWidth - fittedWidth) / 2;
                    offsetY = 0f;
                }

                // 设置FrameLayout容器宽高
                FrameLayout.LayoutParams finalParams = (FrameLayout.LayoutParams) container.getLayoutParams();
                finalParams.width = (int) fittedWidth;
                finalParams.height = (int) fittedHeight;
                finalParams.leftMargin = (int) offsetX;
                finalParams.topMargin = (int) offsetY;
                container.setLayoutParams(finalParams);

                // 设置图片到实际的ImageView
                view.setImageBitmap(resource);

                // 加载合成图片
                loadImage(compositeUrl);
            }
        });
    }

    /**
     * 加载合成图片并适配到本View
     */
    private void loadImage(String compositeUrl) {
        // Sets the drawable handed to onLoadStarted on this view, then posts the fit so this view
        // has been measured.
        GlideImageLoader.loadDrawableAsync(getContext(), compositeUrl, new ImageLoadCallback() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                setImageDrawable(placeholder);

                DakaCamCutGesturesImageView.this.post(() -> fitToView());
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            /**
             * 加载完成后适配图片大小
             */
            private void fitToView() {
                // Scales the image so its current bounds fit inside this view, then moves its
                // centre to the view's pivot, which is the view centre unless a pivot was set.
                // Example: 500x1000 bounds in a 1000x1000 view give scale min(2,1) = 1.
                updateImageBounds();

                float widthScale = getWidth() / imageBounds.width();
                float heightScale = getHeight() / imageBounds.height();
                float scale = Math.min(widthScale, heightScale);

                // 调整图片位置和大小
                matrix.postScale(scale, scale, imageBounds.centerX(), imageBounds.centerY());
                matrix.postTranslate(getPivotX() - imageBounds.centerX(), getPivotY() - imageBounds.centerY());
                setImageMatrix(matrix);

                // The secondary image loads only after the composite has been fitted, which
                // completes the chain of loads.
                secondaryView.post(() -> {
                    loadSecondaryImage();
                });
            }

            /**
             * 加载次要图片到ImageView
             */
            private void loadSecondaryImage() {
                GlideImageLoader.loadImageWithOptions(getContext(), secondaryUrl,
                        secondaryView, requestOptions);
            }
        });
    }
}
