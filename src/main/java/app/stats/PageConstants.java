/*
 * Page names for statistics events. Casing differs between values: "startpage" and "myworks" are
 * lowercase, while "homePage" and "modelPage" are camelCase.
 */
package app.stats;

public class PageConstants {  //页面统计
    /**
     * VIP, MODEL, LOGIN and ALL hold the same strings as the EventConstants fields of those names,
     * so a joined name cannot show which class a part came from.
     */
    public static final String VIP = "vip";
     public static final String TARGET = "target";
     public static final String MODEL = "model";

     public static final String API = "api";
    public static final String MATERIAL_PAGE = "materialPage";

    public static final String LOGIN = "login";
    public static final String FREE_TEMPLATE = "freeTemplate";

    public static final String SHARE_PAGE = "sharePage";
   

    /**
     * 开启页
     */
    public static final String START_PAGE = "startpage";
    /**
     * 模板页
     */
    public static final String MODEL_PAGE = "modelPage";
 
    public static final String HOME_PAGE = "homePage";
    
    public static final String MY_PAGE = "myPage";

    public static final String MY_WORKS = "myworks";

    public static final String ALL = "all";

    public static final String PRIVACY = "privacy";

    
    /**
     * The values from FACE_SHOW to VIP_CONTACT are lowercase except ADD_PAGE.
     */
    public static final String FACE_SHOW = "faceshow";
    public static final String KOU_KOU = "koukou";
    public static final String KA_DIAN = "kadian";
    public static final String KOU_BODY = "koubody";
    public static final String KOU_FACE = "kouface";
    public static final String ADD_PAGE = "addPage";
    public static final String VIP_CONTACT = "vipcontact";

  

}
