/*
 * Callback contract that keys every event by the local path, so one listener can follow several
 * uploads.
 */
package upload;

/**
 * Progress and result of one file upload; path is the local file that is uploaded.
 */
public interface UploadListener {

    void onProgress(String path, int percent);

    void onSuccess(String path, String url);

    void onFailure(String path, int code, String message);
}
