/*
 * Holds typed references to the views of one department row whose root is a LinearLayout.
 * Instances come only from the static bind method. bind looks up six child views by resource ID
 * and returns a binding holding all of them. If any lookup fails, it throws an exception that
 * names the first ID it could not find. getRoot hands back the row view itself.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

/** View binding for a department item with a check box, a logo, the name and a sub text. */
public final class DepartmentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final FrameLayout flCheckBox;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final AppCompatTextView tvDepSub;

  @NonNull
  public final AppCompatTextView tvOrgName;

  @NonNull
  public final View viewGap;

  /**
   * Private, so every instance comes from bind, which has already checked that none of these views
   * is null.
   */
  private DepartmentItemBinding(@NonNull LinearLayout root, @NonNull AppCompatCheckBox checkBox,
      @NonNull FrameLayout flCheckBox, @NonNull ImageView ivLogo,
      @NonNull AppCompatTextView tvDepSub, @NonNull AppCompatTextView tvOrgName,
      @NonNull View viewGap) {
    this.root = root;
    this.checkBox = checkBox;
    this.flCheckBox = flCheckBox;
    this.ivLogo = ivLogo;
    this.tvDepSub = tvDepSub;
    this.tvOrgName = tvOrgName;
    this.viewGap = viewGap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return this.root;
  }

  /** Binds the already-inflated layout view. */
  @NonNull
  public static DepartmentItemBinding bind(@NonNull View view) {
    // id is reassigned before each lookup, and lookups stop at the first failure. So when one
    // fails, id still holds that ID, and the exception below names exactly the missing view.
    int id = R.id.checkBox;
    AppCompatCheckBox checkBoxView = ViewBindings.findChildViewById(view, id);
    if (checkBoxView != null) {
      id = R.id.flCheckBox;
      FrameLayout flCheckBoxView = ViewBindings.findChildViewById(view, id);
      if (flCheckBoxView != null) {
        id = R.id.iv_logo;
        ImageView ivLogoView = ViewBindings.findChildViewById(view, id);
        if (ivLogoView != null) {
          id = R.id.tvDepSub;
          AppCompatTextView tvDepSubView = ViewBindings.findChildViewById(view, id);
          if (tvDepSubView != null) {
            id = R.id.tvOrgName;
            AppCompatTextView tvOrgNameView = ViewBindings.findChildViewById(view, id);
            if (tvOrgNameView != null) {
              id = R.id.view_gap;
              View viewGapView = ViewBindings.findChildViewById(view, id);
              if (viewGapView != null) {
                // The passed view itself is cast to LinearLayout as the root. A layout whose top
                // view is another type fails with ClassCastException rather than the missing-view
                // exception.
                return new DepartmentItemBinding((LinearLayout) view, checkBoxView, flCheckBoxView, ivLogoView, tvDepSubView, tvOrgNameView, viewGapView);
              }
            }
          }
        }
      }
    }
    // getResourceName turns the numeric ID into its resource name for the message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
