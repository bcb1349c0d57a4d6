/*
 * Shared constants: three integer work statuses, plus string keys for channel, page, work,
 * template and album values.
 */
package galberio;

public class GalbeRioKeys {

  /**
   * Statuses run from 1 to 3 in the order pending, processing, done, so zero matches none of them.
   */
  public static final int STATUS_PENDING = 1;
  public static final int STATUS_PROCESSING = 2;
  public static final int STATUS_DONE = 3;

  public static final String KEY_CHANNEL_ID = "channel_id";

  public static final String KEY_PAGE = "page";

  public static final String KEY_WORK_ID = "workId";

  public static final String KEY_IS_FINISH = "isFinish";

  public static final String KEY_TEMPLATE_ID = "template_id";

  public static final String KEY_PARAM_TEMPLATE = "param_template";
  public static final String KEY_PARAM_WORK = "param_work";

  public static final String KEY_ALBUM_PATH = "albumPath";
}
