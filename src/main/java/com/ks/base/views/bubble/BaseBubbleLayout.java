/*
 * Paints one white path, a rounded rectangle joined with a triangle, before its children, so body
 * and arrow fill as one shape. The arrow sits on top only for TOP_RIGHT and on the bottom
 * otherwise. Its x is the centre for BOTTOM_CENTER and the width minus arrowOffset for the other
 * directions.
 */
package com.ks.base.views.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A rounded speech bubble behind its children, with a triangular arrow on the side that
 * BubbleDirection names; arrowOffset is the arrow centre's distance from the right edge for the
 * RIGHT directions. Room for the arrow is kept as padding.
 */
public class BaseBubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();
    private final float arrowSize;
    private final float radius;
    private BubbleDirection direction = BubbleDirection.BOTTOM_CENTER;
    private int arrowOffset;

    public BaseBubbleLayout(Context context) {
        this(context, null);
    }

    public BaseBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Arrow and corner are 8 dp and the offset is 24 dp; density 3 gives 24, 24 and 72 px.
        arrowSize = 8 * density;
        radius = 8 * density;
        arrowOffset = (int) (24 * density);
        paint.setColor(Color.WHITE);
        // A FrameLayout skips onDraw by default; clearing this flag lets the bubble path draw.
        setWillNotDraw(false);
        applyPadding();
    }

    public void setArrowDirection(BubbleDirection direction) {
        this.direction = direction;
        // setPadding requests a layout, so the children move away from the arrow's new side.
        applyPadding();
        invalidate();
    }

    public BubbleDirection getArrowDirection() {
        return direction;
    }

    public void setArrowOffset(int offset) {
        this.arrowOffset = offset;
        // Only a redraw is needed, because the offset moves the arrow sideways and leaves the
        // padding alone.
        invalidate();
    }

    private void applyPadding() {
        int arrow = (int) arrowSize;
        int base = (int) radius;
        boolean top = direction == BubbleDirection.TOP_RIGHT;
        // Sizes are truncated to whole pixels; at density 3 a bottom arrow gives padding 24, 24,
        // 24, 48.
        setPadding(base, base + (top ? arrow : 0), base, base + (top ? 0 : arrow));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean top = direction == BubbleDirection.TOP_RIGHT;
        float w = getWidth();
        float h = getHeight();
        body.set(0, top ? arrowSize : 0, w, top ? h : h - arrowSize);
        float x = direction == BubbleDirection.BOTTOM_CENTER ? w / 2f : w - arrowOffset;
        path.reset();
        path.addRoundRect(body, radius, radius, Path.Direction.CW);
        if (top) {
            // The triangle's base lies on the body edge and its tip on the view edge, e.g. width
            // 300 and offset 72 put the tip at x 228.
            path.moveTo(x - arrowSize, arrowSize);
            path.lineTo(x, 0);
            path.lineTo(x + arrowSize, arrowSize);
        } else {
            path.moveTo(x - arrowSize, h - arrowSize);
            path.lineTo(x, h);
            path.lineTo(x + arrowSize, h - arrowSize);
        }
        path.close();
        canvas.drawPath(path, paint);
        // Children are drawn later by dispatchDraw, so the bubble always stays beneath them.
        super.onDraw(canvas);
    }
}
