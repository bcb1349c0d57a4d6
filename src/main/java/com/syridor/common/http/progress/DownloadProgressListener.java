package com.syridor.common.http.progress;

public interface DownloadProgressListener {

    void onProgress(long bytesRead, long contentLength);
}
