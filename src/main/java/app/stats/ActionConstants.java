/*
 * Action words for statistics event names, held as fixed lowercase or camelCase strings.
 */
package app.stats;

public class ActionConstants {
    /**
     * START and SHOW hold the same strings as StatusConstants.START and SHOW, and CLOSE and VIP
     * hold the same strings as EventConstants.CLOSE and VIP, so once joined into a name they
     * cannot be told apart.
     */
    public static final String START = "start";
    public static final String ALLOW = "allow";
    public static final String CANCEL= "cancel";
    public static final String LOAD = "load";
    public static final String CLOSE = "close";
    public static final String FINISH = "finish";
    public static final String DENY = "deny";
    public static final String KILL = "kill";
    public static final String CLICK = "click";
    public static final String SHOW= "show";
    /**  请求 */
    public static final String REQUEST = "request";
   
    /** 退出 */
    public static final String EXIT = "exit";

    public static final String MODEL_SUBMIT = "modelSubmit";
    public static final String VIP = "vip";
    
    public static final String WRONG_DIALOG = "wrongDialog";

    public static final String SWITCH_DURATION = "switchDuration";
  
    public static final String REWARD = "reward";

    public static final String SCROLL = "scroll";

    public static final String ADD_WX = "addwx";

    public static final String QUIT = "quit";

    public static final String PAY = "pay";



}
