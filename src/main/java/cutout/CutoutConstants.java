/*
 * Shared integer and string constants for the cutout code: eleven TYPE values numbered 1 to 11,
 * three COUNT values and a set of string keys.
 */
package cutout;

public class CutoutConstants {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;
    public static final int TYPE_EIGHT = 8;
    public static final int TYPE_NINE = 9;
    public static final int TYPE_TEN = 10;
    public static final int TYPE_ELEVEN = 11;

    /**
     * The key strings mix spelling styles, such as channel_id next to isFinish or albumPath, so
     * code that stores and reads a value must use the same constant rather than retyping the text.
     */
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_CHANNEL_TITLE = "channel_title";

    public static final String KEY_IS_FINISH = "isFinish";
    public static final String KEY_TEMPLATE_ID = "template_id";

    public static final String KEY_ALBUM_PATH = "albumPath";

    /**
     * The COUNT constants hold only their own numbers, 1 to 3, declared out of order.
     */
    public static final int COUNT_TWO = 2;
    public static final int COUNT_THREE = 3;
    public static final int COUNT_ONE = 1;

    public static final String KEY_PAGE = "page";

    public static final String KEY_ENTITY = "entity";
    public static final String KEY_PARAM_WORK = "param_work";
    public static final String KEY_PARAM_TEMPLATE = "param_template";

    public static final String KEY_CUTOUT_URL = "cutout_url";
    public static final String KEY_WORK_ID = "workId";
}
