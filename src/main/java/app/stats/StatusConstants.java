/*
 * Status strings; START and SHOW equal ActionConstants.START and SHOW exactly.
 */
package app.stats;

public class StatusConstants {

    public static final String  START = "start";
    public static final String  FAIL = "fail";
    public static final String  SUCCESS = "success";
    public static final String  REASON = "reason";
    public static final String  SHOW = "show";
}
