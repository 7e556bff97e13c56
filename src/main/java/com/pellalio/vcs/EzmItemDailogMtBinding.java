/*
 * Holds typed references for an item layout whose root is a LinearLayout. bind finds the
 * tvOperation TextView beneath the root and wraps both, or throws a NullPointerException naming
 * the id when that view is absent.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ys7.ezm.R;

/**
 * View binding of layout/ezm_item_dailog_mt.xml: each child found by id under the LinearLayout root.
 */
public final class EzmItemDailogMtBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvOperation;

  private EzmItemDailogMtBinding(@NonNull LinearLayout rootView, @NonNull TextView tvOperation) {
    this.rootView = rootView;
    this.tvOperation = tvOperation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EzmItemDailogMtBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the resource
    // searched for.
    missingId: {
      id = R.id.tvOperation;
      TextView tvOperation = ViewBindings.findChildViewById(rootView, id);
      if (tvOperation == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout requires the caller to pass the layout's own root.
      return new EzmItemDailogMtBinding((LinearLayout) rootView, tvOperation);
    }
    // The readable resource name, not the raw int, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
