// Stand-in for the face-liveness (bytedcertsdk) SDK's H5 ID-card page (extra "web_url"). The page's
// ID-card recognition is the SDK's cloud service and is not rebuilt: the user enters the name and ID
// number that it would read. Confirming opens the H5 session (its token is kept as
// CertInfo.bizToken) and reports the result; back reports a cancel.
package com.bytedance.labcv.bytedcertsdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bytedance.labcv.bytedcertsdk.manager.BytedFaceLiveManager;

import java.util.UUID;

public class SDKWebActivity extends Activity {
    public static final int CODE_CANCELLED = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(this);
        name.setId(android.R.id.text1);
        name.setHint("姓名");
        EditText number = new EditText(this);
        number.setId(android.R.id.text2);
        number.setHint("身份证号");
        Button confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setText("确认");
        layout.addView(name);
        layout.addView(number);
        layout.addView(confirm);
        setContentView(layout);
        // Neither field is checked, so blank text is reported with code 0, whereas the SDK reports
        // what its recognition read.
        confirm.setOnClickListener(v -> {
            BytedFaceLiveManager.getInstance().getCertInfo().bizToken = UUID.randomUUID().toString();
            report(0, "", number.getText().toString().trim(), name.getText().toString().trim());
        });
    }

    @Override
    public void onBackPressed() {
        report(CODE_CANCELLED, "cancelled", "", "");
        finish();
    }

    private void report(int code, String msg, String certNumber, String name) {
        BytedFaceLiveManager.getInstance().onOcrResultCallback(code, msg, certNumber, name, this::finish);
    }
}
