/*
 * Holds typed references to the views of a checkable row whose root is a LinearLayout. The static
 * bind method looks up five children of a given root by resource id and builds the binding only
 * when every one is found, while getRoot hands that root back. Callers read the public fields
 * directly after binding, so the layout must keep these ids and view types.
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

public final class CheckableItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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

  private CheckableItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox checkBox, @NonNull FrameLayout flCheckBox,
      @NonNull ImageView ivLogo, @NonNull AppCompatTextView tvOrgName, @NonNull View viewGap) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.flCheckBox = flCheckBox;
    this.ivLogo = ivLogo;
    this.tvOrgName = tvOrgName;
    this.viewGap = viewGap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks the children up in a fixed order (checkBox, flCheckBox, iv_logo, tvOrgName, view_gap),
   * and the first one not found ends the search without checking the rest.
   */
  @NonNull
  public static CheckableItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the missing
    // view's id, so the code after the block can name it.
    missingId: {
      id = R.id.checkBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.flCheckBox;
      FrameLayout flCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (flCheckBox == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tvOrgName;
      AppCompatTextView tvOrgName = ViewBindings.findChildViewById(rootView, id);
      if (tvOrgName == null) {
        break missingId;
      }

      id = R.id.view_gap;
      View viewGap = ViewBindings.findChildViewById(rootView, id);
      if (viewGap == null) {
        break missingId;
      }

      // The cast expects the passed root to be a LinearLayout; any other root type fails here with
      // a ClassCastException even when every child was found.
      return new CheckableItemBinding((LinearLayout) rootView, checkBox, flCheckBox, ivLogo,
          tvOrgName, viewGap);
    }
    // getResourceName turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
