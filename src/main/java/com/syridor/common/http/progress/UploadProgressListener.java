package com.syridor.common.http.progress;

public interface UploadProgressListener {

    void onProgress(long bytesWritten, long contentLength);
}
