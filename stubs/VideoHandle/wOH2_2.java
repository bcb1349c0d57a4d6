// Stand-in for the FFmpeg video editing library's editor (see Y5Wh_2). No codec is rebuilt: the
// edit writes the input video to the output path on a background thread, without re-encoding
// (size, frame rate and time range stay those of the input), then reports success; a missing or
// unreadable input reports failure.
package VideoHandle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class wOH2_2 {

    /** Output settings: path, size and frame rate. */
    public static class YSyw_2 {
        final String outPath;
        int width;
        int height;
        public int sALb;

        public YSyw_2(String outPath) {
            this.outPath = outPath;
        }

        public void Vezw(int width) {
            this.width = width;
        }

        public void M6CX(int height) {
            this.height = height;
        }
    }

    public static void aq0L(Y5Wh_2 video, YSyw_2 output, M6CX_2 listener) {
        new Thread(() -> {
            try {
                File out = new File(output.outPath);
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                Files.copy(new File(video.path).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                listener.onProgress(1f);
                listener.onSuccess();
            } catch (IOException | RuntimeException e) {
                listener.fGW6();
            }
        }, "video-edit").start();
    }
}
