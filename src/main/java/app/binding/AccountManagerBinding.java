/*
 * Holds typed references to the views of one inflated layout, so callers reach them as fields
 * instead of searching the view tree each time. Both inflate overloads load the layout and pass
 * its root to bind. bind looks up six child views by ID and builds the binding only when every one
 * is found. The first ID with no matching view stops the lookup with an exception that names that
 * ID's resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class AccountManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final RelativeLayout autoSubscribeLayout;

  @NonNull
  public final ImageView bindPhoneArrow;

  @NonNull
  public final RelativeLayout bindPhoneLayout;

  @NonNull
  public final TextView bindPhoneState;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final RelativeLayout cancellationAccountLayout;

  private AccountManagerBinding(@NonNull LinearLayout rootLayout,
      @NonNull RelativeLayout autoSubscribeLayout, @NonNull ImageView bindPhoneArrow,
      @NonNull RelativeLayout bindPhoneLayout, @NonNull TextView bindPhoneState,
      @NonNull AppCompatImageView btnBack, @NonNull RelativeLayout cancellationAccountLayout) {
    this.rootLayout = rootLayout;
    this.autoSubscribeLayout = autoSubscribeLayout;
    this.bindPhoneArrow = bindPhoneArrow;
    this.bindPhoneLayout = bindPhoneLayout;
    this.bindPhoneState = bindPhoneState;
    this.btnBack = btnBack;
    this.cancellationAccountLayout = cancellationAccountLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static AccountManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching is asked for, then adds the root by
    // hand; the parent's layout params still apply, and the returned view stays the root rather
    // than the parent.
    View root = inflater.inflate(R.layout.dakacam_activity_account_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountManagerBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it still names the view that was
    // not found.
    int id;
    // Labeled block: any break skips the constructor call and jumps to the error path, so a
    // binding exists only when all six lookups succeed.
    missingId: {
      id = R.id.auto_subscribe_layout;
      // findChildViewById searches the root's descendants; null means the layout has no view with
      // this ID, or not of this type.
      RelativeLayout autoSubscribeLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoSubscribeLayout == null) {
        break missingId;
      }

      id = R.id.bind_phone_arrow;
      ImageView bindPhoneArrow = ViewBindings.findChildViewById(rootView, id);
      if (bindPhoneArrow == null) {
        break missingId;
      }

      id = R.id.bind_phone_layout;
      RelativeLayout bindPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (bindPhoneLayout == null) {
        break missingId;
      }

      id = R.id.bind_phone_state;
      TextView bindPhoneState = ViewBindings.findChildViewById(rootView, id);
      if (bindPhoneState == null) {
        break missingId;
      }

      id = R.id.btn_back;
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.cancellation_account_layout;
      RelativeLayout cancellationAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (cancellationAccountLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a LinearLayout.
      return new AccountManagerBinding((LinearLayout) rootView, autoSubscribeLayout, bindPhoneArrow,
          bindPhoneLayout, bindPhoneState, btnBack, cancellationAccountLayout);
    }
    // Turns the failing numeric ID into its full resource name, in package:type/entry form, for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
