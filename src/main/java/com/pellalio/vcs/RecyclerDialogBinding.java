/*
 * Binds a dialog layout whose FrameLayout root holds a cancel button and a RecyclerView. Both are
 * looked up by ID, and the first one missing aborts with a NullPointerException naming its
 * resource.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

public final class RecyclerDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerDialogBinding(@NonNull FrameLayout rootView, @NonNull Button cancelButton,
      @NonNull FrameLayout container, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.container = container;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The root is exposed again as container. This cast runs before the RecyclerView lookup, so
      // a non-FrameLayout root fails with ClassCastException before that check.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.recyclerView;
      // The search covers the root's children and their subtrees, not the root itself.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new RecyclerDialogBinding((FrameLayout) rootView, cancelButton, container,
          recyclerView);
    }
    // Only reached through a break, when id holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
