/*
 * Draws a horizontal range selector over a strip of video frames. Two bitmap handles mark the
 * start and end, the area outside them is shaded, white bars join them, and an optional cursor
 * bitmap shows where playback is inside the selection. Handle positions are stored as fractions of
 * the padded width (normalizedMin/Max) and used for drawing. A second pair of fractions
 * (selectedMinFraction/MaxFraction) is mapped to milliseconds against absoluteMaxValue for the
 * getters and the listener. On ACTION_DOWN onTouchEvent picks a handle; after that, every touch x
 * goes through moveThumb and convertPixelToValue, which enforce a minimum span and snap to the
 * edges, and then through setNormalized*Value, which clamps and redraws. The time labels come from
 * values pushed in by setSelectedTimeRange and setDurations, not from the handles.
 */
package com.ks.videoedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.ks.base.utils.DensityUtils;
import com.ks.videoedit.R;
import com.syridor.common.ApplicationHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import media.util.TimeFormatUtils;

public class DakaCamClipVideoFrameView extends View {
    public static final int OPAQUE_ALPHA = 255;
    public static final int BITS_PER_BYTE = 8;
    /**
     * handlePointerUp uses the mask and shift to get the pointer index from the action word:
     * (action & 0xFF00) >> 8.
     */
    public static final int POINTER_INDEX_MASK = 0xFF00;
    /**
     * Vertical offset in pixels where the handles and the top bar start. It is computed once, when
     * the class loads, from the application context.
     */
    private static final int TOP_OFFSET_PX = DensityUtils.dp2px(ApplicationHolder.getApplication(), 6);
    private final long minSpanMs = 3000L;
    /**
     * Handle positions as fractions 0..1 of the padded width. The setters keep normalizedMin <=
     * normalizedMax.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * Selected range as fractions of the travel width (width minus both handles), turned into
     * milliseconds by fractionToTime. Only convertPixelToValue and onRestoreInstanceState write
     * them.
     */
    private double selectedMinFraction = 0d;
    private double selectedMaxFraction = 1d;
    private boolean dragging;
    private int activePointerId = 255;
    /**
     * convertPixelToValue sets this when the minimum-span clamp moved the handle, and it is passed
     * to the listener as limit.
     */
    private boolean limitReached;
    private final Paint textPaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * 52 dp, the same as the scaled handle height, so the bottom bar ends at the handles' lower
     * edge.
     */
    private final int bottomOffset = DensityUtils.dp2px(ApplicationHolder.getApplication(), 52);
    /**
     * Whole seconds shown in the left label. They are set by setSelectedTimeRange and do not
     * follow the handles.
     */
    private long minSeconds = 0;
    private long maxSeconds = 0;

    private long currentDuration;

    private long totalDuration;

    /**
     * When true, the listener is also called with action 2 on every move, not only on down and up.
     */
    private boolean notifyWhileDragging = false;
    private DakaCamClipVideoFrameView.Thumb pressedThumb;
    /**
     * Set in loadIcons from the 18 dp handle width, before any layout or touch.
     */
    private float thumbHalfWidth;
    private int thumbWidth;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private float lastTouchX;
    private Paint bitmapPaint;
    private Paint barPaint;
    private Bitmap frameBitmap;
    /**
     * Cursor position across the selection: 0 puts it at the left handle and 1 at the right
     * handle.
     */
    private float cursorFraction;
    private boolean showCursor;

    private final double absoluteMinValue = 0d;
    /**
     * Length of the whole range in milliseconds. Fractions map to 0..absoluteMaxValue, and values
     * of 3000 or less turn off dragging.
     */
    private double absoluteMaxValue = 30000d;
    private DakaCamClipVideoFrameView.OnRangeChangeListener listener;


    public DakaCamClipVideoFrameView(Context context) {
        this(context, null);
    }

    public DakaCamClipVideoFrameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DakaCamClipVideoFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // initPaints also loads and scales the handle bitmaps, so thumbWidth is known before the
        // first measure or touch.
        initPaints();
    }

    /**
     * Measures the distance from x to the handle's pixel plus one thumb width, and accepts it
     * within a quarter of the thumb width. For example, with thumbWidth 54 px the tolerance is
     * 13.5 px.
     */
    private boolean isNearThumb(float x, double value) {
        float deltaX = Math.abs(x - valueToPixel(value) - thumbWidth);
        return deltaX <= thumbHalfWidth * 0.5;
    }

    /**
     * Turns a touch x into a new handle fraction for handle 0 (left) or 1 (right). It enforces a
     * minimum span of 3000 ms in pixels and updates selectedMin/MaxFraction as a side effect. It
     * returns 0 before the view has a width.
     */
    private double convertPixelToValue(float pixel, int thumbIndex) {
        int width = getWidth();
        if (width <= 0) {
            return 0d; // 画布大小为0，无法进行有效转换
        }
        // Reset on each call so the listener sees only whether this move was clamped.
        limitReached = false;      //拖动是否到达了最大边界

        double handleLeftPx = valueToPixel(normalizedMin);
        double handleRightPx = valueToPixel(normalizedMax);

        double availableWidth = width  - 2d * thumbWidth;


        // Pixel length of 3000 ms on the travel width. For example, with absoluteMaxValue 30000
        // and availableWidth 900, this is 3000/30000*900 = 90 px.
        double minLengthPx = 3 * 1000d / (absoluteMaxValue - absoluteMinValue) * availableWidth;
        double minFrameLength;   ///最短选中帧
        // Locale.US makes the formatted text use '.', so Double.parseDouble can read it back in
        // any device locale.
        DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));

        // Ranges over 300 s keep the minimum span to four decimals. Shorter ones add 0.5 and
        // round, so 90 and 90.2 both become 91 px.
        if (absoluteMaxValue > 300 * 1000) {
            minFrameLength = Double.parseDouble(df.format(minLengthPx));
        } else {
            minFrameLength = Math.round(minLengthPx + 0.5);
        }

        double distance;
        double curX = pixel;
        float lastLeft = 0;
        float lastRight = 0;
        if (thumbIndex == 0) {//左边


            // A tap close to the current left handle leaves it where it is.
            if (isNearThumb(pixel, normalizedMin)) {//如果点击在左边上面
                return normalizedMin;
            }
            // Pixels between the right handle and the right edge. The value stays 0 if the handle
            // lies past the width.
            if (getWidth() - handleRightPx >= 0) {
                lastRight = (float) (getWidth() - handleRightPx);
            }

            // Furthest x the left handle may reach. For example, with width 1008, thumbWidth 54
            // and the right handle at the edge: 900 - (0 + 91) = 809.
            distance = getValueLength() - (lastRight + minFrameLength);

            if (curX > handleLeftPx) {
                curX = curX - handleLeftPx + handleLeftPx;
            } else if (curX <= handleLeftPx) {
                curX = handleLeftPx - (handleLeftPx - curX);
            }

            // Past that limit the handle stops at the limit and limitReached is flagged.
            if (curX > distance) {
                limitReached = true;
                curX = distance;
            }
            // Within two thirds of a handle width of the left edge (36 px at thumbWidth 54) the
            // handle snaps to 0.
            double minGap = thumbWidth * 2d / 3;
            if (curX < minGap) {
                curX = 0;
            }
            // Time fraction over the travel width. In the example, curX 809 gives 809/900 ≈ 0.899,
            // which at 30000 ms is 26966 ms, leaving a span of at least 3000 ms.
            selectedMinFraction = Math.min(1, Math.max(0, curX / availableWidth)); // 边值的取值范围0-1时间单位
            // With lastLeft at 0, the drawn handle fraction divides by the full width, while the
            // time fraction above divides by the travel width.
            return Math.min(1, Math.max(0, curX / (width - lastLeft)));
        } else { //右边

            // A tap within a quarter handle width plus 50 px of the right handle leaves it where
            // it is.
            if (isWithinThumb(pixel, normalizedMax, 0.5)) {
                return normalizedMax;
            }

            // Largest gap allowed between the right handle and the right edge: the travel width
            // minus the left handle's pixel minus the minimum span.
            distance = getValueLength() - (handleLeftPx + minFrameLength);

            if (curX > handleRightPx) {
                curX = curX - handleRightPx + handleRightPx;
            } else if (curX <= handleRightPx) {
                curX = handleRightPx - (handleRightPx - curX);
            }
            // Gap between the touch and the right edge. If it is too wide, the handle is pulled
            // right so that the gap equals the limit. Otherwise distance takes the actual gap.
            double gap = getWidth() - curX;  //最大值在UI位移的距离
            if (gap > distance) {
                limitReached = true;
                curX = getWidth() - distance;
            } else {
                distance = gap;
            }
            double maxGap = thumbWidth * 2d / 3;
            // Within two thirds of a handle width of the right edge, the handle snaps to the edge
            // and the gap becomes 0.
            if (distance < maxGap) {
                curX = getWidth();
                distance = 0;
            }
            // Time fraction is 1 minus the gap over the travel width. A gap of 0 gives 1, and a
            // gap of 90 px on a 900 px travel width gives 0.9.
            selectedMaxFraction = Math.min(1, Math.max(0, 1 - (distance - lastLeft) / availableWidth)); // 边值的取值范围0-1时间单位
            return Math.min(1, Math.max(0, (curX - lastLeft) / (width - lastLeft))); //移动的UI位移值
        }
    }

    /**
     * Hit test with a fixed 50 px slack plus a scaled half width. getTouchedThumb passes factor 2,
     * so with thumbWidth 54 a touch within 104 px on either side counts.
     */
    private boolean isWithinThumb(float x, double value, double to) {
        float deltaX = Math.abs(x - valueToPixel(value));
        return deltaX <= thumbHalfWidth * to + 50;
    }

    /**
     * Maps a fraction across the content width between the paddings. For example, with no padding
     * and width 1008, 0.5 gives 504 px.
     */
    private float valueToPixel(double normalizedValue) {

        return (float) (getPaddingLeft() + normalizedValue * (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    /**
     * Returns 0 for a zero-length range instead of dividing by zero. Otherwise 15000 ms of 30000
     * gives 0.5. The result is not clamped here; setNormalized*Value clamps it.
     */
    private double timeToFraction(long time) {
        double fraction = (absoluteMaxValue - absoluteMinValue);
        if (0d == fraction) {
            return 0d;
        }
        return (time - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
    }


    /**
     * Scales both handle bitmaps to 18×52 dp and derives thumbWidth from that. The right icon is
     * scaled with the matrix built from the left icon's source size.
     */
    private void loadIcons() {
        leftIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.daka_custom_icon_left_clip);
        rightIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.daka_custom_icon_right_clip);
        int oldWidth = leftIcon.getWidth();
        int oldHeight = leftIcon.getHeight();
        int newWidth = DensityUtils.dp2px(ApplicationHolder.getApplication(), 18);
        int newHeight = DensityUtils.dp2px(ApplicationHolder.getApplication(), 52);
        Matrix matrix = new Matrix();
        matrix.postScale(newWidth * 1f / oldWidth, newHeight * 1f / oldHeight);
        leftIcon = Bitmap.createBitmap(leftIcon, 0, 0, oldWidth, oldHeight, matrix, true);
        thumbWidth = newWidth;
        thumbHalfWidth = thumbWidth / 2f;
        rightIcon = Bitmap.createBitmap(rightIcon, 0, 0, oldWidth, oldHeight, matrix, true);
    }


    /**
     * Cursor bitmap, scaled to 1.5×65 dp.
     */
    private void loadFrameBitmap() {
        frameBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.daka_custom_icon_frame_clip);
        int oldHeight = frameBitmap.getHeight();
        int oldWidth = frameBitmap.getWidth();
        int newWidth = DensityUtils.dp2px(ApplicationHolder.getApplication(), 1.5f);
        int newHeight = DensityUtils.dp2px(ApplicationHolder.getApplication(), 65);
        Matrix matrix = new Matrix();
        matrix.postScale((newWidth * 1f) / oldWidth, (newHeight * 1f) / oldHeight);
        frameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    /**
     * Multi-touch events are ignored. If the active pointer is not in this event, findPointerIndex
     * returns -1 and getX throws, and the move is then dropped.
     */
    private void moveThumb(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return;
        }
        int index = event.findPointerIndex(activePointerId);
        float x = 0;
        try {
            x = event.getX(index);
        } catch (Exception e) {
            return;
        }

        // The pressed handle decides the branch; with no handle pressed nothing moves.
        if (DakaCamClipVideoFrameView.Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(convertPixelToValue(x, 0));
        } else if (DakaCamClipVideoFrameView.Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(convertPixelToValue(x, 1));
        }
    }

    /**
     * If the lifted pointer was the active one, tracking moves to the other of the first two
     * pointers. For example, if index 0 lifts, the pointer at index 1 takes over.
     */
    private void handlePointerUp(MotionEvent event) {
        int pressedIndex = (event.getAction() & DakaCamClipVideoFrameView.POINTER_INDEX_MASK) >> DakaCamClipVideoFrameView.BITS_PER_BYTE;
        if (event.getPointerId(pressedIndex) == activePointerId) {
            int newPointerIndex;
            if (pressedIndex == 0) {
                newPointerIndex = 1;
            } else {
                newPointerIndex = 0;
            }
            lastTouchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private void initPaints() {
        loadIcons();
        loadFrameBitmap();
        int colorShadowString = Color.parseColor("#BF000000");
        shadePaint.setAntiAlias(true);
        shadePaint.setColor(colorShadowString);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.WHITE);

        textPaint.setStrokeWidth(3);
        // This ARGB is overwritten by the setColor call a few lines below.
        textPaint.setARGB(255, 51, 51, 51);
        textPaint.setTextSize(DensityUtils.dp2px(getContext(), 11));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#FFA8A8A8"));
        textPaint.setTextAlign(Paint.Align.LEFT);
    }


    /**
     * Both labels are drawn with their baseline 10 px above the bottom of the view.
     */
    private void drawTimeLabels(Canvas canvas) {
        // 绘制选中范围的最小和最大时间
        String timeText = TimeFormatUtils.formatDuration(minSeconds) + " / " + TimeFormatUtils.formatDuration(maxSeconds);
        canvas.drawText(timeText, getLeft() + getPaddingLeft(), getHeight() - 10, textPaint);

        // 当前播放时间和总时长的绘制

        if (totalDuration <= 0) {
            return;
        }
        String currentTimeText = TimeFormatUtils.formatDuration(currentDuration) + " / " + TimeFormatUtils.formatDuration(totalDuration);
        float textWidth = textPaint.measureText(timeText);
        // 绘制当前播放时间和总时长在右侧
        canvas.drawText(currentTimeText, getWidth() - getPaddingRight() - textWidth, getHeight() - 10, textPaint);
    }

    /**
     * Truncates toward zero. For example, 0.8989 of 30000 gives 26966 ms.
     */
    private long fractionToTime(double fraction) {
        return (long) (absoluteMinValue + fraction * (absoluteMaxValue - absoluteMinValue));
    }

    /**
     * Pixels the handles can travel: the width minus two handle widths.
     */
    private int getValueLength() {
        return getWidth() - thumbWidth * 2;
    }

    /**
     * Stops a scrolling parent from taking over the touch stream once a handle is being dragged.
     */
    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }


    /**
     * The left handle is drawn starting at its x and the right handle ending at its x, so both
     * bitmaps sit inside the selection.
     */
    private void drawThumb(float fractionX, Canvas canvas, boolean isLeftThumb) {
        canvas.drawBitmap(isLeftThumb ? leftIcon : rightIcon, fractionX - (isLeftThumb ? 0 : thumbWidth), TOP_OFFSET_PX, bitmapPaint);
    }

    /**
     * When both hit zones cover the touch, a touch in the right half of the view returns MIN and
     * one in the left half returns MAX. A touch outside both zones returns null.
     */
    private DakaCamClipVideoFrameView.Thumb getTouchedThumb(float x) {
        boolean isMin = isWithinThumb(x, normalizedMin, 2);
        boolean isMax = isWithinThumb(x, normalizedMax, 2);
        if (isMin && isMax) {
            return x / getWidth() > 0.5f ? DakaCamClipVideoFrameView.Thumb.MIN : DakaCamClipVideoFrameView.Thumb.MAX;
        }
        if (isMin) {
            return DakaCamClipVideoFrameView.Thumb.MIN;
        } else if (isMax) {
            return DakaCamClipVideoFrameView.Thumb.MAX;
        }
        return null;
    }

    void startDragging() {
        dragging = true;
    }

    void stopDragging() {
        dragging = false;
    }

    /**
     * Does not redraw; the right label changes on the next onDraw.
     */
    public void setDurations(long currentDuration, long totalDuration) {
        this.currentDuration = currentDuration;
        this.totalDuration = totalDuration;
    }

    public void setSelectedTimeRange(long minTime, long maxTime) {
        // 将毫秒转换为秒
        this.minSeconds = minTime / 1000;
        // Integer division drops the remainder, so 2999 ms shows as 2 s. This method does not
        // redraw.
        this.maxSeconds = maxTime / 1000;
    }

    /**
     * Fraction of the selected span, from 0 at the left handle to 1 at the right. The view redraws
     * at once.
     */
    public void setCursorFraction(float fraction) {
        cursorFraction = fraction;
        invalidate();
    }

    public void setCursorVisible(boolean visible) {
        this.showCursor = visible;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float rightPadding = getWidth() - getPaddingRight();
        float minLinePosition = valueToPixel(normalizedMin);
        float maxLinePosition = valueToPixel(normalizedMax);


        // Shades the full height from the left edge to the min handle, and from the max handle to
        // the right padding edge.
        Rect leftRect = new Rect(0, getHeight(), (int) minLinePosition, 0);
        Rect rightRect = new Rect((int) maxLinePosition, getHeight(), (int) rightPadding, 0);
        canvas.drawRect(leftRect, shadePaint);
        canvas.drawRect(rightRect, shadePaint);


        // Top bar, 2 dp high, running between the handles and inset by half a thumb width at each
        // end.
        canvas.drawRect(minLinePosition + thumbHalfWidth,
                TOP_OFFSET_PX + 0,
                maxLinePosition - thumbHalfWidth,
                TOP_OFFSET_PX + 0 + DensityUtils.dp2px(getContext(), 2),
                barPaint);
        // Bottom bar, 2 dp high, ending at TOP_OFFSET_PX + 52 dp, the handles' lower edge.
        canvas.drawRect(minLinePosition + thumbHalfWidth,
                bottomOffset + TOP_OFFSET_PX - DensityUtils.dp2px(getContext(), 2),
                maxLinePosition - thumbHalfWidth,
                TOP_OFFSET_PX + bottomOffset,
                barPaint);


        drawThumb(valueToPixel(normalizedMin), canvas, true);
        drawThumb(valueToPixel(normalizedMax), canvas, false);

        drawTimeLabels(canvas);


        if (showCursor) {
            // Placed in proportion between the handle pixels and capped at the right handle. For
            // example, min 0, max 1008 and fraction 0.5 give 504. It is drawn from y 0.
            float cursorPosition = minLinePosition + (cursorFraction * (maxLinePosition - minLinePosition));
            cursorPosition = cursorPosition > maxLinePosition ? maxLinePosition : cursorPosition;
            canvas.drawBitmap(frameBitmap, cursorPosition, 0, shadePaint);
        }
    }

    /**
     * Falls back to 300×120 px only for UNSPECIFIED. EXACTLY and AT_MOST both take the size from
     * the spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = 300;
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = 120;
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle written by onSaveInstanceState. The selected fractions are restored
        // too, so the getters match the restored handles.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("SUPER");
        super.onRestoreInstanceState(superState);
        this.normalizedMin = bundle.getDouble("MIN");
        this.normalizedMax = bundle.getDouble("MAX");
        this.selectedMinFraction = bundle.getDouble("MIN_TIME");
        this.selectedMaxFraction = bundle.getDouble("MAX_TIME");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", superState);
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        bundle.putDouble("MIN_TIME", selectedMinFraction);
        bundle.putDouble("MAX_TIME", selectedMaxFraction);
        return bundle;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Events with more than one pointer go straight to View's default handling.
        if (event.getPointerCount() > 1) {
            return super.onTouchEvent(event);
        }
        // 如果控件禁用，则不处理任何触摸事件
        if (!isEnabled()) {
            return false;
        }
        // A range of 3000 ms or less is no longer than the minimum span, so touches are not
        // handled here.
        if (absoluteMaxValue <= 3000d) {
            return super.onTouchEvent(event);
        }

        // Masked with 255 to get the MotionEvent action code: 0 DOWN, 1 UP, 2 MOVE, 3 CANCEL, 4
        // OUTSIDE, 5 POINTER_DOWN, 6 POINTER_UP.
        int action = event.getAction() & 255;
        switch (action) {
            case 0:
                int downIndex = event.getPointerCount() - 1;
                this.lastTouchX = event.getX(downIndex);
                this.activePointerId = event.getPointerId(downIndex);
                this.pressedThumb = this.getTouchedThumb(this.lastTouchX);
                // A touch outside both handle zones is passed on and does not start a drag.
                if (this.pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                this.setPressed(true);
                this.startDragging();
                this.moveThumb(event);
                this.disallowParentIntercept();
                if (this.listener != null) {
                    // The listener gets action 0 on down, 1 on up and 2 on move, plus the handle
                    // involved.
                    this.listener.onRangeSeekChanged(this, this.getSelectedMinValue(), this.getSelectedMaxValue(), 0, this.limitReached, this.pressedThumb);
                }
                break;
            case 1:
                // On up the final position is applied. Without an active drag, a drag is started
                // and stopped around a single move.
                if (this.dragging) {
                    this.moveThumb(event);
                    this.stopDragging();
                    this.setPressed(false);
                } else {
                    this.startDragging();
                    this.moveThumb(event);
                    this.stopDragging();
                }

                this.invalidate();
                if (this.listener != null) {
                    this.listener.onRangeSeekChanged(this, this.getSelectedMinValue(), this.getSelectedMaxValue(), 1, this.limitReached, this.pressedThumb);
                }

                // Cleared only after the listener call, so the listener still sees which handle
                // was released.
                this.pressedThumb = null;
                break;
            case 2:
                // A move that did not start on a handle is consumed with no effect.
                if (this.pressedThumb == null) {
                    return true;
                }
                if (this.dragging) {
                    this.moveThumb(event);
                } else {
                    int pointerIndex = event.findPointerIndex(this.activePointerId);
                    float x = event.getX(pointerIndex);
                    // Any non-zero horizontal movement since down starts a drag.
                    if (Math.abs(x - this.lastTouchX) > 0.0F) {
                        this.setPressed(true);
                        this.invalidate();
                        this.startDragging();
                        this.moveThumb(event);
                        this.disallowParentIntercept();
                    }
                }

                if (this.notifyWhileDragging && this.listener != null) {
                    this.listener.onRangeSeekChanged(this, this.getSelectedMinValue(), this.getSelectedMaxValue(), 2, this.limitReached, this.pressedThumb);
                }
                break;
            case 3:
                // On cancel the handles stay where the last move left them, and the listener is
                // not called.
                if (this.dragging) {
                    this.stopDragging();
                    this.setPressed(false);
                }

                this.invalidate();
                break;
            case 4:
            default:
                break;
            case 5:
                int index = event.getPointerCount() - 1;
                this.lastTouchX = event.getX(index);
                this.activePointerId = event.getPointerId(index);
                this.invalidate();
                break;
            case 6:
                handlePointerUp(event);
                this.invalidate();
        }

        return true;
    }

    /**
     * Reads the selected time fractions, not the drawn handle positions.
     */
    public long getSelectedMaxValue() {
        return fractionToTime(selectedMaxFraction);
    }

    public long getSelectedMinValue() {
        return fractionToTime(selectedMinFraction);
    }

    /**
     * Changes the total range in milliseconds. The handle fractions and selected fractions are
     * left as they are.
     */
    public void setAbsoluteMaxValuePrim(double absoluteMaxValuePrim) {
        this.absoluteMaxValue = absoluteMaxValuePrim;
    }

    public void setNormalizedMaxValue(double value) {
        // Clamped to [normalizedMin, 1]. For example, with normalizedMin 0.4 a value of 0.3 gives
        // 0.4.
        this.normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, this.normalizedMin)));
        invalidate();
    }

    public void setNormalizedMinValue(double value) {
        // Clamped to [0, normalizedMax].
        this.normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, this.normalizedMax)));
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(DakaCamClipVideoFrameView.OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves only the drawn handle. selectedMaxFraction, and so getSelectedMaxValue, changes only
     * through a drag or a state restore.
     */
    public void setSelectedMaxValue(long time) {
        if (0d == (absoluteMaxValue - absoluteMinValue)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(timeToFraction(time));
        }
    }

    /**
     * Moves only the drawn handle. A zero-length range puts it at 0.
     */
    public void setSelectedMinValue(long time) {
        if (0d == (absoluteMaxValue - absoluteMinValue)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(timeToFraction(time));
        }
    }

    /**
     * Callback for handle moves. action is 0, 1 or 2 for down, up or move, and limit says whether
     * the minimum span clamped the move.
     */
    public interface OnRangeChangeListener {

        void onRangeSeekChanged(DakaCamClipVideoFrameView bar, long minValue, long maxValue, int action, boolean limit, DakaCamClipVideoFrameView.Thumb pressedThumb);

    }

    public enum Thumb {
        MIN, MAX
    }
}
