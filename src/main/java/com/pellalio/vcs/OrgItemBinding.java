/*
 * Holds typed references to the views of one organization row: a LinearLayout root with five
 * required children. bind finds them by resource ID in a fixed order and returns a binding only
 * when all are present. Otherwise it throws an exception naming the first missing ID. The private
 * constructor means every instance comes from bind.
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

/** View binding for an organization item with a check box, a logo and the organization name. */
public final class OrgItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final FrameLayout flCheckBox;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final AppCompatTextView tvOrgName;

  @NonNull
  public final View viewGap;

  private OrgItemBinding(@NonNull LinearLayout root, @NonNull AppCompatCheckBox checkBox,
      @NonNull FrameLayout flCheckBox, @NonNull ImageView ivLogo,
      @NonNull AppCompatTextView tvOrgName, @NonNull View viewGap) {
    this.root = root;
    this.checkBox = checkBox;
    this.flCheckBox = flCheckBox;
    this.ivLogo = ivLogo;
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
  public static OrgItemBinding bind(@NonNull View view) {
    // id tracks the ID being looked up, so the exception below names the first view that was not
    // found.
    int id = R.id.checkBox;
    AppCompatCheckBox checkBoxView = ViewBindings.findChildViewById(view, id);
    if (checkBoxView != null) {
      id = R.id.flCheckBox;
      FrameLayout flCheckBoxView = ViewBindings.findChildViewById(view, id);
      if (flCheckBoxView != null) {
        id = R.id.iv_logo;
        ImageView ivLogoView = ViewBindings.findChildViewById(view, id);
        if (ivLogoView != null) {
          id = R.id.tvOrgName;
          AppCompatTextView tvOrgNameView = ViewBindings.findChildViewById(view, id);
          if (tvOrgNameView != null) {
            id = R.id.view_gap;
            View viewGapView = ViewBindings.findChildViewById(view, id);
            if (viewGapView != null) {
              // The row view itself becomes the root; if it is not a LinearLayout, the cast throws
              // ClassCastException instead.
              return new OrgItemBinding((LinearLayout) view, checkBoxView, flCheckBoxView, ivLogoView, tvOrgNameView, viewGapView);
            }
          }
        }
      }
    }
    // getResourceName converts the numeric ID into its resource name for the NullPointerException
    // message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
