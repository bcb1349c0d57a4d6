/*
 * Downloads a template archive, checks its MD5, optionally XOR-decrypts it, and unzips it into a
 * per-template directory, reporting progress and integer status codes through LiveData.
 * startDownload is the entry point: it reuses a verified download.zip, an existing decrypt.zip or
 * a result directory, and otherwise calls enqueueDownload. enqueueDownload's taskEnd resumes the
 * same verify, decrypt and unzip chain. decryptAndExtract and startUnzip do their file work on an
 * IO thread and report on the main thread. They share one disposable slot, so starting either
 * cancels the other's pending work; releaseDownload and onCleared cancel both the download and
 * that work.
 */
package com.ks.cutout.viewmodel;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.utils.DownloadUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.cutout.entity.DakaCamCutEntity;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;
import com.syridor.common.ZipUtil;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 模板下载、解压缩
 */
public class TemplateDownloadViewModel extends ViewModel {

    /**
     * Replaced on each enqueueDownload and cancelled by releaseDownload.
     */
    private DownloadTask downloadTask;
    /**
     * Single slot shared by the decrypt and unzip chains. startUnzip, called from
     * decryptAndExtract's success handler, disposes the finished decrypt subscription before
     * storing the unzip one.
     */
    private Disposable disposable;

    /**
     * 当前状态
     */
    public MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();

    /**
     * 下载错误码
     */
    public MutableLiveData<Integer> errorCodeLiveData = new MutableLiveData<>();

    /**
     * 下载进度
     */
    public MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();

    //<editor-fold desc="下载">


    /**
     * 创建下载任务
     */
    private void enqueueDownload(DakaCamCutEntity cutEntity) {

        // Status values set in this class are: 1 here when a download is queued, 3 after a
        // verified download, and 4 once config.json is found. Failures set 2 (download end or MD5
        // mismatch, with errorCodeLiveData), 5 to 7 (unzip) or 11 (decrypt). startDownload's early
        // checks set 8 to 10.
        statusLiveData.setValue(1);
        DownloadUtils.cancelAllDownloads();

        VideoLogger.logObject("下载：链接-地-址为" + cutEntity.download);

        // The file name must match getDownloadPath, because verification and decryption read
        // download.zip from this same directory.
        downloadTask = DownloadUtils.createDownloadTask(cutEntity.download,
                getTemplateDir(cutEntity.getTemplateId()),
                "download.zip",
                new DownloadListener1() {
                    @Override
                    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                        // Writes to the caller's entity itself, so other holders of that object
                        // see the change.
                        cutEntity.downloadStatus = 1;
                        VideoLogger.logObject("下载-：开-始-下-载");
                    }

                    @Override
                    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                        VideoLogger.logObject("下载：-自动-重试-");
                    }

                    @Override
                    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                        VideoLogger.logObject("下载：-连接-成-功");
                    }

