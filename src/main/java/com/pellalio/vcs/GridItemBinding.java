/*
 * Binds a grid item rooted in a FrameLayout to its inner container FrameLayout and its
 * MediaCallMemberView. bind looks the two up by id in declaration order and throws on the first
 * one absent, so a usable binding always has both fields set.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.mediacall.MediaCallMemberView;

/**
 * View binding of layout/ezm_item_media_call_grid_item.xml: each child found by id under the FrameLayout root.
 */
public final class GridItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout layoutContainer;

  @NonNull
  public final MediaCallMemberView memberView;

  private GridItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout layoutContainer, @NonNull MediaCallMemberView memberView) {
    this.rootView = rootView;
    this.layoutContainer = layoutContainer;
    this.memberView = memberView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridItemBinding bind(@NonNull View rootView) {
    int id;
    // If layoutContainer is missing, memberView is never searched and the error names
    // layoutContainer.
    missingId: {
      id = R.id.layoutContainer;
      FrameLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.memberView;
      // The found view is assigned straight to MediaCallMemberView, so a view of another class
      // under this id throws ClassCastException instead of returning null.
      MediaCallMemberView memberView = ViewBindings.findChildViewById(rootView, id);
      if (memberView == null) {
        break missingId;
      }

      // Only reached once both lookups succeed; the root must itself be a FrameLayout.
      return new GridItemBinding((FrameLayout) rootView, layoutContainer, memberView);
    }
    // id holds whichever lookup failed last, and getResourceName turns it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
