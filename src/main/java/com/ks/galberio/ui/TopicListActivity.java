/*
 * Screen reached through the router path below that shows a title bar with a back button and hosts
 * one list fragment for a topic. The three routing fields may be filled by the generated injector.
 * initViews re-reads any field still at its empty value from the Intent, sets the title, then
 * picks the fragment by specialType.
 */
package com.ks.galberio.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.application.BaseActivity;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.ui.ImageListFragment;

@Route(path = "/videoFace/specialList")
public class TopicListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_topic_list;
    }

    @Autowired(name = "specialId")
    public int specialId;

    @Autowired(name = "specialTitle")
    public String specialTitle;

    @Autowired(name = "specialType")
    public int specialType;

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        findViewById(R.id.topic_list_back).setOnClickListener(this::onBackClick);
        if (getIntent() != null) {
            // Zero is treated as not injected, so the extra is read again with 0 as the default.
            if (specialId == 0) {
                specialId = getIntent().getIntExtra("specialId", 0);
            }
            if (TextUtils.isEmpty(specialTitle)) {
                specialTitle = getIntent().getStringExtra("specialTitle");
            }
            // If specialType is still 0, the default becomes 1, which takes the template branch
            // below.
            if (specialType == 0) {
                specialType = getIntent().getIntExtra("specialType", 1);
            }
        }
        ((TextView) findViewById(R.id.topic_list_title)).setText(specialTitle);

        Fragment fragment;
        // Only type 2 shows images; 1, 0 or any other value shows templates, both keyed by
        // specialId.
        if (specialType == 2) {
            fragment = ImageListFragment.newInstance(specialId);
        } else {
            fragment = TemplateListFragment.newInstance(specialId);
        }
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.topic_list_fragment, fragment);
        }
        // Allows the commit even after the activity state is saved, at the cost that the change
        // may be missing from that saved state.
        transaction.commitAllowingStateLoss();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }
}
