/*
 * Shows a contact screen with the support address and a button that opens the user's mail app on a
 * pre-filled report. ConfigHelper supplies the address both for the on-screen text and for the
 * mailto target. The mail body carries the user code, app version name, SDK level and device brand
 * so support can see the sender's setup.
 */
package com.ks.base.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ks.base.R;
import com.ks.base.application.BaseActivity;
import com.ks.base.config.ConfigHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.PackageUtils;

public class ContactUsActivity extends BaseActivity {

    /**
     * The body reads as the tip text, then a new line holding
     * UserId:<code>/Version:<name>/Android/osVersion:<sdk>/<brand>; on API 30 that part ends in
     * /osVersion:30/<brand>.
     */
    private void sendEmail() {
        String tips = getString(R.string.contact_us_email_tip);
        String nickname = "\nUserId:" + LoginRouter.getUserCodeV2();
        String verName = PackageUtils.getAppVersionName();
        String version = "/Version:" + verName + "/Android";
        String android = "/osVersion:" + Build.VERSION.SDK_INT;
        String brand = "/" + Build.BRAND;
        String content = tips + nickname + version + android + brand;
        String email = ConfigHelper.getInstance().getEmail();
        // ACTION_SENDTO with a mailto: URI limits the targets to mail handlers; when no app can
        // take it, startActivity throws and the catch below shows the unable-to-mail toast instead
        // of crashing.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+email));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.main_name) + getString(R.string.report));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showLongToastById(R.string.unable_use_mail);
        }
    }

    public static void startActivity(FragmentActivity context) {
        context.startActivity(new Intent(context, ContactUsActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        findViewById(R.id.contact_us_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.send_email).setOnClickListener(this::onSendEmailClick);

        TextView tip5View = findViewById(R.id.contact_email);
        tip5View.setText(getString(R.string.contact_us_tip5, ConfigHelper.getInstance().getEmail()));
    }

    private void onSendEmailClick(View view) {
        sendEmail();
    }

    private void onBackClick(View view) {
        finish();
    }
}
