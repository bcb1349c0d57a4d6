/*
 * Supplies the footer a list shows while it loads more items: one inflated layout holds four child
 * views, one per state (loading, complete, end, fail), and each getter finds its view by id in the
 * holder built from that root. The base class then shows whichever view matches the current state.
 */
package com.ks.app.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.app.R;

import org.jetbrains.annotations.NotNull;

public class DakaCamLoadMoreView extends BaseLoadMoreView {
    @NotNull
    @Override
    public View getRootView(@NotNull ViewGroup parent) {
        // attachToRoot is false because the adapter attaches the returned view itself; parent only
        // supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.base_load_more, parent,false);
    }

    @NotNull
    @Override
    public View getLoadingView(@NotNull BaseViewHolder holder) {
        return holder.findView(R.id.loading_view);
    }

    @NotNull
    @Override
    public View getLoadComplete(@NotNull BaseViewHolder holder) {
        return holder.findView(R.id.complete_view);
    }

    @NotNull
    @Override
    public View getLoadEndView(@NotNull BaseViewHolder holder) {
        return holder.findView(R.id.end_view);
    }

    @NotNull
    @Override
    public View getLoadFailView(@NotNull BaseViewHolder holder) {
        return holder.findView(R.id.fail_view);
    }
}
