/*
 * Event-id strings for statistics event names. Values mix lowercase, camelCase and capitalised
 * forms, and these are case-sensitive strings, so each value must be used exactly as written.
 */
package app.stats;

public class EventConstants {

     public static final String SET_UP = "setUp";

     public static final String DY_SHARE = "dyshare";
     /**
      * MODEL, ALL and LOGIN share their strings with the fields of the same names in
      * PageConstants.
      */
     public static final String MODEL = "model";
     public static final String EDIT = "edit";
     public static final String ALL = "all";
     public static final String SHARE = "share";
     public static final String RECOMMEND_DIALOG = "recommendDialog";
     /**
      * There is no separator here: this is MATERIAL_DIALOG plus "out", unlike the
      * underscore-joined values below.
      */
     public static final String MATERIAL_DIALOG_OUT = "materialdialogout";
 
     public static final String QQ_SHARE = "qqshare";
     /**
      * Already holds VIDEO_PAGE and "_save" joined by an underscore, the same shape
      * CommonStatistics produces when it joins fields, so an eventId "videopage" with status
      * "save" yields the same name ending as this value with no status.
      */
     public static final String VIDEO_PAGE_SAVE = "videopage_save";
     public static final String WORKS = "works";
     /**
      * Same string as ActionConstants.CLOSE.
      */
     public static final String CLOSE = "close";
     public static final String UNLOCK = "unlock";
     public static final String VIDEO_PAGE_SHARE = "videopage_share";
 
     public static final String MATERIAL_DIALOG = "materialdialog";

    public static final String VIDEO_PAGE = "videopage";

   public static final String SHOT= "shot";

    public static final String PHOTO_SURE_PAGE = "photosurepage";

    public static final String LOGIN = "login";

    public static final String PHOTO_WRONG = "photowrong";

   
    public static final String MAKE = "make";
	public static final String OPTIONAL = "optional";
    public static final String WAITOR = "waitor";

    /**
     * TEMPLATE_LIST and RETRY run together without a separator, with RETRY's first letter
     * capitalised.
     */
    public static final String TEMPLATE_LIST_RETRY = "templatelistRetry";

    public static final String RETRY = "retry";

    public static final String ROUND2 = "round2";


    public static final String PRE_MAKE_DIALOG = "preMakeDialog";

    public static final String VIDEO_CANCEL = "videocancel";

    public static final String TEMPLATE_LIST = "templatelist";

    public static final String CANCEL_BUTTON = "cancelButton";

    public static final String CHOOSE_OTHERS = "chooseothers";

    public static final String WUCHU = "wuchu";
	
    /**
     * Starts with a capital C like CASHIER; the QUESTION and PAID values below extend it with
     * "_question" and "_paid".
     */
    public static final String CASHIER_CONFIRM_DIALOG = "Cashier_confirmDialog";

    public static final String VIDEO_PUSH = "videopush";
    public static final String THIRD_PARTY = "thirdparty";

    public static final String PHOTO = "photo";

    public static final String JILI_AD_TOAST = "jiliadToast";

    public static final String PANGOLIN = "pangolin";
    public static final String ALBUM= "album";
    public static final String TAB = "tab";
    public static final String OS_CONFIG = "osConfig";

    public static final String PANGOLIN_JILI_AD = "pangolinJiliad";
	/**
	 * CAMERA_ACCESS, PHOTO_ACCESS and IMEI_ACCESS all end in "access" and are written fully in
	 * lowercase.
	 */
	public static final String CAMERA_ACCESS= "cameraaccess";
    public static final String ACTIVITY = "activity";

    public static final String FIRST_TIME = "firstTime";
    public static final String PHOTO_ACCESS = "photoaccess";

     public static final String MY_BANNER = "myBanner";

    public static final String QQ_JILI_AD = "qqJiliad";

    public static final String INSERT_AD = "insertad";

    /**
     * This is PHOTO_SURE_PAGE with "_sure"; PHOTO_SURE_PAGE_ANEW adds "_anew" the same way.
     */
    public static final String PHOTO_SURE_PAGE_SURE = "photosurepage_sure";

        public static final String WXQ_SHARE = "wxqshare";
        public static final String QQ= "qq";

    /**
     * PANGOLIN_SIDE and QQ_SIDE follow the same camelCase prefix pattern as PANGOLIN_JILI_AD and
     * QQ_JILI_AD.
     */
    public static final String PANGOLIN_SIDE = "pangolinSide";

    public static final String QQ_SIDE = "qqSide";

    /**
     * NEW_INSERT_AD and OLD_INSERT_AD capitalise the I, while INSERT_AD is all lowercase.
     */
    public static final String NEW_INSERT_AD = "newInsertad";

    public static final String LEAVE_BUTTON = "leaveButton";

    public static final String AD = "ad";

    public static final String OLD_INSERT_AD = "oldInsertad";

    public static final String PHOTO_SURE_PAGE_ANEW = "photosurepage_anew";

    public static final String DELETE = "delete";

    public static final String FRIEND_SHARE = "friendshare";

    public static final String SETTING = "setting";

    public static final String VIDEO_MAKE = "videomake";


    public static final String CONFIG = "config";
    public static final String RETURN = "return";

    public static final String RECOMMEND_SR= "recommendSR";
    public static final String CASHIER = "Cashier";
    public static final String CAMERA_CHANGE = "camerachange";

    public static final String CASHIER_CONFIRM_DIALOG_QUESTION = "Cashier_confirmDialog_question";

    public static final String CASHIER_CONFIRM_DIALOG_PAID = "Cashier_confirmDialog_paid";

    public static final String FACE_SCAN = "facescan";


    /**
     * Same value as ActionConstants.VIP and PageConstants.VIP.
     */
    public static final String VIP = "vip";

    public static final String IMEI_ACCESS = "imeiaccess";


    public static final String CHANNEL = "channel";

    public static final String FINGER = "finger";

    public static final String OTHER_EFFECT = "otherEffect";

}
