/*
 * Binds a layout with a RelativeLayout root and three required children: app_start_img,
 * progress_bar and start_making_progress. inflate creates the tree and calls bind. bind fetches
 * the three views in that order and either builds the binding or throws NullPointerException
 * naming the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ks.app.R;

public final class LaunchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appStartImg;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView startMakingProgress;

  private LaunchBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appStartImg,
      @NonNull ProgressBar progressBar, @NonNull TextView startMakingProgress) {
    this.rootView = rootView;
    this.appStartImg = appStartImg;
    this.progressBar = progressBar;
    this.startMakingProgress = startMakingProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LaunchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LaunchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false makes inflate return the layout's own root for bind. Attaching, when asked for, is
    // done with addView and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LaunchBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // id is updated before each of the three lookups, so a break leaves it on the missing view. If
    // progress_bar is absent, the error names progress_bar and start_making_progress is never
    // searched.
    missingId: {
      id = R.id.app_start_img;
      ImageView appStartImg = ViewBindings.findChildViewById(rootView, id);
      if (appStartImg == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.start_making_progress;
      TextView startMakingProgress = ViewBindings.findChildViewById(rootView, id);
      if (startMakingProgress == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the given root is a RelativeLayout.
      return new LaunchBinding((RelativeLayout) rootView, appStartImg, progressBar,
          startMakingProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
