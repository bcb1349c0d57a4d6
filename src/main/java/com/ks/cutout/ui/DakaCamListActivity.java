/*
 * Shows one channel's template list: reads the channel title and id from the launching intent,
 * sets up the title bar and back button, and adds a template list fragment for that channel into
 * its container.
 */
package com.ks.cutout.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ks.base.application.BaseActivity;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.cutout.R;

public class DakaCamListActivity extends BaseActivity {

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_cut_activity_list;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        ImmersionBarUtils.setTitleBarView(findViewById(R.id.list_title_layout));


        String title = getIntent().getStringExtra("channel_title");
        TextView titleText = findViewById(R.id.list_title);
        titleText.setText(title);
        findViewById(R.id.list_title_return).setOnClickListener(this::onBackClick);

        // A missing channel_id falls back to 0 and is passed to the fragment as it is.
        int channelId = getIntent().getIntExtra("channel_id", 0);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.cut_out_detail_container, CutoutTemplateListFragment.newInstance(channelId))
                .commit();

    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * The extra keys here must match the ones read in initViews.
     */
    public static void startActivity(FragmentActivity activity, int channelId, String title) {
        Intent intent = new Intent(activity, DakaCamListActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("channel_title", title);
        activity.startActivity(intent);
    }
}
