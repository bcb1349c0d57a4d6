// Stand-in for the face-liveness (bytedcertsdk) SDK's liveness camera screen (extra
// "already_has_permission"). The camera and the liveness engine are the device's and are not
// rebuilt: the screen writes the session's video file, asks the cloud for the session's result
// (signed CommonProcess, req_key cert_verify_query) and reports it and the video to
// BytedFaceLiveManager.
package com.bytedance.labcv.bytedcertsdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bytedance.labcv.bytedcertsdk.manager.BytedFaceLiveManager;
import com.bytedance.labcv.bytedcertsdk.manager.CertRequestManager;
import com.bytedance.labcv.bytedcertsdk.manager.DecryptImagesCallback;
import com.bytedance.labcv.bytedcertsdk.manager.MainThreadForwardCallback;
import com.bytedance.labcv.bytedcertsdk.signing.RequestSigner;
import com.bytedance.labcv.bytedcertsdk.signing.SignedRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FaceLiveSDKActivity extends Activity {

    /**
     * This reads no intent extra and opens no camera, so nothing here needs the camera permission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setText("请正对屏幕，按提示完成动作");
        setContentView(tip);

        BytedFaceLiveManager manager = BytedFaceLiveManager.getInstance();
        String token = manager.getCertInfo().bytedToken;
        File video = new File(getCacheDir(), "bytedcert_live_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // This writes a line of text, not camera video as the SDK records.
            out.write(("liveness video of " + token).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Map<String, String> form = new HashMap<>();
        form.put("req_key", "cert_verify_query");
        form.put("req_data", new JSONObject(Collections.singletonMap("byted_token", token)).toString());
        SignedRequest request = RequestSigner.InstanceHolder.getInstance().createRequest("POST", "CommonProcess", "2020-08-26", form);
        CertRequestManager requests = CertRequestManager.InstanceHolder.getInstance();
        requests.postForm(new MainThreadForwardCallback(requests, new DecryptImagesCallback(requests, response -> {
            manager.onFaceLiveFinish(response);
            manager.onUploadVideoFinish(0, "", video.getPath());
            finish();
        })), request.buildUrl(), request.headers, form);
    }
}
