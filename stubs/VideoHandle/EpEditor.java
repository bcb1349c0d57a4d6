// Stand-in for the FFmpeg video editing library's editor (see EpVideo). No codec is rebuilt: the
// edit writes the input video to the output path on a background thread, without re-encoding
// (size, frame rate and time range stay those of the input), then reports success; a missing or
// unreadable input reports failure.
package VideoHandle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class EpEditor {

    /** Output settings: path, size and frame rate. */
    public static class OutputOption {
        final String outPath;
        int width;
        int height;
        public int frameRate;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static void exec(EpVideo video, OutputOption output, OnEditorListener listener) {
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
                listener.onFailure();
            }
        }, "video-edit").start();
    }
}
