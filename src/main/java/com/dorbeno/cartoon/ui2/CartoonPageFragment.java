/*
 * Shows one cartoon's cover as a pager page, and shows the free marker only when the entity is not
 * VIP. The entity is kept in a field and also in the fragment arguments, so a recreated instance
 * can recover it.
 */
package com.dorbeno.cartoon.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ks.base.application.BaseFragment;
import com.ks.base.utils.GlideImageLoader;
import com.dorbeno.cartoon.R;
import com.dorbeno.cartoon.entity.CartoonEntity;

/**
 * 单张图片
 */
public class CartoonPageFragment extends BaseFragment {
    /**
     * Also kept in the arguments, from which initViews takes it back when the fragment manager
     * recreates the page.
     */
    private CartoonEntity entity;

    /**
     * The no-argument constructor is what the fragment manager uses when it recreates the page,
     * which leaves entity null.
     */
    public CartoonPageFragment() {
    }

    /**
     * Stores the entity in the field and also in the arguments under "entity".
     */
    public CartoonPageFragment(CartoonEntity entity) {
        this.entity = entity;
        Bundle args = new Bundle();
        args.putSerializable("entity", entity);
        setArguments(args);
    }

    private ImageView coverView;

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        coverView = (ImageView) rootView.findViewById(R.id.cartoon_cover_imageview);
        // After recreation the field is null, so the entity is read back from the arguments.
        if (entity == null) {
            entity = (CartoonEntity) requireArguments().getSerializable("entity");
        }
        GlideImageLoader.loadWebpWithPlaceholder(getContext(), entity.dynamicCoverLink, coverView);

        // The free marker is hidden for VIP entities and visible otherwise.
        rootView.findViewById(R.id.cartoon_free).setVisibility(entity.isVip ? View.GONE : View.VISIBLE);
    }

    public static CartoonPageFragment newInstance(CartoonEntity entity) {
        return new CartoonPageFragment(entity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cartoon_item_fragment;
    }

}
