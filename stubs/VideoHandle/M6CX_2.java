// Stand-in for the FFmpeg video editing library's editor listener (see Y5Wh_2).
package VideoHandle;

public interface M6CX_2 {
    void onSuccess();

    /** The edit failed. */
    void fGW6();

    void onProgress(float progress);
}
