/*
 * Gives typed access to seventeen views of one layout whose root is a NestedScrollView. inflate
 * turns the layout resource into a tree and hands its root to bind. bind looks up each view by id
 * in the same order as the fields and passes them all to the private constructor. Any missing view
 * aborts binding with a NullPointerException naming its resource, so no instance is ever built
 * with one of these views absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ks.app.R;

public final class DebugBinding implements ViewBinding {
  /**
   * Root of the tree, filled by casting the view passed to bind; bind fails with
   * ClassCastException if that view is not a NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Bound from R.id.allowScreenshot as a CheckBox; the view with that id must have that type in
   * this layout, or bind fails with ClassCastException.
   */
  @NonNull
  public final CheckBox allowScreenshotBox;

  @NonNull
  public final TextView buildText;

  @NonNull
  public final TextView channelText;

  /**
   * Bound from R.id.debug_back_btn.
   */
  @NonNull
  public final AppCompatImageView debugBackButton;

  /**
   * fps30Button and fps60Button come from R.id.fps_30 and R.id.fps_60, and the layout holding them
   * is bound from R.id.fps_debug.
   */
  @NonNull
  public final RadioButton fps30Button;

  @NonNull
  public final RadioButton fps60Button;

  @NonNull
  public final LinearLayout fpsDebugLayout;

  @NonNull
  public final LinearLayout jietuLayout;

  /**
   * Bound from R.id.language_switch.
   */
  @NonNull
  public final LinearLayout languageSwitchLayout;

  @NonNull
  public final TextView md5Text;

  @NonNull
  public final LinearLayout oaidLayout;

  @NonNull
  public final TextView oaidText;

  /**
   * Bound from R.id.tv_first_time; userStateText comes from R.id.user_state and userStateLayout
   * from R.id.user_state_layout.
   */
  @NonNull
  public final TextView firstTimeText;

  @NonNull
  public final TextView userStateText;

  @NonNull
  public final LinearLayout userStateLayout;

  @NonNull
  public final TextView versionCodeText;

  @NonNull
  public final TextView versionNameText;

  private DebugBinding(@NonNull NestedScrollView rootView, @NonNull CheckBox allowScreenshotBox,
      @NonNull TextView buildText, @NonNull TextView channelText,
      @NonNull AppCompatImageView debugBackButton, @NonNull RadioButton fps30Button,
      @NonNull RadioButton fps60Button, @NonNull LinearLayout fpsDebugLayout,
      @NonNull LinearLayout jietuLayout, @NonNull LinearLayout languageSwitchLayout,
      @NonNull TextView md5Text, @NonNull LinearLayout oaidLayout, @NonNull TextView oaidText,
      @NonNull TextView firstTimeText, @NonNull TextView userStateText,
      @NonNull LinearLayout userStateLayout, @NonNull TextView versionCodeText,
      @NonNull TextView versionNameText) {
    this.rootView = rootView;
    this.allowScreenshotBox = allowScreenshotBox;
    this.buildText = buildText;
    this.channelText = channelText;
    this.debugBackButton = debugBackButton;
    this.fps30Button = fps30Button;
    this.fps60Button = fps60Button;
    this.fpsDebugLayout = fpsDebugLayout;
    this.jietuLayout = jietuLayout;
    this.languageSwitchLayout = languageSwitchLayout;
    this.md5Text = md5Text;
    this.oaidLayout = oaidLayout;
    this.oaidText = oaidText;
    this.firstTimeText = firstTimeText;
    this.userStateText = userStateText;
    this.userStateLayout = userStateLayout;
    this.versionCodeText = versionCodeText;
    this.versionNameText = versionNameText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // inflate gets parent only for layout params. With false it returns the inflated root, which
    // bind casts, instead of parent. addView then runs only on request, and a true attachToParent
    // with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.dakacam_activity_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Each step first stores the id it is about to find, so when a lookup returns null the break
    // leaves id on that view. With seventeen lookups the error reports only the first gap: if
    // fps_30 is absent, the message names fps_30 even when later views such as oaid_layout are
    // also missing.
    missingId: {
      id = R.id.allowScreenshot;
      // The generic return of findChildViewById is cast to the declared type, so a view with this
      // id that is not a CheckBox throws ClassCastException instead of breaking out.
      CheckBox allowScreenshotBox = ViewBindings.findChildViewById(rootView, id);
      if (allowScreenshotBox == null) {
        break missingId;
      }

      id = R.id.buildText;
      TextView buildText = ViewBindings.findChildViewById(rootView, id);
      if (buildText == null) {
        break missingId;
      }

      id = R.id.channelText;
      TextView channelText = ViewBindings.findChildViewById(rootView, id);
      if (channelText == null) {
        break missingId;
      }

      id = R.id.debug_back_btn;
      AppCompatImageView debugBackButton = ViewBindings.findChildViewById(rootView, id);
      if (debugBackButton == null) {
        break missingId;
      }

      id = R.id.fps_30;
      RadioButton fps30Button = ViewBindings.findChildViewById(rootView, id);
      if (fps30Button == null) {
        break missingId;
      }

      id = R.id.fps_60;
      RadioButton fps60Button = ViewBindings.findChildViewById(rootView, id);
      if (fps60Button == null) {
        break missingId;
      }

      id = R.id.fps_debug;
      LinearLayout fpsDebugLayout = ViewBindings.findChildViewById(rootView, id);
      if (fpsDebugLayout == null) {
        break missingId;
      }

      id = R.id.jietu_layout;
      LinearLayout jietuLayout = ViewBindings.findChildViewById(rootView, id);
      if (jietuLayout == null) {
        break missingId;
      }

      id = R.id.language_switch;
      LinearLayout languageSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (languageSwitchLayout == null) {
        break missingId;
      }

      id = R.id.md5Text;
      TextView md5Text = ViewBindings.findChildViewById(rootView, id);
      if (md5Text == null) {
        break missingId;
      }

      id = R.id.oaid_layout;
      LinearLayout oaidLayout = ViewBindings.findChildViewById(rootView, id);
      if (oaidLayout == null) {
        break missingId;
      }

      id = R.id.oaidText;
      TextView oaidText = ViewBindings.findChildViewById(rootView, id);
      if (oaidText == null) {
        break missingId;
      }

      id = R.id.tv_first_time;
      TextView firstTimeText = ViewBindings.findChildViewById(rootView, id);
      if (firstTimeText == null) {
        break missingId;
      }

      id = R.id.user_state;
      TextView userStateText = ViewBindings.findChildViewById(rootView, id);
      if (userStateText == null) {
        break missingId;
      }

      id = R.id.user_state_layout;
      LinearLayout userStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (userStateLayout == null) {
        break missingId;
      }

      id = R.id.versionCodeText;
      TextView versionCodeText = ViewBindings.findChildViewById(rootView, id);
      if (versionCodeText == null) {
        break missingId;
      }

      id = R.id.versionNameText;
      TextView versionNameText = ViewBindings.findChildViewById(rootView, id);
      if (versionNameText == null) {
        break missingId;
      }

      // Reached only when none of the seventeen lookups returned null.
      return new DebugBinding((NestedScrollView) rootView, allowScreenshotBox, buildText,
          channelText, debugBackButton, fps30Button, fps60Button, fpsDebugLayout, jietuLayout,
          languageSwitchLayout, md5Text, oaidLayout, oaidText, firstTimeText, userStateText,
          userStateLayout, versionCodeText, versionNameText);
    }
    // Turns the last stored id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
