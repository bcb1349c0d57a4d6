/*
 * Wraps the views of the dakacam_activity_main layout so callers get typed references instead of
 * looking views up by hand. The inflate overloads build the layout and hand its root to bind,
 * which looks up twelve required children by id in a fixed order and only then calls the private
 * constructor. Every public field is therefore non-null and points into the one tree held by
 * rootView. If any child is absent, bind throws rather than returning a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ks.app.R;
import com.ks.app.view.DakaCamUiTabLayout;
import com.ks.common.widget.GradientTextView;

public final class MainActivityBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group commonHeadLayout;

  @NonNull
  public final FragmentContainerView container;

  @NonNull
  public final TextView mainIconCustom;

  @NonNull
  public final AppCompatImageView mainIconFeedback;

  @NonNull
  public final GradientTextView mainLogo;

  @NonNull
  public final AppCompatImageView mainSettingLogo;

  @NonNull
  public final RelativeLayout mainTitleLayout;

  @NonNull
  public final View mainTopSpace;

  @NonNull
  public final AppCompatImageView mainVipLogo;

  @NonNull
  public final TextView mainpageUseridText;

  @NonNull
  public final AppCompatButton reportBtn;

  @NonNull
  public final DakaCamUiTabLayout tabLayout;

  /**
   * Private, so bind is the only way to get an instance, and it passes each view only after
   * checking that it is non-null.
   */
  private MainActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group commonHeadLayout, @NonNull FragmentContainerView container,
      @NonNull TextView mainIconCustom, @NonNull AppCompatImageView mainIconFeedback,
      @NonNull GradientTextView mainLogo, @NonNull AppCompatImageView mainSettingLogo,
      @NonNull RelativeLayout mainTitleLayout, @NonNull View mainTopSpace,
      @NonNull AppCompatImageView mainVipLogo, @NonNull TextView mainpageUseridText,
      @NonNull AppCompatButton reportBtn, @NonNull DakaCamUiTabLayout tabLayout) {
    this.rootView = rootView;
    this.commonHeadLayout = commonHeadLayout;
    this.container = container;
    this.mainIconCustom = mainIconCustom;
    this.mainIconFeedback = mainIconFeedback;
    this.mainLogo = mainLogo;
    this.mainSettingLogo = mainSettingLogo;
    this.mainTitleLayout = mainTitleLayout;
    this.mainTopSpace = mainTopSpace;
    this.mainVipLogo = mainVipLogo;
    this.mainpageUseridText = mainpageUseridText;
    this.reportBtn = reportBtn;
    this.tabLayout = tabLayout;
  }

  /**
   * Returns the same view that was passed to bind, already cast to ConstraintLayout there.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToParent false so the inflater can build layout params from
    // it, while the return value stays the layout root rather than the parent.
    View root = inflater.inflate(R.layout.dakacam_activity_main, parent, false);
    // Attaching is done by hand after inflation, so with attachToParent true the parent must be
    // non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child still throws even though the root was already
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    // Each step stores the id before its lookup, so when break leaves the block, id still names
    // the view that was not found. For example, if main_logo is absent, the first four lookups
    // succeed, id becomes R.id.main_logo, and the throw below reports that id.
    missingId: {
      id = R.id.common_head_layout;
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // and returns null when nothing matches.
      Group commonHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (commonHeadLayout == null) {
        break missingId;
      }

      id = R.id.container;
      FragmentContainerView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.main_icon_custom;
      TextView mainIconCustom = ViewBindings.findChildViewById(rootView, id);
      if (mainIconCustom == null) {
        break missingId;
      }

      id = R.id.main_icon_feedback;
      AppCompatImageView mainIconFeedback = ViewBindings.findChildViewById(rootView, id);
      if (mainIconFeedback == null) {
        break missingId;
      }

      id = R.id.main_logo;
      GradientTextView mainLogo = ViewBindings.findChildViewById(rootView, id);
      if (mainLogo == null) {
        break missingId;
      }

      id = R.id.main_setting_logo;
      AppCompatImageView mainSettingLogo = ViewBindings.findChildViewById(rootView, id);
      if (mainSettingLogo == null) {
        break missingId;
      }

      id = R.id.main_title_layout;
      RelativeLayout mainTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainTitleLayout == null) {
        break missingId;
      }

      id = R.id.main_top_space;
      View mainTopSpace = ViewBindings.findChildViewById(rootView, id);
      if (mainTopSpace == null) {
        break missingId;
      }

      id = R.id.main_vip_logo;
      AppCompatImageView mainVipLogo = ViewBindings.findChildViewById(rootView, id);
      if (mainVipLogo == null) {
        break missingId;
      }

      id = R.id.mainpage_userid_text;
      TextView mainpageUseridText = ViewBindings.findChildViewById(rootView, id);
      if (mainpageUseridText == null) {
        break missingId;
      }

      id = R.id.reportBtn;
      AppCompatButton reportBtn = ViewBindings.findChildViewById(rootView, id);
      if (reportBtn == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      DakaCamUiTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast throws ClassCastException if the
      // bound root is not a ConstraintLayout.
      return new MainActivityBinding((ConstraintLayout) rootView, commonHeadLayout, container,
          mainIconCustom, mainIconFeedback, mainLogo, mainSettingLogo, mainTitleLayout, mainTopSpace,
          mainVipLogo, mainpageUseridText, reportBtn, tabLayout);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view is reported with the same exception type, and only the first missing one
    // in lookup order is named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
