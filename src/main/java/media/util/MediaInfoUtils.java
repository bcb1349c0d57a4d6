package media.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.syridor.common.VideoLogger;

import java.io.File;
import java.io.IOException;

/**
 * @des 视频信息
 */
public class MediaInfoUtils {


    /**
     * 获取视频宽度
     */
    public static int getVideoWidth(String path) {


        // An empty path or a file that does not exist returns -1 before any retriever is created.
        if (!isFileExists(path))
            return -1;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        release(retriever);

        int width = 0;
        // A missing or non-numeric width makes Integer.valueOf throw, and that is also reported as
        // -1.
        try {
            width = Integer.valueOf(str);
        } catch (Exception e) {
            return -1;
        }
        return width;
    }

    /**
     * 获取视频高度
     */
    public static int getVideoHeight(String path) {
        if (!isFileExists(path))
            return -1;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String nWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        int height = 0;
        // An absent or unparseable height likewise yields -1.
        try {
            height = Integer.valueOf(nWidth);
        } catch (Exception e) {
            return -1;
        }
        return height;
    }


    /**
     * 获取对应视频帧数
     */
    public static int getFrameCount(String path) {
        if (!isFileExists(path))
            return -1;

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(path);
        String frameCount = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
        int count = 0;
        // Unlike width and height, an unparseable frame count is logged and returned as 0; -1 only
        // means the file is missing.
        try {
            count = Integer.valueOf(frameCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VideoLogger.logObject("\u81ea\u5b9a\u4e49\u88c1\u526a\u540e\u5e27\u6570:" + count);
        release(retr);
        return count;
    }

    /**
     * 获取视频类型
     */
    public static String getMimeType(String path) {

        // Null for a missing file; otherwise whatever the retriever reports, which may itself be
        // null.
        if (!isFileExists(path))
            return null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

    }


    /**
     * 获取视频的帧率
     */
    public static double getFrameRate(String path) {


        if (!isFileExists(path))
            return -1;


        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(path);
//视频时长（毫秒）
        String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        long duration2 = 0;
        // A parse failure leaves duration2 at 0, which makes time and fps 0 below.
        try {
            duration2 = Long.valueOf(duration);
        } catch (Exception e) {

            e.printStackTrace();
        }

        VideoLogger.logObject("\u81ea\u5b9a\u4e49\u88c1\u526a\u540e\u89c6\u9891 \u65f6\u957f(\u6beb\u79d2):" + duration);


//获取总帧数

        String frameCount = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);


        long count = 0;
        try {
            count = Long.valueOf(frameCount);
        } catch (Exception e) {

            e.printStackTrace();
        }

        VideoLogger.logObject("\u81ea\u5b9a\u4e49\u88c1\u526a\u540e\u5e27\u6570:" + count);


//平均1帧时间间隔：毫秒
        double time = 0;
        // Average milliseconds per frame, e.g. 10000 ms over 300 frames gives about 33.3 ms. A
        // zero count skips the division and leaves time at 0.
        if (count != 0)
            time = (1.0 * duration2) / count;
        VideoLogger.logObject("\u81ea\u5b9a\u4e49\u88c1\u526a\u540e \u5e73\u5747\u6bcf\u5e27\u65f6\u95f4\u95f4\u9694:" + time);

//每秒帧数
        double fps = 0;
        // Frames per second from the interval, e.g. 1000 / 33.3 gives about 30. A zero interval
        // returns 0 rather than infinity.
        if (time != 0)
            fps = (1000.00 * 1) / time;
        VideoLogger.logObject("\u81ea\u5b9a\u4e49\u88c1\u526a\u540e \u8ba1\u7b97\u5f97\u5230\u7684\u5e27\u7387:" + fps);
        release(retr);
        return fps;


    }


    /**
     * True only for a non-empty path naming something that exists on disk.
     */
    private static boolean isFileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);

            return file.exists();
        }

        return false;
    }

    /** release() declares IOException since API 29; a retriever that fails to release is dropped. */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
