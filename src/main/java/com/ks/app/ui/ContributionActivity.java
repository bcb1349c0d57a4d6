/*
 * Static contribution page whose only behaviour is a back button that closes it.
 */
package com.ks.app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.ks.app.R;
import com.ks.base.application.BaseActivity;

public class ContributionActivity extends BaseActivity implements View.OnClickListener {
    private View backButton;

    private void initBackButton() {
        this.backButton = this.findViewById(R.id.con_btn_back);
        this.backButton.setOnClickListener(this);
    }

    public void onClick(View view) {
        // Identity check against the stored button, so clicks from any other view that uses this
        // listener are ignored.
        if (this.backButton == view)
            this.finish();
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        this.initBackButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contribution;
    }
}
