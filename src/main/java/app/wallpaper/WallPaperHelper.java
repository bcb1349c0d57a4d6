/*
 * Looks up an IWallPaperService through ARouter at path "/wall/paper" on every call and passes the
 * Activity to it. When the lookup gives null, both public methods return false.
 */
package app.wallpaper;

import android.app.Activity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.xs.ads.service.IWallPaperService;

public class WallPaperHelper {
    public static boolean tryOpenWallPaper(Activity activity){
        IWallPaperService service = getWallPaperService();
        if (service != null){
            return service.applyWallpaper(activity);
        }
        return false;
    }
 
    private static IWallPaperService getWallPaperService() {
        Postcard build = ARouter.getInstance().build("/wall/paper");
        return (IWallPaperService) build.navigation();
    }

    public static boolean isWallPaperEnabled(Activity activity){
        IWallPaperService service = getWallPaperService();
        if (service != null){
            return service.isSupported(activity);
        }
        return false;
    }
}
