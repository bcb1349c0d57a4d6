// Stand-in for the FFmpeg video editing library EpMedia behind the VideoHandle imports (native, not
// served): the input video and the time range to keep.
package VideoHandle;

public class EpVideo {
    final String path;
    int clipStart = -1;
    int clipDuration = -1;

    public EpVideo(String path) {
        this.path = path;
    }

    /** Keeps durationSec seconds from startSec. */
    public EpVideo clip(int startSec, int durationSec) {
        clipStart = startSec;
        clipDuration = durationSec;
        return this;
    }
}
