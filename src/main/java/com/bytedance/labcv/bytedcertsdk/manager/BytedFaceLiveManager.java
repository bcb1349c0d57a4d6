/*
 * Runs an identity check as a singleton: it stores signing keys and an app identity, then chains
 * an H5 OCR page, a token request and a face-liveness check, and reports each outcome through
 * callbacks. setSignAccessKeySecretAccessKey must run first: it fills the shared RequestSigner,
 * creates a fresh CertInfo with a unique id, starts AppLog once and asks the server for an account
 * id. beginAuthorizationWithParams opens SDKWebActivity and waits. The page's result comes back
 * through onOcrResultCallback, which feeds startBytedToken; its token feeds startFaceCert, which
 * opens FaceLivePreActivity and ends when onFaceLiveFinish is called. State is kept in fields:
 * certInfo carries tokens between steps, one-shot callback fields link to the activities, and the
 * authorizing, bytedTokenRunning and faceCertRunning flags make overlapping calls return without
 * doing anything.
 */
package com.bytedance.labcv.bytedcertsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.labcv.bytedcertsdk.activities.FaceLivePreActivity;
import com.bytedance.labcv.bytedcertsdk.activities.SDKWebActivity;
import com.bytedance.labcv.bytedcertsdk.callback.H5CallBack;
import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack.BytedTokenCallback;
import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack.CommonRequestCallback;
import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack.FaceLiveCallback;
import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack.OcrCallback;
import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack.ResultCallback;
import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack.UploadVideoCallback;
import com.bytedance.labcv.bytedcertsdk.common.HostConfig;
import com.bytedance.labcv.bytedcertsdk.common.ResultCodes;
import com.bytedance.labcv.bytedcertsdk.config.ThemeConfig;
import com.bytedance.labcv.bytedcertsdk.cvlibrary.MessageEncryptionTool;
import com.bytedance.labcv.bytedcertsdk.dialog.ICertLoadingDialog;
import com.bytedance.labcv.bytedcertsdk.dialog.LoadingDialogFactory;
import com.bytedance.labcv.bytedcertsdk.model.CertInfo;
import com.bytedance.labcv.bytedcertsdk.model.LiveInfo;
import com.bytedance.labcv.bytedcertsdk.net.BDResponse;
import com.bytedance.labcv.bytedcertsdk.signing.CredentialScope;
import com.bytedance.labcv.bytedcertsdk.signing.RequestSigner;
import com.bytedance.labcv.bytedcertsdk.signing.SignedRequest;
import com.bytedance.labcv.bytedcertsdk.tos.BytedCertTosInfo;
import com.bytedance.labcv.bytedcertsdk.utils.EventLogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BytedFaceLiveManager {
    private Context appContext = null;
    private CertInfo certInfo = null;
    private BytedCertTosInfo tosInfo = null;
    private LiveInfo liveInfo = null;
    private ThemeConfig themeConfig = null;

    /**
     * Only stored here and read back through isLoadSmash; this class does nothing else with it.
     */
    private boolean loadSmash = false;
    private List<Pair<String, String>> userProtocolParts = null;
    private String userProtocolTitle = "";

    /**
     * Package-private and set only by onOcrResultCallback. It is the page-side hook that the flows
     * call once they are done, so it stays null until the H5 page has reported a result.
     */
    H5CallBack.OcrFinish ocrFinishCallback = null;
    private OcrCallback ocrCallback = null;
    private FaceLiveCallback faceLiveCallback = null;
    private UploadVideoCallback uploadVideoCallback = null;

    /**
     * Bound to the main looper in the constructor, so every Runnable given to executeInMainThread
     * runs on the UI thread.
     */
    private Handler mainHandler = null;
    private ICertLoadingDialog loadingDialog = null;
    /**
     * A weak reference lets the class remember which activity built the current dialog without
     * holding that activity. It is null when the dialog came from setLoadingDialog, which makes
     * getLoadingDialog keep that dialog.
     */
    private WeakReference<Activity> loadingDialogOwner = null;

    /**
     * Set at the start of beginAuthorizationWithParams and cleared in each of its three final
     * branches. While it is true, further calls return at once and their callbacks never fire.
     */
    boolean authorizing = false;
    private boolean appLogInitialized = false;

    /**
     * Guards startFaceCert. It is cleared only when the auth request fails or the liveness
     * callback fires.
     */
    private boolean faceCertRunning = false;
    private boolean bytedTokenRunning = false;

    /**
     * The constructor is private, so the only instance is the one in InstanceHolder. certInfo
     * starts non-null and is replaced on every signing-key call.
     */
    private BytedFaceLiveManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        certInfo = new CertInfo();
    }

    public static BytedFaceLiveManager getInstance() {
        return BytedFaceLiveManager.InstanceHolder.instance;
    }


    /**
     *
     * @return the version info.
     */
    public final String getAlgoActionVersion() {
        return "3.3";
    }

    public final String getSDKVersion() {
        return "1.0.0";
    }


    public final void setTheme(ThemeConfig config) {
        this.themeConfig = config;
    }

    public final void setUserProtocol(String title, List<Pair<String, String>> parts) {
        userProtocolTitle = title;
        userProtocolParts = parts;
    }

    public final void setLoadSmash(boolean loadSmash) {
        this.loadSmash = loadSmash;
    }

    /**
     * The stored tosInfo is read only when startBytedToken runs, so it must be set before that
     * call to be sent as tos_info.
     */
    public final void configRecordeAndUploadParams(BytedCertTosInfo tosInfo, UploadVideoCallback callback) {
        uploadVideoCallback = callback;
        this.tosInfo = tosInfo;
    }


    /**
     * Writes a static field shared by every user of HostConfig, not a field of this instance.
     */
    public final void setBoe(boolean boe) {
        HostConfig.isBoe = boe;
    }

    /**
     * Clearing the owner makes getLoadingDialog return this dialog for any activity, until it is
     * replaced.
     */
    public final void setLoadingDialog(ICertLoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
        loadingDialogOwner = null;
    }

    /**
     * Created from the activity passed, and again when a later call passes another activity. A
     * dialog given through setLoadingDialog is returned whatever activity is passed.
     */
    public final ICertLoadingDialog getLoadingDialog(Activity activity) {
        // Example: a call with activity A builds a dialog owned by A; a later call with B builds a
        // new dialog owned by B. The old dialog is not dismissed here.
        if (loadingDialog == null || (loadingDialogOwner != null && loadingDialogOwner.get() != activity)) {
            loadingDialog = LoadingDialogFactory.create(activity, "加载中...");
            loadingDialogOwner = new WeakReference<>(activity);
        }
        return loadingDialog;
    }


    public final void setSignAccessKeySecretAccessKey(Context context, String bytedAppId, String accessKey, String secretKey) {
        appContext = context;
        // The signer is a process-wide singleton. The cert_init, token and auth requests below are
        // all created from it, so they use whichever keys were set here last.
        RequestSigner signer = RequestSigner.InstanceHolder.getInstance();
        signer.accessKey = accessKey;
        signer.secretKey = secretKey;
        CredentialScope credentialScope = signer.scope;
        credentialScope.accessKey = accessKey;
        credentialScope.secretKey = secretKey;
        credentialScope.region = "cn-north-1";
        credentialScope.service = "cv";
        // A new CertInfo is created on every call, which drops any accountId, bytedToken or
        // bizToken saved by earlier runs.
        this.certInfo = new CertInfo();
        if (bytedAppId != null && !bytedAppId.isEmpty()) {
            certInfo.uniqueId = bytedAppId;
        } else {
            // With no id given, appId becomes an empty string rather than null.
            bytedAppId = "";
            // No id supplied: generate a 15-digit random one
            String random = "";
            for (int i = 0; i < 15; i++) {
                // Math.random() is in [0, 1), so n is 0 to 9. Fifteen rounds give a string such as
                // "048213997650214", which can begin with zero.
                int n = (int) (Math.random() * 10);
                random = random + String.valueOf(n);
            }
            certInfo.uniqueId = random;
        }
        certInfo.appId = bytedAppId;

        // AppLog is initialised only once per process; later calls only change the tracked user id
        // to the new uniqueId.
        if (appLogInitialized) {
            AppLog.setUserUniqueID(this.certInfo.uniqueId);
        } else {
            this.appContext = context;
            InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", "local_test");
            config.setAppName("face_verify");
            config.setUriConfig(0);
            config.setAutoStart(true);
            config.setMacEnable(false);
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(true);
            config.setLogEnable(false);
            config.setLanguage("zh-cn");//中文
            config.setRegion("cn");
            // 打开 gzip 压缩和加密传输
            AppLog.setEncryptAndCompress(true);

            config.setUserUniqueId(this.certInfo.uniqueId);
            AppLog.init(context, config);
            appLogInitialized = true;
        }

        // Fire-and-forget request: its only effect is to store account_id on the CertInfo that is
        // current when the answer arrives. A failure or a missing key is only printed.
        CertRequestManager requestManager = CertRequestManager.InstanceHolder.getInstance();
        CommonRequestCallback requestCallback = new CommonRequestCallback() {
            @Override
            public void onRequestFinish(BDResponse response) {
                if (response.success) {
                    try {
                        JSONObject data = response.jsonData;
                        String accountId = data.getString("account_id");
                        // getCertInfo() is read when the response comes back, so if this method
                        // ran again in the meantime the id goes to the newer CertInfo.
                        getCertInfo().accountId = accountId;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        AccountIdCallback certInitCallback = new AccountIdCallback(requestManager, requestCallback);
        // The form carries just the request key; it is signed with the credentials set above
        // before it is posted.
        Map<String, String> map = new HashMap<>();
        map.put("req_key", "cert_init");
        SignedRequest signedRequest = RequestSigner.InstanceHolder.getInstance().createRequest("POST", "CommonProcess", "2020-08-26", map);
        requestManager.postForm(new PassThroughCallback(requestManager, certInitCallback), signedRequest.buildUrl(), signedRequest.headers, map);
    }


    public final CertInfo getCertInfo() {
        return certInfo;
    }

    public final LiveInfo getLiveInfo() {
        return liveInfo;
    }

    public final void setLiveInfo(LiveInfo args) {
        liveInfo = args;
    }

    /**
     * Obtain the Android application Context.
     */
    public final Context getAppContext() {
        return appContext;
    }

    /**
     * Always posts, even from the main thread, so the Runnable runs later and never inside the
     * caller's frame. Without a handler the Runnable is dropped.
     */
    public final void executeInMainThread(Runnable callback) {
        if (mainHandler != null) {
            mainHandler.post(callback);
        }
    }

    /**
     * Full flow: open the H5 page, wait for onOcrResultCallback, put the OCR name and number into
     * params, fetch a token, then run the face check. Every final branch reports auth_verify_end,
     * calls ocrFinishCallback and clears authorizing. params must be mutable.
     * FLAG_ACTIVITY_NEW_TASK is added for a non-Activity context, as in startFaceCert.
     */
    public final void beginAuthorizationWithParams(final Context context, boolean useIdCard, final Map<String, String> params, final ResultCallback resultCallback) {
        if (authorizing) return;
        authorizing = true;

        // Each start event sends fixed flag values; the end event below fills error_code and
        // fail_reason from the step that ended the flow.
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("is_start", "1");
        eventData.put("error_reason", "1");
        EventLogUtils.onEvent("auth_verify_start", eventData);

        ocrCallback = new OcrCallback() {
            @Override
            public void onOcrFinish(int code, String msg, String certNumber, String name) {
                // code 0 means the page returned a usable name and number. Any other code ends the
                // flow at once with is_finish "0".
                if (code == 0) {
                    // The caller's map is changed here; startBytedToken then encrypts these two
                    // entries and removes them again.
                    params.put("idcard_name", name);
                    params.put("idcard_no", certNumber);
                    startBytedToken(useIdCard, params, new BytedTokenCallback() {
                        @Override
                        public void onBytedTokenFinish(int code, String msg, String result, String bizToken) {
                            // The failure path of startBytedToken reports an empty result, so an
                            // empty token counts as failure even when code is 0.
                            if (code != 0 || result.isEmpty()) {
                                HashMap<String, String> eventData = new HashMap<>();
                                eventData.put("is_finish", "1");
                                eventData.put("result", "false");
                                eventData.put("error_code", code + "");
                                eventData.put("fail_reason", msg);
                                EventLogUtils.onEvent("auth_verify_end", eventData);
                                // No data object exists on this path, so the caller gets null.
                                resultCallback.onResultFinish(code, msg, null);
                                if (ocrFinishCallback != null) {
                                    ocrFinishCallback.onFinish();
                                }
                                authorizing = false;
                            } else {
                                // useIdCard is passed on unchanged, so the auth step sets the same
                                // request-manager flag as the token step.
                                startFaceCert(context, useIdCard, result,bizToken,new ResultCallback() {
                                    @Override
                                    public void onResultFinish(int code, String msg, JSONObject data) {
                                        HashMap<String, String> eventData = new HashMap<>();
                                        eventData.put("is_finish", "1");
                                        // Only the face step can report result "true", and only
                                        // when its code is 0.
                                        eventData.put("result", code == 0 ? "true" : "false");
                                        eventData.put("error_code", code + "");
                                        eventData.put("fail_reason", msg);
                                        EventLogUtils.onEvent("auth_verify_end", eventData);
                                        resultCallback.onResultFinish(code, msg, data);
                                        if (ocrFinishCallback != null) {
                                            ocrFinishCallback.onFinish();
                                        }
                                        authorizing = false;
                                    }
                                });
                            }
                        }
                    });
                } else {
                    HashMap<String, String> eventData = new HashMap<>();
                    eventData.put("is_finish", "0");
                    eventData.put("result", "false");
                    eventData.put("error_code", code + "");
                    eventData.put("fail_reason", msg);
                    EventLogUtils.onEvent("auth_verify_end", eventData);
                    resultCallback.onResultFinish(code, msg, null);
                    if (ocrFinishCallback != null) {
                        ocrFinishCallback.onFinish();
                    }
                    authorizing = false;
                }
            }
        };
        // The page is opened with no result callback; it answers later by calling
        // onOcrResultCallback on this singleton.
        Intent intent = new Intent(context, SDKWebActivity.class);
        intent.putExtra("web_url", HostConfig.getWebUrl());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public final void startBytedToken(boolean useIdCard, final Map<String, String> params, final BytedTokenCallback callback) {
        // A call made while a token request is pending returns without ever calling its callback.
        if (bytedTokenRunning) return;
        bytedTokenRunning = true;

        CertRequestManager requestManager = CertRequestManager.InstanceHolder.getInstance();
        // Copied into a local when the call starts, so the request uses the TOS settings in force
        // at that moment.
        BytedCertTosInfo tosConfig = tosInfo;
        CommonRequestCallback requestCallback = new CommonRequestCallback() {
            @Override
            public void onRequestFinish(BDResponse response) {
                if (response.success) {
                    try {
                        JSONObject data = response.jsonData;
                        // A successful response without resp_data, or with data that fails to
                        // parse, falls through to the failure path below and takes the response's
                        // error fields.
                        if (!data.isNull("resp_data")) {
                            JSONObject respData = new JSONObject(data.getString("resp_data"));
                            // bizToken is not in the response; it comes from the current CertInfo.
                            if (callback != null) callback.onBytedTokenFinish(0, "", respData.getString("byted_token"), getCertInfo().bizToken);
                            bytedTokenRunning = false;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                getInstance().executeInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onBytedTokenFinish(response.errorCode, response.errorMsg, "", "");
                        bytedTokenRunning = false;
                    }
                });
            }
        };

        // The request manager is a shared singleton, so this flag keeps the value of whichever
        // token or auth call ran last.
        requestManager.enabled = useIdCard;

        // Build request data.
        HashMap<String, String> tokenData = new HashMap<>();
        // Keys copied from params later with putAll replace these defaults, so a caller's
        // sts_token or ref_source wins.
        tokenData.put("sts_token", getInstance().getCertInfo().uniqueId);
        tokenData.put("ref_source", useIdCard ? "1" : "0");

        // 身份证型数据
        if (useIdCard) {
            String name = params.get("idcard_name");
            String certifyNumber = params.get("idcard_no");

            // A missing or empty field goes through the normal failure path with INVALID_PARAM,
            // which also clears bytedTokenRunning on the main thread.
            if (name == null || certifyNumber == null || name.isEmpty() || certifyNumber.isEmpty()) {
                requestCallback.onRequestFinish(new BDResponse(ResultCodes.Status.INVALID_PARAM));
                return;
            }
            // Both values are encrypted and then URL-encoded before they go into the request.
            String encName = MessageEncryptionTool.native_AES_256_CBC_Encrypt(name);
            String encNumber = MessageEncryptionTool.native_AES_256_CBC_Encrypt(certifyNumber);
            encName = CertRequestManager.urlEncode(encName);
            encNumber = CertRequestManager.urlEncode(encNumber);
            tokenData.put("idcard_name", encName);
            tokenData.put("idcard_no",encNumber);
            // The plaintext keys must be removed before putAll, or the raw name and number would
            // overwrite the encrypted values.
            params.remove("idcard_name");
            params.remove("idcard_no");
        } else if (!useIdCard){
            // The other branch needs a base64 reference image instead of ID fields.
            if(params.get("binary_data_base64") == null || params.get("binary_data_base64").isEmpty()) {
                requestCallback.onRequestFinish(new BDResponse(ResultCodes.Status.INVALID_PARAM));
                return;
            }
            String imageData = params.get("binary_data_base64");
            imageData = CertRequestManager.urlEncode(imageData);
            // Removed so that putAll does not send the raw image as a second field next to the
            // URL-encoded ref_image.
            params.remove("binary_data_base64");
            tokenData.put("ref_image", imageData);
        }
        // Every remaining caller entry is sent as a string; the steps below turn the known ones
        // into their JSON types.
        tokenData.putAll(params);
        JSONObject jsonObject = new JSONObject(tokenData);
        try {
            if (tosConfig != null) {
                JSONObject jsonTosConfig = new JSONObject();
                jsonTosConfig.put("sts_ak", tosConfig.accessKey);
                jsonTosConfig.put("sts_sk", tosConfig.secretKey);
                jsonTosConfig.put("sts_token", tosConfig.stsToken);
                jsonTosConfig.put("bucket", tosConfig.bucket);
                jsonTosConfig.put("endpoint", tosConfig.endpoint);
                jsonTosConfig.put("region", tosConfig.region);
                jsonObject.put("tos_info", jsonTosConfig);
            }
            jsonObject.put("encryption_mode", 0);
            // isNull is true both for a missing key and for JSON null, so each conversion runs
            // only when the caller supplied the field.
            if (!jsonObject.isNull("motion_list")) {
                jsonObject.remove("motion_list");
                JSONArray jsonArray = new JSONArray();
                // A comma list becomes an array: "a,b,c" gives ["a","b","c"]. No spaces are
                // trimmed, so "a, b" gives "a" and " b".
                String[] motions = params.get("motion_list").split(",");
                for(String motion: motions) {
                    jsonArray.put(motion);
                }
                jsonObject.put("motion_list", jsonArray);
            }
            if (!jsonObject.isNull("motion_count")) {
                jsonObject.remove("motion_count");
                // Example: "3" is sent as the number 3; "three" throws NumberFormatException and
                // the call ends with INVALID_PARAM.
                jsonObject.put("motion_count", Integer.parseInt(params.get("motion_count")));
            }
            if (!jsonObject.isNull("fixed_motion_list")) {
                jsonObject.remove("fixed_motion_list");
                JSONArray jsonArray = new JSONArray();
                String[] motions = params.get("fixed_motion_list").split(",");
                for(String motion: motions) {
                    jsonArray.put(motion);
                }
                jsonObject.put("fixed_motion_list", jsonArray);
            }
            if (!jsonObject.isNull("liveness_timeout")) {
                jsonObject.remove("liveness_timeout");
                jsonObject.put("liveness_timeout", Integer.parseInt(params.get("liveness_timeout")));
            }
            if (!jsonObject.isNull("max_liveness_trial")) {
                jsonObject.remove("max_liveness_trial");
                jsonObject.put("max_liveness_trial", Integer.parseInt(params.get("max_liveness_trial")));
            }
        } catch (NumberFormatException e) {
            requestCallback.onRequestFinish(new BDResponse(ResultCodes.Status.INVALID_PARAM));
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("req_key", "cert_token_for_sdk");
        // The server takes a form with a request key and the whole JSON payload as one string
        // field.
        map.put("req_data", jsonObject.toString());
        SignedRequest signedRequest = RequestSigner.InstanceHolder.getInstance().createRequest("POST", "CommonProcess", "2020-08-26", map);
        requestManager.postForm(new MainThreadCallback(requestManager, requestCallback), signedRequest.buildUrl(), signedRequest.headers, map);
    }

    public final void startFaceCert(final Context context,boolean useIdCard, String result, String bizToken, final ResultCallback resultCallback) {
        if (faceCertRunning) return;
        faceCertRunning = true;

        // Both tokens are kept on CertInfo before the request, so they are kept even if it fails.
        // onUploadVideoFinish later reads bytedToken from here.
        getInstance().getCertInfo().bytedToken = result;
        getInstance().getCertInfo().bizToken = bizToken;

        CertRequestManager.InstanceHolder.getInstance().enabled = useIdCard;
        CertRequestManager requestManager = CertRequestManager.InstanceHolder.getInstance();
        CommonRequestCallback requestCallback = new CommonRequestCallback() {
            @Override
            public void onRequestFinish(BDResponse response) {
                if (response.success) {
                    // Stored as a field because the result comes from the liveness activity
                    // through onFaceLiveFinish, not from this request.
                    faceLiveCallback = new FaceLiveCallback() {
                        @Override
                        public void onFaceLiveFinish(BDResponse response) {
                            if (resultCallback != null) resultCallback.onResultFinish(response.errorCode, response.errorMsg, response.jsonData);
                            faceCertRunning = false;
                        }
                    };

                    // Set before the activity starts, so getLiveInfo already returns the new
                    // session data when FaceLivePreActivity opens.
                    liveInfo = new LiveInfo(response);
                    Intent intent = new Intent(context, FaceLivePreActivity.class);
                    // A non-Activity context has no task to start into, so Android needs
                    // FLAG_ACTIVITY_NEW_TASK here.
                    if(!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else {
                    getInstance().executeInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed auth request reports the server's error fields on the main
                            // thread and clears the guard, so startFaceCert can run again.
                            resultCallback.onResultFinish(response.errorCode, response.errorMsg, response.jsonData);
                            faceCertRunning = false;
                        }
                    });
                }
            }
        };
        CertInfoCallback certAuthCallback = new CertInfoCallback(requestManager, requestCallback);
        // Build request data.
        HashMap<String, String> tokenData = new HashMap<>();
        // Reads back the token stored just above; it is the only field of the auth payload.
        tokenData.put("byted_token", BytedFaceLiveManager.getInstance().getCertInfo().bytedToken);
        JSONObject jsonObject = new JSONObject(tokenData);
        Map<String, String> map = new HashMap<>();
        map.put("req_key", "cert_auth");
        map.put("req_data", jsonObject.toString());

        SignedRequest signedRequest = RequestSigner.InstanceHolder.getInstance().createRequest("POST", "CommonProcess", "2020-08-26", map);
        requestManager.postForm(new MainThreadForwardCallback(requestManager, certAuthCallback), signedRequest.buildUrl(), signedRequest.headers, map);
    }


    public final void doOCRH5(final Context context, final OcrCallback callback) {
        // Replaces any pending OCR consumer, including one set by beginAuthorizationWithParams.
        // Only the last caller's callback receives the page result.
        ocrCallback = new OcrCallback() {
            @Override
            public void onOcrFinish(int code, String msg, String certNumber, String name) {
                // Unlike the full flow, the page hook runs before the caller's callback, right
                // when OCR ends.
                if (ocrFinishCallback != null) {
                    ocrFinishCallback.onFinish();
                }
                callback.onOcrFinish(code, msg, certNumber, name);
            }
        };
        Intent intent = new Intent(context, SDKWebActivity.class);
        intent.putExtra("web_url", HostConfig.getWebUrl());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The callback is one-shot: it is cleared after one call, so a second finish report does
     * nothing.
     */
    public final void onFaceLiveFinish(BDResponse response) {
        if (faceLiveCallback != null) {
            faceLiveCallback.onFaceLiveFinish(response);
        }
        faceLiveCallback = null;
    }

    public final void onOcrResultCallback(int code, String msg, String certNumber, String name, H5CallBack.OcrFinish callback) {
        // The page's hook is stored before the OCR callback runs, so every branch of the flow can
        // call it when done. Without a pending callback the hook is not stored at all.
        if (ocrCallback != null) {
            ocrFinishCallback = callback;
            ocrCallback.onOcrFinish(code, msg, certNumber, name);
        }
        // Cleared after use, so only the first result from the page reaches a flow; later results
        // are dropped.
        ocrCallback = null;
    }

    /**
     * Does not clear ocrFinishCallback, so the same hook can be called again by a later flow
     * ending.
     */
    public final void onH5Finish() {
        if (ocrFinishCallback != null) {
            ocrFinishCallback.onFinish();
        }
    }


    public final void onUploadVideoFinish(final int code, final String msg, final String url) {
        if (uploadVideoCallback != null) {
            // The bytedToken is read when the Runnable runs on the main thread, not when the
            // upload finishes. Without an upload callback nothing is posted.
            getInstance().executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    uploadVideoCallback.onUploadFinsh(getCertInfo().bytedToken, code, msg, url);
                }
            });
        }
    }

    public final boolean isLoadSmash() {
        return loadSmash;
    }

    public final String getUserProtocolTitle() {
        // A null title, which setUserProtocol allows, is returned as an empty string.
        return userProtocolTitle==null?"":userProtocolTitle;
    }

    public final List<Pair<String, String>> getUserProtocolParts() {
        // With no parts set, a fixed two-entry default list is created once and kept, so later
        // calls return that same list until setUserProtocol replaces it.
        if (userProtocolParts == null) {
            userProtocolParts = new ArrayList<>();
            Pair<String,String> part1 = new Pair<String,String>("标题1", "123456");
            Pair<String,String> part2 = new Pair<String,String>("标题2", "123456");
            userProtocolParts.add(part1);
            userProtocolParts.add(part2);
        }
        return userProtocolParts;
    }

    public final ThemeConfig getThemeConfig() {
        // Falls back to the shared default ThemeConfig.THEME_CONFIG when no theme has been set.
        return themeConfig == null? ThemeConfig.THEME_CONFIG: themeConfig;
    }


    /**
     * The instance is created when this holder class is first loaded, on the first getInstance
     * call. Class loading makes that creation happen only once across threads.
     */
    static final class InstanceHolder {
        static final BytedFaceLiveManager instance = new BytedFaceLiveManager();
    }
}
