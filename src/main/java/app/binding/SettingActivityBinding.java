/*
 * Binds the dakacam_activity_setting layout, whose root is a LinearLayout, to nineteen typed child
 * views. Most come as image and RelativeLayout pairs for one settings row each, plus a close
 * image, text views for customer, log out and user code, and the user code container. inflate
 * builds the tree and hands it to bind, which checks each child by id in a fixed order before the
 * private constructor runs. A binding is returned only when every child exists, so callers can use
 * any field without null checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ks.app.R;

public final class SettingActivityBinding implements ViewBinding {
  /**
   * Held privately and handed out by getRoot; bind casts the bound view to LinearLayout before
   * storing it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each image and its layout are looked up separately by id; nothing here checks that an image
   * sits inside its paired layout.
   */
  @NonNull
  public final AppCompatImageView settingAboutImg;

  @NonNull
  public final RelativeLayout settingAboutLayout;

  @NonNull
  public final AppCompatImageView settingAccountImg;

  @NonNull
  public final RelativeLayout settingAccountLayout;

  @NonNull
  public final AppCompatImageView settingClose;

  @NonNull
  public final AppCompatImageView settingCooperateImg;

  @NonNull
  public final RelativeLayout settingCooperateLayout;

  @NonNull
  public final TextView settingCustomerTxt;

  @NonNull
  public final AppCompatImageView settingFeedbackImg;

  @NonNull
  public final RelativeLayout settingFeedbackLayout;

  @NonNull
  public final TextView settingLogOut;

  @NonNull
  public final AppCompatImageView settingPrivacyImg;

  @NonNull
  public final RelativeLayout settingPrivacyLayout;

  @NonNull
  public final AppCompatImageView settingPromotionAmbassadorImg;

  @NonNull
  public final RelativeLayout settingPromotionAmbassadorLayout;

  @NonNull
  public final AppCompatImageView settingProtocolImg;

  @NonNull
  public final RelativeLayout settingProtocolLayout;

  @NonNull
  public final TextView settingUserCode;

  @NonNull
  public final LinearLayout settingUserCodeLayout;

  /**
   * Private so that instances come only from bind, which has already rejected null for all
   * nineteen views.
   */
  private SettingActivityBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView settingAboutImg, @NonNull RelativeLayout settingAboutLayout,
      @NonNull AppCompatImageView settingAccountImg,
      @NonNull RelativeLayout settingAccountLayout, @NonNull AppCompatImageView settingClose,
      @NonNull AppCompatImageView settingCooperateImg,
      @NonNull RelativeLayout settingCooperateLayout, @NonNull TextView settingCustomerTxt,
      @NonNull AppCompatImageView settingFeedbackImg,
      @NonNull RelativeLayout settingFeedbackLayout, @NonNull TextView settingLogOut,
      @NonNull AppCompatImageView settingPrivacyImg,
      @NonNull RelativeLayout settingPrivacyLayout,
      @NonNull AppCompatImageView settingPromotionAmbassadorImg,
      @NonNull RelativeLayout settingPromotionAmbassadorLayout,
      @NonNull AppCompatImageView settingProtocolImg,
      @NonNull RelativeLayout settingProtocolLayout, @NonNull TextView settingUserCode,
      @NonNull LinearLayout settingUserCodeLayout) {
    this.rootView = rootView;
    this.settingAboutImg = settingAboutImg;
    this.settingAboutLayout = settingAboutLayout;
    this.settingAccountImg = settingAccountImg;
    this.settingAccountLayout = settingAccountLayout;
    this.settingClose = settingClose;
    this.settingCooperateImg = settingCooperateImg;
    this.settingCooperateLayout = settingCooperateLayout;
    this.settingCustomerTxt = settingCustomerTxt;
    this.settingFeedbackImg = settingFeedbackImg;
    this.settingFeedbackLayout = settingFeedbackLayout;
    this.settingLogOut = settingLogOut;
    this.settingPrivacyImg = settingPrivacyImg;
    this.settingPrivacyLayout = settingPrivacyLayout;
    this.settingPromotionAmbassadorImg = settingPromotionAmbassadorImg;
    this.settingPromotionAmbassadorLayout = settingPromotionAmbassadorLayout;
    this.settingProtocolImg = settingProtocolImg;
    this.settingProtocolLayout = settingProtocolLayout;
    this.settingUserCode = settingUserCode;
    this.settingUserCodeLayout = settingUserCodeLayout;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers get the concrete root without
   * a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the root is created without layout params from
   * a container.
   */
  @NonNull
  public static SettingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; attach stays false so the
    // returned view is the layout root.
    View root = inflater.inflate(R.layout.dakacam_activity_setting, parent, false);
    // Attaching happens here instead; true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing child throws with the root already in the
    // parent.
    return bind(root);
  }

  @NonNull
  public static SettingActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    // Before each lookup the id is stored, so a break leaves id naming the first missing view. For
    // example, if setting_close is missing, the four about and account lookups succeed, id becomes
    // R.id.setting_close, and the throw below reports it while later views are never looked up.
    missingId: {
      id = R.id.setting_about_img;
      // findChildViewById searches below the root, not the root itself, and returns null on no
      // match; its generic result is cast to the declared type on assignment.
      AppCompatImageView settingAboutImg = ViewBindings.findChildViewById(rootView, id);
      if (settingAboutImg == null) {
        break missingId;
      }

      id = R.id.setting_about_layout;
      RelativeLayout settingAboutLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingAboutLayout == null) {
        break missingId;
      }

      id = R.id.setting_account_img;
      AppCompatImageView settingAccountImg = ViewBindings.findChildViewById(rootView, id);
      if (settingAccountImg == null) {
        break missingId;
      }

      id = R.id.setting_account_layout;
      RelativeLayout settingAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingAccountLayout == null) {
        break missingId;
      }

      id = R.id.setting_close;
      AppCompatImageView settingClose = ViewBindings.findChildViewById(rootView, id);
      if (settingClose == null) {
        break missingId;
      }

      id = R.id.setting_cooperate_img;
      AppCompatImageView settingCooperateImg = ViewBindings.findChildViewById(rootView, id);
      if (settingCooperateImg == null) {
        break missingId;
      }

      id = R.id.setting_cooperate_layout;
      RelativeLayout settingCooperateLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingCooperateLayout == null) {
        break missingId;
      }

      id = R.id.setting_customer_txt;
      TextView settingCustomerTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingCustomerTxt == null) {
        break missingId;
      }

      id = R.id.setting_feedback_img;
      AppCompatImageView settingFeedbackImg = ViewBindings.findChildViewById(rootView, id);
      if (settingFeedbackImg == null) {
        break missingId;
      }

      id = R.id.setting_feedback_layout;
      RelativeLayout settingFeedbackLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingFeedbackLayout == null) {
        break missingId;
      }

      // The lookup order follows the constructor arguments, so reordering these steps only changes
      // which id is reported when several are missing.
      id = R.id.setting_log_out;
      TextView settingLogOut = ViewBindings.findChildViewById(rootView, id);
      if (settingLogOut == null) {
        break missingId;
      }

      id = R.id.setting_privacy_img;
      AppCompatImageView settingPrivacyImg = ViewBindings.findChildViewById(rootView, id);
      if (settingPrivacyImg == null) {
        break missingId;
      }

      id = R.id.setting_privacy_layout;
      RelativeLayout settingPrivacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingPrivacyLayout == null) {
        break missingId;
      }

      id = R.id.setting_promotion_ambassador_img;
      AppCompatImageView settingPromotionAmbassadorImg = ViewBindings.findChildViewById(rootView, id);
      if (settingPromotionAmbassadorImg == null) {
        break missingId;
      }

      id = R.id.setting_promotion_ambassador_layout;
      RelativeLayout settingPromotionAmbassadorLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingPromotionAmbassadorLayout == null) {
        break missingId;
      }

      id = R.id.setting_protocol_img;
      AppCompatImageView settingProtocolImg = ViewBindings.findChildViewById(rootView, id);
      if (settingProtocolImg == null) {
        break missingId;
      }

      id = R.id.setting_protocol_layout;
      RelativeLayout settingProtocolLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingProtocolLayout == null) {
        break missingId;
      }

      id = R.id.setting_user_code;
      TextView settingUserCode = ViewBindings.findChildViewById(rootView, id);
      if (settingUserCode == null) {
        break missingId;
      }

      // Last check; passing it means all nineteen lookups returned non-null views.
      id = R.id.setting_user_code_layout;
      LinearLayout settingUserCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingUserCodeLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a LinearLayout, even after
      // every child was found.
      return new SettingActivityBinding((LinearLayout) rootView, settingAboutImg,
          settingAboutLayout, settingAccountImg, settingAccountLayout, settingClose,
          settingCooperateImg, settingCooperateLayout, settingCustomerTxt, settingFeedbackImg,
          settingFeedbackLayout, settingLogOut, settingPrivacyImg, settingPrivacyLayout,
          settingPromotionAmbassadorImg, settingPromotionAmbassadorLayout, settingProtocolImg,
          settingProtocolLayout, settingUserCode, settingUserCodeLayout);
    }
    // getResourceName yields the package:type/entry form of the id, so the message names the view
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException whatever view is missing, with the resource name appended to
    // a fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