                    @Override
                    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                        // Percent of totalLength, capped at 100, and 0 while the length is
                        // unknown. For example, 3,500,000 of 7,000,000 bytes gives 50. The long
                        // multiplication happens before the division, so the int cast sees only
                        // the final percentage.
                        int tmp = 0;
                        if (totalLength != 0) {
                            tmp = (int) (currentOffset * 100 / totalLength);
                            tmp = tmp < 100 ? tmp : 100;
                        }
                        progressLiveData.setValue(tmp);
                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task,
                                        @NonNull EndCause cause,
                                        @Nullable Exception realCause,
                                        @NonNull Listener1Assist.Listener1Model model) {
                        // Any cause other than COMPLETED sets status 2 and publishes that cause's
                        // ordinal. On an MD5 mismatch the published code is COMPLETED's ordinal.
                        if (cause == EndCause.COMPLETED) {
                            // A mismatching file has already been deleted by isDownloadValid, so
                            // the next attempt downloads it afresh.
                            if (!isDownloadValid(cutEntity.md5, cutEntity.getTemplateId())) {
                                VideoLogger.logObject("下载：md5校验失败");
                                statusLiveData.setValue(2);
                                errorCodeLiveData.setValue(cause.ordinal());
                                return;
                            }
                            VideoLogger.logObject("下载：下载成功");
                            statusLiveData.setValue(3);
                            // Both branches end in the result directory: an encrypted template
                            // goes through decrypt.zip first, and a plain one unzips download.zip
                            // directly.
                            if (cutEntity.encryption) {
                                //加密-需要解密压缩
                                decryptAndExtract( cutEntity.getTemplateId(), cutEntity.key);
                            } else {
                                startUnzip(getDownloadPath( cutEntity.getTemplateId()),
                                        getResultPath( cutEntity.getTemplateId()));
                            }
                        } else {
                            statusLiveData.setValue(2);
                            errorCodeLiveData.setValue(cause.ordinal());
                            VideoLogger.logObject("下载：下载-失败-" + cause);
                        }
                    }
                });

    }
    //</editor-fold>

    //<editor-fold desc="判断已经存在的文件">

    /**
     * 解压结果是否存在
     */
    private boolean isResultReady(int templateId) {
        // startDownload treats the mere existence of this directory as a finished template.
        final File saveDir = new File(getResultPath(templateId));
        return saveDir.exists();
    }

    /**
     * 解密后的文件是否存在
     */
    private boolean isEncryptedFileReady(int templateId) {
        final File saveDir = new File(getDecryptPath(templateId));
        return saveDir.exists();
    }

    //</editor-fold>

    //<editor-fold desc="解压缩">
    private static void unzipAsync(@Nullable String unSavePath,
                                   @NonNull String savePath,
                                   @NonNull ObservableEmitter<String> emitter) throws Exception {
        // An empty source path completes without onNext, so onUnzipFinished never runs and the
        // status stays as it was. Exceptions from ZipUtil reach onDecryptError through the create
        // lambda.
        if (!TextUtils.isEmpty(unSavePath)) {
            ZipUtil.unzip(unSavePath, savePath);
            emitter.onNext(savePath);
        }
        emitter.onComplete();
    }


    /**
     * Serves as startUnzip's error handler: it deletes the partly written result directory and
     * sets status 5.
     */
    private void onDecryptError(String savePath, Throwable throwable) throws Exception {
        throwable.printStackTrace();
        VideoLogger.logObject("下载：解压-异常");
        FileUtils.deleteFile(savePath);
        statusLiveData.setValue(5);
    }

    /**
     * 解压
     */
    private void startUnzip(String unSavePath, String savePath) {
        VideoLogger.logObject("下载：开始-解压-");
        // Disposing the previous chain keeps at most one decrypt or unzip running per ViewModel.
        if (this.disposable != null) {
            this.disposable.dispose();
        }
        // Each emitted path arrives on the main thread and goes to onUnzipFinished for the
        // config.json check.
        this.disposable = Observable.<String>create(emitter -> unzipAsync(unSavePath, savePath, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        //解压缩成功
                        path -> onUnzipFinished(path),
                        //解压缩-异常
                        throwable -> onDecryptError(savePath, throwable)
                );
    }
    //</editor-fold>

    //<editor-fold desc="校验">

    /**
     * 校验md5，不一致时删除已下载的文件
     */
    private boolean isDownloadValid(String md5, int templateId) {
        // Hashes download.zip and compares the hash with the expected md5 using an exact,
        // case-sensitive match. A missing file returns false, and a mismatch also deletes the
        // file.
        final File saveDir = new File(getDownloadPath(templateId));
        if (saveDir.exists()) {
            final String saveMd5 = Md5Util.md5File(saveDir);
            boolean verifySuccess = TextUtils.equals(md5, saveMd5);
            if (verifySuccess) {
                return true;
            }
            saveDir.delete();
        }
        return false;
    }
    //</editor-fold>

    //<editor-fold desc="解密">
    /**
     * 解密，逐块与 key 异或
     */
    private boolean xorDecrypt(File inputFile, File outFile, int key) {
        // XORs every byte with only the low 8 bits of key, because the result is cast back to a
        // byte; key 0x1FF acts like 0xFF. It returns false when the input is missing or any read
        // or write throws, and true otherwise.
        VideoLogger.logObject("下载：解密文件" + key);
        if (inputFile == null || !inputFile.exists()) {
            return false;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        byte[] buffer;
        try {
            inputStream = new FileInputStream(inputFile);
            outputStream = new FileOutputStream(outFile);

            buffer = new byte[1024];
            int len = inputStream.read(buffer);
            while (len != -1) {
                int size = len;
                // Sizing the array to exactly len bytes keeps leftover bytes from an earlier,
                // longer read out of the last chunk.
                byte[] temp = new byte[size];
                for (int i = 0; i < size; i++) {
                    temp[i] = (byte) (buffer[i] ^ key);
                }
                outputStream.write(temp);
                outputStream.flush();
                len = inputStream.read(buffer);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            VideoLogger.logObject("下载：解密失败");
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 解密下载好的文件
     */
    private void decryptAndExtract(int templateId, int key) {
        // Decrypts download.zip into decrypt.zip on an IO thread, then chains into startUnzip on
        // success. Both a false result and a thrown error set status 11.
        if (this.disposable != null) {
            this.disposable.dispose();
        }
        this.disposable = Observable.fromCallable(() -> xorDecrypt(new File(getDownloadPath(templateId)),
                new File(getDecryptPath(templateId)), key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(decrypt -> {
                    if (decrypt) {
                        startUnzip(getDecryptPath(templateId), getResultPath(templateId));
                    } else {
                        statusLiveData.setValue(11);
                    }
                }, throwable -> statusLiveData.setValue(11));
    }
    //</editor-fold>

    /**
     * 解压缩之后
     */
    private void onUnzipFinished(String savePath) throws Exception {
        // Status 4 requires a config.json directly inside the result directory; without it the
        // status is 7.
        if (TextUtils.isEmpty(savePath)) {
            VideoLogger.logObject("下载：解压-后路径-为空");
            statusLiveData.setValue(6);
            return;
        }
        final File saveDir = new File(savePath);
        final File configFile = new File(saveDir, "config.json");
        if (!configFile.exists()) {
            statusLiveData.setValue(7);
            return;
        }
        VideoLogger.logObject("下载：解压-成功");
        statusLiveData.setValue(4);
    }

    /**
     * 释放下载
     */
    public void releaseDownload(){
        // Leaves the LiveData values unchanged, so a later startDownload resumes from whatever
        // files remain on disk.
        DownloadUtils.cancelDownload(downloadTask);
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        downloadTask = null;
    }

    /**
     * 开始下载
     */
    public void startDownload(DakaCamCutEntity cutEntity){

        // Checks run in order: null entity gives 8, empty link 9, no network 10. The network check
        // comes before any local file check, so even a fully extracted template reports 10 while
        // offline.
        if (cutEntity == null){
            statusLiveData.setValue(8);
            return;
        }

        final int templateId = cutEntity.getTemplateId();
        String link = cutEntity.download;
        if (TextUtils.isEmpty(link)) {
            statusLiveData.setValue(9);
            return;
        }
        final boolean isNetAvailable = NetworkUtil.isNetworkAvailable(ApplicationHolder.getApplication());
        if (!isNetAvailable) {
            statusLiveData.setValue(10);
            return;
        }
        // 已下载且校验通过
        if (isDownloadValid(cutEntity.md5, cutEntity.getTemplateId())) {
            if (isResultReady(templateId)) {
                VideoLogger.logObject("下载-：已下载-解密解-压过-文件" + templateId);
                statusLiveData.setValue(4);
            } else if (cutEntity.encryption) {
                if (isEncryptedFileReady(templateId)) {
                    VideoLogger.logObject("下载：-已下-载解-密文-件" + templateId);
                    startUnzip(getDecryptPath(templateId), getResultPath(templateId));
                } else {
                    VideoLogger.logObject("下载：-已下-载-过-文-件" + templateId);
                    decryptAndExtract(templateId, cutEntity.key);
                }
            } else {
                startUnzip(getDownloadPath(templateId), getResultPath(templateId));
            }
            return;
        }

        //开始下载
        enqueueDownload( cutEntity);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        releaseDownload();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }


    private String getDecryptPath(int templateId) {
        return getTemplateDir(templateId) + "decrypt.zip";
    }

    /**
     * Ends with a separator, so the helpers can simply append a name: template 42 gives the
     * "template" directory, then /42/ and then download.zip, decrypt.zip or result.
     */
    private String getTemplateDir(int templateId) {
        return StorageUtil.getOrCreateExternalDir(ApplicationHolder.getApplication(), "template") + File.separator + templateId + File.separator;
    }

    private String getResultPath(int templateId) {
        return getTemplateDir(templateId) + "result";
    }

    private String getDownloadPath(int templateId) {
        return getTemplateDir(templateId) + "download.zip";
    }
}
