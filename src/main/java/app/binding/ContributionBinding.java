/*
 * Binds a layout whose root is a LinearLayout and which holds a single required view,
 * con_btn_back. inflate creates the tree and calls bind, which either returns a binding holding
 * both views or throws NullPointerException naming the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ks.app.R;

public final class ContributionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView conBtnBack;

  private ContributionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView conBtnBack) {
    this.rootView = rootView;
    this.conBtnBack = conBtnBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContributionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContributionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the inflated root; a true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_contribution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContributionBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // With only one lookup, the break can only leave id at R.id.con_btn_back, so that is the only
    // name the error can report.
    missingId: {
      id = R.id.con_btn_back;
      AppCompatImageView conBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (conBtnBack == null) {
        break missingId;
      }

      return new ContributionBinding((LinearLayout) rootView, conBtnBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
