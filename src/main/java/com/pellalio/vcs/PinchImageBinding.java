/*
 * Binds the pinch-image screen layout, whose root is a LinearLayout holding a PinchImageView and
 * an MtTitleBar. The two inflate methods create the views and pass the root to bind, which checks
 * that both children exist and then exposes them as fields.
 */
package com.pellalio.vcs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTitleBar;
import com.ys7.ezm.ui.widget.PinchImageView;

public final class PinchImageBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final PinchImageView ivPicture;

  public final MtTitleBar mtTitleBar;

  private PinchImageBinding(final LinearLayout rootView, final PinchImageView ivPicture,
      final MtTitleBar mtTitleBar) {
    this.rootView = rootView;
    this.ivPicture = ivPicture;
    this.mtTitleBar = mtTitleBar;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PinchImageBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PinchImageBinding inflate(final LayoutInflater inflater, final ViewGroup parent,
      final boolean attachToParent) {
    // The layout is always inflated without attaching. It is then added by hand when
    // attachToParent is true, so parent must be non-null in that case.
    final View root = inflater.inflate(R.layout.ezm_activity_pinch_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PinchImageBinding bind(final View rootView) {
    int id;
    // Each required child is looked up in turn, and the first missing one breaks out of this
    // labelled block with its id still in id. The NullPointerException below then names that id's
    // resource. The root must be a LinearLayout or the cast throws.
    missingId: {
      id = R.id.ivPicture;
      final PinchImageView ivPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      id = R.id.mtTitleBar;
      final MtTitleBar mtTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (mtTitleBar == null) {
        break missingId;
      }

      return new PinchImageBinding((LinearLayout) rootView, ivPicture, mtTitleBar);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
