/*
 * Hooks into the base application's lifecycle callbacks to start the app module.
 * onCreateMainProcess pre-initialises statistics and records the first-install version. startInit
 * and delayInit both call initSdks, which sets up HTTP, the downloader, statistics, the load-more
 * view and the RxJava error handler. initSdks then gives WebView a per-process data directory. For
 * that, setupWebViewDataDir picks a directory suffix and clearWebViewLock checks that directory's
 * lock file.
 */
package app.module;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.chad.library.adapter.base.module.LoadMoreModuleConfig;
import com.ks.app.view.DakaCamLoadMoreView;
import com.ks.base.application.DefaultBaseApplication;
import com.ks.base.common.StorageKeys;
import com.ks.base.http.HttpConfigImpl;
import com.ks.base.http.HttpManager;
import com.ks.base.utils.DownloadUtils;
import com.syridor.common.AppBuildConfig;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import app.cache.CacheUtil;
import app.stats.CommonStatistics;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class AppApplication extends DefaultBaseApplication {

    @Override
    public void onTrimMemory(int level) {

    }

    private void initDefaultPreference(){
        // The default of 0 stands for a missing key, so only the first launch stores the build's
        // versionCode; later launches keep the stored value.
        int installVersionCode = CacheUtil.getIntFromDefault(StorageKeys.INSTALL_VERSION_KEY, 0);
        if (installVersionCode == 0){
            //首次安装
            CacheUtil.putIntToDefault(StorageKeys.INSTALL_VERSION_KEY, AppBuildConfig.versionCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void clearWebViewLock(Context app, String suffix){
        // For the main process the suffix is "", giving <dataDir>/app_webview/webview_data.lock.
        String path = app.getDataDir().getAbsolutePath()+ "/app_webview" + suffix + "/webview_data.lock";
        File lockFile = new File(path);

        if (lockFile.exists()){
            try{
                // tryLock returns null when another holder has an overlapping lock. If the lock is
                // taken it is released at once; otherwise the file is deleted and recreated empty,
                // but only if the delete succeeded.
                FileLock lock = new RandomAccessFile(lockFile, "rw").getChannel().tryLock();
                if (lock != null){
                    lock.close();
                }else {
                    ensureFile(lockFile, lockFile.delete());
                }
            }catch (Exception e){
                e.printStackTrace();
                // On failure the file is deleted if present and recreated only when that delete
                // succeeded.
                ensureFile(lockFile, lockFile.exists() ? lockFile.delete() : false);
            }
        }
    }


    private static void logThrowable(Throwable e) throws Exception {
        if (e != null && e.getMessage() != null){
            VideoLogger.warn(e.getMessage());
        }
    }

    private void initSdks(Application app){
        HttpManager.getInstance().init(new HttpConfigImpl());
        DownloadUtils.initDownloader();
        DownloadUtils.configureDownloader();

        // The handler is installed on a separate thread, so it may not be in place yet when
        // initSdks returns.
        new Thread(()->{
            initRxErrorHandler();
        }).start();
        CommonStatistics.initUmeng(ApplicationHolder.getApplication());


        LoadMoreModuleConfig.setDefLoadMoreView(new DakaCamLoadMoreView());

        setupWebViewDataDir(app);
    }

    private void ensureFile(File path, boolean success){
        try {
            // Creates an empty file only after a successful delete left no file; errors are
            // printed and swallowed.
            if (success && !path.exists()) {
                path.createNewFile();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void setupWebViewDataDir(Context context) {
        // Application.getProcessName and WebView.setDataDirectorySuffix need API 28, so older
        // versions skip all of this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try{
            String suffix = "";
            String processName = Application.getProcessName();
            // Only processes other than the main one get a suffix; an empty process name falls
            // back to the package name, giving "_" plus the package name.
            if (!TextUtils.equals(context.getPackageName(), processName)) {
                if (TextUtils.isEmpty(processName)){
                    processName = context.getPackageName();
                }
                // Android requires the suffix to be set before any WebView is used in the process.
                WebView.setDataDirectorySuffix(processName);
                suffix = "_" + processName;
            }
            clearWebViewLock(context, suffix);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void delayInit(Application app) {
        super.delayInit(app);
        VideoLogger.warn("app模块-延迟初始化");
        initSdks(app);
    }

    @Override
    public void onCreateMainProcess(Application app) {
        super.onCreateMainProcess(app);
        CommonStatistics.preInitUmeng(app);
        initDefaultPreference();
    }

    @Override
    public void startInit(Application app) {
        super.startInit(app);
        VideoLogger.warn("app模块-立即初始化");
        initSdks(app);
    }


    /**
     * 全局处理RxJava异常，防止抛出异常导致App崩溃
     */
    private static void initRxErrorHandler() {
        // Errors reaching RxJava's global handler are logged by message rather than rethrown;
        // errors with a null message are dropped silently.
        RxJavaPlugins.setErrorHandler(e -> logThrowable(e));
    }
}
