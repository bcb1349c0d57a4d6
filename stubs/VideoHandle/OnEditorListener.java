// Stand-in for the FFmpeg video editing library's editor listener (see EpVideo).
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    /** The edit failed. */
    void onFailure();

    void onProgress(float progress);
}
