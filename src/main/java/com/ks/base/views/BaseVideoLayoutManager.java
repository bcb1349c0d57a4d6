/*
 * A LinearLayoutManager that pages through its items with a CenterSnapHelper and reports page
 * events to an optional PageListener. The scroll overrides store the last delta. When a child
 * detaches, that delta's sign tells the listener whether the user moved forward. When scrolling
 * goes idle, the snapped view's position is reported as selected. Child attach and detach events
 * reach the listener only after onAttachedToWindow has registered the listener on the
 * RecyclerView.
 */
package com.ks.base.views;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BaseVideoLayoutManager extends LinearLayoutManager {

    /**
     * May stay null; every callback checks it before use.
     */
    PageListener pageListener;
    CenterSnapHelper snapHelper;
    private RecyclerView recyclerView;
    /**
     * Last dx or dy passed to a scroll call; it starts at 0, which counts as forward.
     */
    private int scrollDelta;
    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View child) {
            if (pageListener != null) {
                pageListener.onPageAttached(getPosition(child), child);
            }

        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View child) {
            if (pageListener != null) {
                // E.g. swiping to the next page gives dy = 40, so the released page is reported
                // with isNext true; dy = -40 reports false.
                if (scrollDelta >= 0) {
                    pageListener.onPageReleased(getPosition(child), child, true);
                } else {
                    pageListener.onPageReleased(getPosition(child), child, false);
                }
            }

        }
    };

    public BaseVideoLayoutManager(Context context) {
        super(context);
        scrollDelta = 0;
        snapHelper = new CenterSnapHelper();
    }

    public View getSnapView() {
        if (snapHelper != null) {
            return snapHelper.findSnapView(BaseVideoLayoutManager.this);
        }
        return null;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        this.recyclerView = view;
        // Removing before adding keeps a single registration if the manager is attached to the
        // same view again.
        recyclerView.removeOnChildAttachStateChangeListener(attachListener);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            // Only the idle state triggers a report, so selection fires when motion stops, even if
            // it settles back on the same page.
            case RecyclerView.SCROLL_STATE_IDLE:
                notifySnapped();
                break;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException during layout is printed and swallowed, leaving that pass
        // incomplete instead of crashing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void notifySnapped() {
        View view = snapHelper.findSnapView(BaseVideoLayoutManager.this);
        if (view != null) {
            int pos = getPosition(view);
            if (pageListener != null) {
                // isBottom marks the last item, e.g. with 10 items a snap to position 9 passes
                // true.
                pageListener.onPageSelected(pos, view, pos == getItemCount() - 1);
            }

        }
    }

    public int getSnapPosition() {
        View view = snapHelper.findSnapView(BaseVideoLayoutManager.this);
        if (view != null) {
            int pos = getPosition(view);
            return pos;
        }
        // Returns -1 when the snap helper finds no view, e.g. when nothing is laid out.
        return -1;
    }


    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }


    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }


    public void setPageListener(PageListener onPageChangeListener) {
        this.pageListener = onPageChangeListener;
    }


}
