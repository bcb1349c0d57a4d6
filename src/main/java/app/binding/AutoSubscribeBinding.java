/*
 * Gives typed access to the views of one inflated layout whose root is a LinearLayout. inflate
 * builds the tree from the layout resource and passes its root to bind. bind looks up ten child
 * views by id in a fixed order and stops at the first missing one with a NullPointerException
 * naming it. On success all ten references, plus the root, go to the private constructor, and the
 * instance never searches the tree again.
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

public final class AutoSubscribeBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind fills it by casting the view it was given to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView subscribeBack;

  @NonNull
  public final TextView subscribeCancel;

  @NonNull
  public final TextView subscribeDate;

  @NonNull
  public final TextView subscribeDeduction;

  @NonNull
  public final RelativeLayout subscribeEmptyLayout;

  @NonNull
  public final LinearLayout subscribeInfoLayout;

  @NonNull
  public final TextView subscribeName;

  @NonNull
  public final TextView subscribeNoData;

  @NonNull
  public final TextView subscribePrice;

  @NonNull
  public final TextView subscribeType;

  private AutoSubscribeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView subscribeBack, @NonNull TextView subscribeCancel,
      @NonNull TextView subscribeDate, @NonNull TextView subscribeDeduction,
      @NonNull RelativeLayout subscribeEmptyLayout, @NonNull LinearLayout subscribeInfoLayout,
      @NonNull TextView subscribeName, @NonNull TextView subscribeNoData,
      @NonNull TextView subscribePrice, @NonNull TextView subscribeType) {
    this.rootView = rootView;
    this.subscribeBack = subscribeBack;
    this.subscribeCancel = subscribeCancel;
    this.subscribeDate = subscribeDate;
    this.subscribeDeduction = subscribeDeduction;
    this.subscribeEmptyLayout = subscribeEmptyLayout;
    this.subscribeInfoLayout = subscribeInfoLayout;
    this.subscribeName = subscribeName;
    this.subscribeNoData = subscribeNoData;
    this.subscribePrice = subscribePrice;
    this.subscribeType = subscribeType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoSubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoSubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root, which bind needs.
    // Attaching happens separately below and only on request, so a true attachToParent with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dakacam_activity_auto_subscribe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoSubscribeBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // id always holds the id of the lookup in progress, so a break leaves it at the view that was
    // not found. If subscribe_back through subscribe_deduction are found but
    // subscribe_empty_layout is not, the error names subscribe_empty_layout and the remaining five
    // lookups are skipped.
    missingId: {
      id = R.id.subscribe_back;
      // findChildViewById returns a generic type, so a view with this id that is not an
      // AppCompatImageView causes a ClassCastException here rather than a null.
      AppCompatImageView subscribeBack = ViewBindings.findChildViewById(rootView, id);
      if (subscribeBack == null) {
        break missingId;
      }

      id = R.id.subscribe_cancel;
      TextView subscribeCancel = ViewBindings.findChildViewById(rootView, id);
      if (subscribeCancel == null) {
        break missingId;
      }

      id = R.id.subscribe_date;
      TextView subscribeDate = ViewBindings.findChildViewById(rootView, id);
      if (subscribeDate == null) {
        break missingId;
      }

      id = R.id.subscribe_deduction;
      TextView subscribeDeduction = ViewBindings.findChildViewById(rootView, id);
      if (subscribeDeduction == null) {
        break missingId;
      }

      id = R.id.subscribe_empty_layout;
      RelativeLayout subscribeEmptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (subscribeEmptyLayout == null) {
        break missingId;
      }

      id = R.id.subscribe_info_layout;
      LinearLayout subscribeInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (subscribeInfoLayout == null) {
        break missingId;
      }

      id = R.id.subscribe_name;
      TextView subscribeName = ViewBindings.findChildViewById(rootView, id);
      if (subscribeName == null) {
        break missingId;
      }

      id = R.id.subscribe_no_data;
      TextView subscribeNoData = ViewBindings.findChildViewById(rootView, id);
      if (subscribeNoData == null) {
        break missingId;
      }

      id = R.id.subscribe_price;
      TextView subscribePrice = ViewBindings.findChildViewById(rootView, id);
      if (subscribePrice == null) {
        break missingId;
      }

      id = R.id.subscribe_type;
      TextView subscribeType = ViewBindings.findChildViewById(rootView, id);
      if (subscribeType == null) {
        break missingId;
      }

      // Reached only after all ten lookups return non-null views.
      return new AutoSubscribeBinding((LinearLayout) rootView, subscribeBack, subscribeCancel,
          subscribeDate, subscribeDeduction, subscribeEmptyLayout, subscribeInfoLayout,
          subscribeName, subscribeNoData, subscribePrice, subscribeType);
    }
    // Only reached through a break; converts the saved id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
