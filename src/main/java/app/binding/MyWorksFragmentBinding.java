/*
 * Binds the dakacam_fragment_my_works layout, whose root is a CoordinatorLayout, to twelve typed
 * child views, among them a MagicIndicator and a ViewPager2. The inflate overloads create the tree
 * and call bind, which looks up each child by id in a fixed order and only then calls the private
 * constructor. Every public field is set once and is non-null. A missing child makes bind throw,
 * naming the first id it could not find.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.ks.app.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class MyWorksFragmentBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as a CoordinatorLayout, the type bind casts the root to.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView getProBtn;

  @NonNull
  public final TextView getProDesc;

  @NonNull
  public final RelativeLayout getProLayout;

  @NonNull
  public final LinearLayout getProTitle;

  @NonNull
  public final TextView myworkVipIcon;

  @NonNull
  public final RelativeLayout topContainer;

  @NonNull
  public final TextView userId;

  @NonNull
  public final MagicIndicator workMagicIndicator;

  @NonNull
  public final AppCompatImageView workSetting;

  @NonNull
  public final LinearLayout workSettingLl;

  @NonNull
  public final RelativeLayout workToolBar;

  @NonNull
  public final ViewPager2 workViewPager;

  private MyWorksFragmentBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView getProBtn,
      @NonNull TextView getProDesc, @NonNull RelativeLayout getProLayout,
      @NonNull LinearLayout getProTitle, @NonNull TextView myworkVipIcon,
      @NonNull RelativeLayout topContainer, @NonNull TextView userId,
      @NonNull MagicIndicator workMagicIndicator, @NonNull AppCompatImageView workSetting,
      @NonNull LinearLayout workSettingLl, @NonNull RelativeLayout workToolBar,
      @NonNull ViewPager2 workViewPager) {
    this.rootView = rootView;
    this.getProBtn = getProBtn;
    this.getProDesc = getProDesc;
    this.getProLayout = getProLayout;
    this.getProTitle = getProTitle;
    this.myworkVipIcon = myworkVipIcon;
    this.topContainer = topContainer;
    this.userId = userId;
    this.workMagicIndicator = workMagicIndicator;
    this.workSetting = workSetting;
    this.workSettingLl = workSettingLl;
    this.workToolBar = workToolBar;
    this.workViewPager = workViewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with no parent and no attach, so the root has no layout
   * params from a container.
   */
  @NonNull
  public static MyWorksFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyWorksFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so that inflate returns the fragment root itself; the
    // parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.dakacam_fragment_my_works, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyWorksFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    // id is updated before each lookup and read after the block, so on break it holds the failing
    // id. For example, if user_id is missing, the first six lookups succeed, id is R.id.user_id,
    // and the exception names that id.
    missingId: {
      id = R.id.get_pro_btn;
      TextView getProBtn = ViewBindings.findChildViewById(rootView, id);
      if (getProBtn == null) {
        break missingId;
      }

      id = R.id.get_pro_desc;
      TextView getProDesc = ViewBindings.findChildViewById(rootView, id);
      if (getProDesc == null) {
        break missingId;
      }

      id = R.id.get_pro_layout;
      RelativeLayout getProLayout = ViewBindings.findChildViewById(rootView, id);
      if (getProLayout == null) {
        break missingId;
      }

      id = R.id.get_pro_title;
      LinearLayout getProTitle = ViewBindings.findChildViewById(rootView, id);
      if (getProTitle == null) {
        break missingId;
      }

      id = R.id.mywork_vip_icon;
      TextView myworkVipIcon = ViewBindings.findChildViewById(rootView, id);
      if (myworkVipIcon == null) {
        break missingId;
      }

      id = R.id.topContainer;
      RelativeLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.user_id;
      TextView userId = ViewBindings.findChildViewById(rootView, id);
      if (userId == null) {
        break missingId;
      }

      id = R.id.work_magicIndicator;
      // findChildViewById is generic, so its result is cast to the declared type when assigned; a
      // view with this id but another type would throw ClassCastException here rather than
      // returning null.
      MagicIndicator workMagicIndicator = ViewBindings.findChildViewById(rootView, id);
      if (workMagicIndicator == null) {
        break missingId;
      }

      id = R.id.work_setting;
      AppCompatImageView workSetting = ViewBindings.findChildViewById(rootView, id);
      if (workSetting == null) {
        break missingId;
      }

      id = R.id.work_setting_ll;
      LinearLayout workSettingLl = ViewBindings.findChildViewById(rootView, id);
      if (workSettingLl == null) {
        break missingId;
      }

      id = R.id.work_tool_bar;
      RelativeLayout workToolBar = ViewBindings.findChildViewById(rootView, id);
      if (workToolBar == null) {
        break missingId;
      }

      id = R.id.work_viewPager;
      ViewPager2 workViewPager = ViewBindings.findChildViewById(rootView, id);
      if (workViewPager == null) {
        break missingId;
      }

      // Reached only when all twelve children were found; the cast requires the root to be a
      // CoordinatorLayout.
      return new MyWorksFragmentBinding((CoordinatorLayout) rootView, getProBtn, getProDesc,
          getProLayout, getProTitle, myworkVipIcon, topContainer, userId, workMagicIndicator,
          workSetting, workSettingLl, workToolBar, workViewPager);
    }
    // Converts the stored numeric id to its package:type/entry resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
