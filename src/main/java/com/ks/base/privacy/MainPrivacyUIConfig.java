/*
 * Text and style settings for one privacy dialog, filled from JSON; PrivacyDialogHelper takes only
 * replaceHolder and clickTextColor from it.
 */
package com.ks.base.privacy;

import com.syridor.common.NotProguard;

@NotProguard
public class MainPrivacyUIConfig {

    public String title;
    public String content;
    public String replaceHolder;
    public String privacyText;
    public String agreementText;
    public String positiveBtnText;
    public String negativeBtnText;

    /**
     * Parsed with Color.parseColor, so it must have the #RRGGBB or #AARRGGBB form.
     */
    public String clickTextColor;
    public String positiveBtnTextColor;
    public String negativeBtnTextColor;
    public String positiveBtnBackgroundColor;
    public int positiveBtnBackgroundRadius;
    public String negativeBtnBackgroundColor;
    public int negativeBtnBackgroundRadius;

}
