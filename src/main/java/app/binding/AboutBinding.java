/*
 * Gives typed access to the views of one inflated layout resource whose root is a RelativeLayout.
 * Either inflate method builds the view tree and hands its root to bind. bind looks up nine views
 * by id below that root and passes them, with the root, to the private constructor. The instance
 * only holds these references, and nothing is searched again after bind returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ks.app.R;

public final class AboutBinding implements ViewBinding {
  /**
   * Root of the inflated tree; bind fills it by casting the view it was given, and getRoot returns
   * it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView aboutBtnBack;

  @NonNull
  public final ImageView aboutLogo;

  @NonNull
  public final RelativeLayout aboutStarView;

  /**
   * Bound from R.id.allowScreenshot, a name that differs from the field; the view must be a
   * Button, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final Button allowScreenshotButton;

  @NonNull
  public final LinearLayout copyrightLayout;

  /**
   * Bound from R.id.privacyRelativeLayout.
   */
  @NonNull
  public final RelativeLayout privacyLayout;

  @NonNull
  public final Button showAppDebugInfoButton;

  /**
   * Bound from R.id.tv_version.
   */
  @NonNull
  public final TextView versionText;

  @NonNull
  public final RelativeLayout versionViewLayout;

  private AboutBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView aboutBtnBack,
      @NonNull ImageView aboutLogo, @NonNull RelativeLayout aboutStarView,
      @NonNull Button allowScreenshotButton, @NonNull LinearLayout copyrightLayout,
      @NonNull RelativeLayout privacyLayout, @NonNull Button showAppDebugInfoButton,
      @NonNull TextView versionText, @NonNull RelativeLayout versionViewLayout) {
    this.rootView = rootView;
    this.aboutBtnBack = aboutBtnBack;
    this.aboutLogo = aboutLogo;
    this.aboutStarView = aboutStarView;
    this.allowScreenshotButton = allowScreenshotButton;
    this.copyrightLayout = copyrightLayout;
    this.privacyLayout = privacyLayout;
    this.showAppDebugInfoButton = showAppDebugInfoButton;
    this.versionText = versionText;
    this.versionViewLayout = versionViewLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent lets the inflater create layout params suited to it, while false keeps the
    // returned view as the inflated root itself rather than parent. Attaching is done by hand
    // below, so a true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.dakacam_activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Each view is fetched in a fixed order, and id is set before each lookup, so after a break id
    // names the first view that is absent. For example, if about_btn_back is found but about_logo
    // is not, the block exits with id = R.id.about_logo and no later views are searched.
    missingId: {
      id = R.id.about_btn_back;
      AppCompatImageView aboutBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (aboutBtnBack == null) {
        break missingId;
      }

      id = R.id.about_logo;
      ImageView aboutLogo = ViewBindings.findChildViewById(rootView, id);
      if (aboutLogo == null) {
        break missingId;
      }

      id = R.id.about_star_view;
      RelativeLayout aboutStarView = ViewBindings.findChildViewById(rootView, id);
      if (aboutStarView == null) {
        break missingId;
      }

      id = R.id.allowScreenshot;
      Button allowScreenshotButton = ViewBindings.findChildViewById(rootView, id);
      if (allowScreenshotButton == null) {
        break missingId;
      }

      id = R.id.copyrightLayout;
      LinearLayout copyrightLayout = ViewBindings.findChildViewById(rootView, id);
      if (copyrightLayout == null) {
        break missingId;
      }

      id = R.id.privacyRelativeLayout;
      RelativeLayout privacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyLayout == null) {
        break missingId;
      }

      id = R.id.showAppDebugInfo;
      Button showAppDebugInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (showAppDebugInfoButton == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.versionViewRelativeLayout;
      RelativeLayout versionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (versionViewLayout == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the cast throws ClassCastException if the
      // given root is not a RelativeLayout.
      return new AboutBinding((RelativeLayout) rootView, aboutBtnBack, aboutLogo, aboutStarView,
          allowScreenshotButton, copyrightLayout, privacyLayout, showAppDebugInfoButton, versionText,
          versionViewLayout);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception message
    // reads as text rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
