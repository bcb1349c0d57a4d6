/*
 * Starts a video share to Douyin through the Douyin open SDK and holds the ShareListener that
 * DouYinEntryActivity reads when the reply comes back. shareVideo checks the file and the Douyin
 * install, stores the callback, signals onStart, builds a Share.Request holding a path or a
 * FileProvider URI plus optional hashtags, and sends it. The stored callback stays until
 * clearCallback runs or a later shareVideo call passes both checks.
 */
package com.dorbeno.share.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.ks.base.utils.PackageUtils;

import sharelistener.ShareListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DouYinShareManager {

    private static DouYinShareManager instance;


    private ShareListener callback;

    /**
     * The outer check skips locking once the instance exists; the inner check under the lock stops
     * two threads from each creating one.
     */
    public static DouYinShareManager getInstance() {
        if (instance == null) {
            synchronized (DouYinShareManager.class) {
                if (instance == null) {
                    instance = new DouYinShareManager();
                }
            }
        }

        return instance;
    }

    /**
     * 调起抖音分享视频接口
     *
     * @param activity : 页面
     * @param videoPath: 待分享的地址
     * @param hashTag:   话题tag列表，选填
     * @param callback : 回调
     */
    public void shareVideo(Activity activity, String videoPath, List<String> hashTag, ShareListener callback) {

        // Both checks run before the callback is stored, so these failures reach only the passed
        // callback and leave any earlier stored callback in place.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            callback.onError(6, 0, new Throwable("待分享的文件不存在"));
            return;
        }

        if (!PackageUtils.isPackageInstalled("com.ss.android.ugc.aweme")) {
            callback.onError(6, 1, new Throwable("未安装抖音"));
            return;
        }
        this.callback = callback;

        if (callback != null) {
            callback.onStart(6);
        }
        DouYinOpenApi douYinApi = DouYinOpenApiFactory.create(activity);
        Share.Request request = new Share.Request();
        ArrayList<String> videoList = new ArrayList<>();

        // From Android 11, the file is exposed as a content URI under the authority packageName
        // plus ".fileprovider", for example com.dorbeno.share.fileprovider, and read access is
        // granted to the Douyin package. Earlier versions pass the raw path.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){//Android 11 及以上通过 FileProvider 授权抖音读取文件
            Uri uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(videoPath));
            activity.grantUriPermission(
                    "com.ss.android.ugc.aweme", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            videoList.add(uriForFile.toString());

        } else{
            videoList.add(videoPath);

        }


        // Hashtags are copied into a new list; when they are null, mHashTagList is left unset.
        if (hashTag != null)
            request.mHashTagList = new ArrayList<>(hashTag);
        VideoObject videoObject = new VideoObject();
        videoObject.mVideoPaths = videoList;

        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        request.mMediaContent = mediaContent;
        // This check runs after onStart, so a failure here follows an onStart that was already
        // delivered.
        if (douYinApi == null) {
            callback.onError(6, 0, new Throwable("配置错误"));
            return;
        }
        douYinApi.share(request);

    }

    public void clearCallback() {
        this.callback = null;
    }

    public ShareListener getCallback() {
        return callback;
    }
}
