/*
 * Base list screen that inflates a shared layout, lets the subclass fill items in initData, then
 * builds an ItemAdapter over that list and a vertical layout manager. The activity itself serves
 * as context, host activity and item action listener for the adapter.
 */
package com.melvitor.androidcustomcamera.base.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvitor.androidcustomcamera.R;
import com.melvitor.androidcustomcamera.base.adapter.ItemAdapter;
import com.melvitor.androidcustomcamera.base.beans.ItemBean;
import com.melvitor.androidcustomcamera.base.utils.ActivityUtils;
import com.melvitor.androidcustomcamera.base.viewHolder.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class RVBaseActivity extends AppCompatActivity implements ItemActionListener {
    public final String className = this.getClass().getCanonicalName();
    public RecyclerView recyclerView;
    public ItemAdapter adapter;
    public List<ItemBean> items = new ArrayList<>();
    public LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nouse_activity_base);

        // initData must come first so that items is filled before the adapter wraps the same list.
        initData();
        initRecyclerView();

    }


    protected abstract void initData();

    /**
     * recyclerView must be non-null by the time this runs, because it is read here but never
     * assigned in this class.
     */
    protected void initRecyclerView() {
        adapter = new ItemAdapter(this, this, items, this);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        ActivityUtils.setup(this);
    }
}
