/*
 * String keys and integer type codes kept in one place so callers use identical spellings.
 */
package com.ks.galberio;

public class GalbeRioKeys {
    public static final String albumPathParam = "albumPath";
    public static final String pageParam = "page";
    /**
     * This key is snake case, unlike most of its neighbours, so it must be spelled exactly as
     * written here.
     */
    public static final String channelIdParam = "channel_id";
    public static final String wallPaperIdParam = "wallPaperId";
    public static final String wallPaperTypeParam = "wallPaperType";
    public static final String templateParam = "param_template";
    public static final String templateIdParam = "template_id";
    public static final String fromListParam = "fromList";
    public static final String fromMyPageParam = "fromMyPage";
    public static final String workParam = "param_work";
    public static final String specialIdParam = "specialId";
    public static final String specialTitleParam = "specialTitle";
    public static final String specialTypeParam = "specialType";
    /**
     * Each Alt constant equals its Mode counterpart (1, 2, 3), so a comparison cannot tell a value
     * from one set apart from the other; only the Mode set goes up to 5.
     */
    public static final int typeOneAlt = 1;
    public static final int typeOneMode = 1;
    public static final int typeTwoMode = 2;
    public static final int typeTwoAlt = 2;
    public static final int typeThreeMode = 3;
    public static final int typeThreeAlt = 3;
    public static final int typeFourMode = 4;
    public static final int typeFiveMode = 5;
}
