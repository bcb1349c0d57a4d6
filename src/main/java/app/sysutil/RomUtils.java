/*
 * Identifies the device maker from Build values and reports a few other device facts. Each isX
 * check goes through matchesBrand, which compares its names case-insensitively with both
 * Build.BRAND and Build.MANUFACTURER. romName tries four of those checks in a fixed order and
 * falls back to "other". androidVersion groups the SDK level into a short label, and androidId
 * reads the device ID setting.
 */
package app.sysutil;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class RomUtils {

    public static final String ONEPLUS = "oneplus";
    private static final String SMARTISAN = "smartisan";
    private static final String SAMSUNG = "samsung";
    private static final String OTHER = "other";
    private static final String MEIZU = "meizu";
    private static final String OPPO = "oppo";
    private static final String XIAOMI = "xiaomi";
    private static final String HUAWEI = "huawei";
    private static final String HONOR = "honor";
    private static final String VIVO = "vivo";

    /**
     * True if any given name matches either the brand or the manufacturer, so a device matches
     * when only one of the two carries the name; with no names it returns false.
     */
    private static boolean matchesBrand(String ...roms) {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        for (String rom : roms) {
            if (rom.equalsIgnoreCase(brand) || rom.equalsIgnoreCase(manufacturer)){
                return true;
            }
        }
        return false;
    }

    public static String androidId(Context context){
        String androidId = "";
        try {
            androidId = android.provider.Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            // If the read throws, the current time in milliseconds, as a string, is returned
            // instead.
            androidId = System.currentTimeMillis() + "";
        }
        return androidId;
    }

    public static String romName(){
        // The order settles which label wins: Huawei or Honor is tested first and both report
        // "huawei", while devices that match only the Samsung, OnePlus, Meizu or Smartisan checks
        // report "other".
        if (isHuaweiOrHonor()) {
            return HUAWEI;
        } else if (isOppo()) {
            return OPPO;
        } else if (isVivo()) {
            return VIVO;
        } else if (isXiaomi()) {
            return XIAOMI;
        } else {
            return OTHER;
        }
    }

    public static boolean isSamsung(){
        return matchesBrand(SAMSUNG);
    }

    public static boolean isOppo(){
        return matchesBrand(OPPO);
    }

    public static boolean isOnePlus(){
        return matchesBrand(ONEPLUS);
    }

    public static boolean isSmartisan(){
        return matchesBrand(SMARTISAN);
    }

    public static boolean isMeizu(){
        return matchesBrand(MEIZU);
    }

    public static boolean isXiaomi(){
        return matchesBrand(XIAOMI);
    }

    public static String androidVersion(){
        String sysVersion = "";
        // Every SDK level below P, such as API 26 or 21, is reported as "8"; P, Q and R map to
        // "9", "10" and "11", and anything newer gets the label meaning above 11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            sysVersion = "8";
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
            sysVersion = "9";
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
            sysVersion = "10";
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R){
            sysVersion = "11";
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R){
            sysVersion = "11以上";
        }
        return sysVersion;
    }

    public static boolean isVivo(){
        return matchesBrand(VIVO);
    }

    public static boolean isHuaweiOrHonor() {
        return matchesBrand(HUAWEI, HONOR);
    }
}
