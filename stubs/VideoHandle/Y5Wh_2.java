// Stand-in for the FFmpeg video editing library behind the VideoHandle imports (native, not
// served): the input video and the time range to keep.
package VideoHandle;

public class Y5Wh_2 {
    final String path;
    int clipStart = -1;
    int clipDuration = -1;

    public Y5Wh_2(String path) {
        this.path = path;
    }

    /** Keeps durationSec seconds from startSec. */
    public Y5Wh_2 Y5Wh(int startSec, int durationSec) {
        clipStart = startSec;
        clipDuration = durationSec;
        return this;
    }
}
