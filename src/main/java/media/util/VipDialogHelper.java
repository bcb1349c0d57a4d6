/*
 * Shared constants for custom templates, and a helper that shows a one-button prompt dialog.
 */
package media.util;

import android.app.Activity;

import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.videoedit.R;

/**
 *
 * @describe 视频模板
 */
public class VipDialogHelper {




    public static final String REAL_NAME_REQUIRED_KEY = "custome_template_need_real_name";
    public static final String REAL_NAME_VERIFIED_KEY = "custome_template_already_real_name";

    /**
     * Builds the dialog from activity string resources for its content, title and confirm text,
     * and passes the caller's listener in to receive the button action. show is called at once.
     */
    public static void showVipRequiredDialog(Activity activity, OneButtonDialog.OneButtonListener listener) {
        final OneButtonDialog vipNeededDialog = OneButtonDialog.create(activity);
        vipNeededDialog.setContentText(activity.getString(R.string.custom_need_to_be_highvip))
                .setTitleText(activity.getString(R.string.tips))
                .setConfirmText(activity.getString(R.string.custom_to_pay))
                .setListener(listener)
                .show();
    }


    public static final int TEMPLATE_TYPE_ONE = 1;
    public static final int TEMPLATE_TYPE_TWO = 2;
    public static final int TEMPLATE_TYPE_THREE = 3;

}
