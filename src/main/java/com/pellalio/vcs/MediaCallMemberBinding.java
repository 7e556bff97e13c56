/*
 * Maps a layout whose root is a ConstraintLayout and which holds two MediaCallMemberView children,
 * one named for self and one for share. bind finds both by ID and throws a NullPointerException
 * naming the first missing ID. Otherwise it returns a binding whose getRoot is the view that was
 * passed in.
 */
package com.pellalio.vcs;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.mediacall.MediaCallMemberView;

public final class MediaCallMemberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, exposed publicly. bind casts the root rather than searching for
   * it by ID.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final MediaCallMemberView memberViewSelf;

  @NonNull
  public final MediaCallMemberView memberViewShare;

  private MediaCallMemberBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout root, @NonNull MediaCallMemberView memberViewSelf,
      @NonNull MediaCallMemberView memberViewShare) {
    this.rootView = rootView;
    this.root = root;
    this.memberViewSelf = memberViewSelf;
    this.memberViewShare = memberViewShare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaCallMemberBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Because this cast comes before any lookup, a root of another type throws
      // ClassCastException before any ID is checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.memberViewSelf;
      MediaCallMemberView memberViewSelf = ViewBindings.findChildViewById(rootView, id);
      if (memberViewSelf == null) {
        break missingId;
      }

      id = R.id.memberViewShare;
      MediaCallMemberView memberViewShare = ViewBindings.findChildViewById(rootView, id);
      if (memberViewShare == null) {
        break missingId;
      }

      return new MediaCallMemberBinding((ConstraintLayout) rootView, root, memberViewSelf,
          memberViewShare);
    }
    // Reached only through a break, with id holding whichever of the two member-view IDs was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
