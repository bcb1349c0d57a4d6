/*
 * Uploads local files through CloudUploadManager after deriving each remote object name from the
 * file's type, the current year-month, the guest state, the device id, a camera or album origin
 * marker and the content MD5. It also keeps listener maps and per-owner lifecycle observers. A
 * LifeFileStorageObserver calls unbindLifecycle on ON_DESTROY, and that call drops the owner's
 * keys and detaches the observer. clear empties every collection at once.
 */
package com.ks.base.storage;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.ks.base.R;
import com.ks.base.cloud.CloudUploadManager;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.DateUtils;
import com.ks.base.utils.DeviceInfo;
import com.ks.base.utils.FileTypeUtils;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.Md5Util;
import com.syridor.common.VideoLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import upload.LifecycleUnbinder;
import upload.UploadListener;

public class FileStorageManager implements LifecycleUnbinder {
    private static final String TAG="FileStorageManager";

    private static volatile FileStorageManager instance;

    private String rootDir;

    private final List<File> pendingFiles = new ArrayList<>();

    /**
     * Per-key listeners, removed together with globalListeners when their owner is unbound.
     */
    private final ConcurrentHashMap<String, UploadListener> listenersByKey = new ConcurrentHashMap<>();

    /**
     * Keyed by the upload key passed to the notify helpers. Its listener is called after the
     * per-call listener for the same key.
     */
    private final ConcurrentHashMap<String, UploadListener> globalListeners = new ConcurrentHashMap<>();

    /**
     * Owner key mapped to the upload keys it registered, so that unbinding one owner removes
     * exactly those keys.
     */
    private final HashMap<String, List<String>> keysByOwner = new HashMap<>();

    /**
     * Observer per owner key, kept so that it can be removed from the owner's lifecycle on unbind.
     */
    private final HashMap<String, LifeFileStorageObserver> observers = new HashMap<>();

    public void bindLifecycle(String key, LifecycleOwner owner) {
    }

    @Override
    public void unbindLifecycle(String key, LifecycleOwner owner) {
        // When either map is empty the method returns at once, so no listener or observer is
        // removed even if the other map has entries.
        if (keysByOwner.isEmpty()) {
            return;
        }
        if (observers.isEmpty()) {
            return;
        }

        // Every registered upload key for this owner is dropped from both listener maps before the
        // owner entry itself is removed.
        List<String> keyList = keysByOwner.get(key);
        if (keyList != null) {
            for (String subKey : keyList) {
                globalListeners.remove(subKey);
                listenersByKey.remove(subKey);
            }
        }
        keysByOwner.remove(key);
        LifeFileStorageObserver observer = observers.get(key);
        if (observer != null) {
            // Detaching the observer stops it from firing again for this owner, and removing the
            // map entry stops it being found by key.
            owner.getLifecycle().removeObserver(observer);
            observers.remove(key);
        }
    }

    /**
     * Creates the instance lazily on first call. Later calls return that same object.
     */
    public static FileStorageManager getInstance() {
        if (instance == null) {
            instance = new FileStorageManager();
        }
        return instance;
    }

    /**
     * The weakly held per-call listener is notified first, if it is still reachable, and then any
     * global listener registered for the same key.
     */
    private void notifyProgress(WeakReference<UploadListener> reference, String s, int i) {
        if (reference != null && reference.get() != null) {
            reference.get().onProgress(s, i);
        }
        if (globalListeners.containsKey(s)) {
            UploadListener globalListener = globalListeners.get(s);
            if (globalListener != null) {
                globalListener.onProgress(s, i);
            }
        }
    }

    private void notifyFailure(WeakReference<UploadListener> reference, String s, int i, String t) {
        // Dereferences the reference directly, unlike notifyProgress and notifySuccess, which
        // first check it for null.
        UploadListener listener = reference.get();
        if (listener != null) {
            listener.onFailure(s, i, t);
        }
        if (globalListeners.containsKey(s)) {
            UploadListener globalListener = globalListeners.get(s);
            if (globalListener != null) {
                globalListener.onFailure(s, i, t);
            }
        }
    }

    private void notifySuccess(WeakReference<UploadListener> reference, String s, String filePath) {
        if (reference != null && reference.get() != null) {
            reference.get().onSuccess(s, filePath);
        }
        if (globalListeners.containsKey(s)) {
            UploadListener globalListener = globalListeners.get(s);
            if (globalListener != null) {
                globalListener.onSuccess(s, filePath);
            }
        }
    }

    public void cancelAll() {
    }

    /**
     * Only empties the collections and leaves lifecycles holding their observers. A later
     * ON_DESTROY still calls unbindLifecycle, which then finds empty maps and returns.
     */
    public void clear() {
        if (keysByOwner != null) {
            keysByOwner.clear();
        }
        if (observers != null) {
            observers.clear();
        }
        if (listenersByKey != null) {
            listenersByKey.clear();
        }
        if (globalListeners != null) {
            globalListeners.clear();
        }
        if (pendingFiles != null) {
            pendingFiles.clear();
        }
    }

    public void uploadFile(int saveLocation, File file, UploadListener listener) {
        // A null or missing file never reaches the cloud. The listener, if any, gets onFailure
        // with a null key, code -1 and a localized message.
        if (file == null || !file.exists()) {
            if (listener != null) {
                listener.onFailure(null, -1, ApplicationHolder.getApplication().getString(R.string.base_upload_fail_nofile));
            }
            return;
        }

        String objectName = buildObjectName(file);

        // Progress, success and failure for the upload come from CloudUploadManager through the
        // listener passed here.
        CloudUploadManager.getInstance().upload(file.getPath(), objectName, saveLocation, listener);
    }

    // Remote key: dated folder by file type, then device id, source prefix and content hash (or timestamp).
    private String buildObjectName(File file) {
        if (file == null) return null;

        String name = file.getName();
        // "camera_" is chosen when the name contains it anywhere. Any other name, including an
        // empty one, is tagged "album_".
        String prefix = (!TextUtils.isEmpty(name) && name.contains("camera_")) ? "camera_" : "album_";
        String md5 = Md5Util.md5File(file);
        // When hashing fails, the current time in milliseconds stands in for the hash, so the name
        // no longer depends on the content.
        if (TextUtils.isEmpty(md5)) md5 = String.valueOf(System.currentTimeMillis());

        String filePath = TextUtils.isEmpty(file.getPath()) ? "" : file.getPath();
        String androidId = DeviceInfo.getAndroidId(ApplicationHolder.getApplication(), "unknown_device");

        // For example, device id "abc", file "camera_1.jpg" and hash "m" give "abc_camera_m.jpg".
        String finalName = androidId + "_" + prefix + md5 + getFileSuffix(filePath);
        // No separator is added, so the name follows the year-month directly, as in
        // "app/image/az/wantu/<ym>abc_camera_m.jpg", unless the year-month string ends with one.
        String result = buildRemotePrefix(filePath) + finalName;
        VideoLogger.logObjectTagged(TAG, "uploadFile: name "+result);
        return result;
    }

    /**
     * The suffix comes from the detected type, not from the original extension: any image gets
     * ".jpg", any video ".mp4" and anything else nothing.
     */
    private String getFileSuffix(String filePath) {
        if (FileTypeUtils.isImageFile(filePath)) {
            return ".jpg";
        }
        if (FileTypeUtils.isVideoFile(filePath)) {
            return ".mp4";
        }
        return "";
    }

    private String buildRemotePrefix(String filePath) {
        String ym = DateUtils.getCurrentYearMonth();
        // Guest users get the "vip/" folder prefix.
        String vip = LoginRouter.isGuest() ? "vip/" : "";

        // Image is tested before video, in the same order as getFileSuffix, so the folder and the
        // suffix always agree.
        if (FileTypeUtils.isImageFile(filePath)) {
            return vip + "app/image/az/wantu/" + ym;
        } else if (FileTypeUtils.isVideoFile(filePath)) {
            return vip + "app/video/az/wantu/" + ym;
        } else {
            return vip + "app/other/az/wantu/" + ym;
        }
    }
}
