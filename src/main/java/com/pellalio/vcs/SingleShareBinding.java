/*
 * Maps a share-screen layout whose root is a FrameLayout. It binds a LinearLayout container, three
 * included layouts and a status bar view kept as a plain View. Each included layout is wrapped in
 * its own binding: portrait bottom controls, landscape bottom controls and a
 * MediaCallMemberBinding. bind looks up each child by ID in order and builds each nested binding
 * as soon as its view is found. It throws a NullPointerException naming the first missing ID, and
 * a nested bind can also throw for its own missing children before later IDs here are checked.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

public final class SingleShareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout llSingleShareContainer;

  @NonNull
  public final GroupBottomControlsBinding viewGroupParent;

  /**
   * The portrait and landscape control groups are both required, and bind fails if either is
   * absent from the layout.
   */
  @NonNull
  public final GroupBottomControlsAltBinding viewGroupParentLandscape;

  /**
   * Its getRoot is the viewShareRoot view, and its two member views are searched for inside that
   * view only.
   */
  @NonNull
  public final MediaCallMemberBinding viewShareRoot;

  /**
   * Kept as a plain View because nothing in bind depends on its concrete type.
   */
  @NonNull
  public final View viewStatusBarGroupRoot;

  private SingleShareBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout llSingleShareContainer,
      @NonNull GroupBottomControlsBinding viewGroupParent,
      @NonNull GroupBottomControlsAltBinding viewGroupParentLandscape,
      @NonNull MediaCallMemberBinding viewShareRoot, @NonNull View viewStatusBarGroupRoot) {
    this.rootView = rootView;
    this.llSingleShareContainer = llSingleShareContainer;
    this.viewGroupParent = viewGroupParent;
    this.viewGroupParentLandscape = viewGroupParentLandscape;
    this.viewShareRoot = viewShareRoot;
    this.viewStatusBarGroupRoot = viewStatusBarGroupRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleShareBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.llSingleShareContainer;
      LinearLayout llSingleShareContainer = ViewBindings.findChildViewById(rootView, id);
      if (llSingleShareContainer == null) {
        break missingId;
      }

      id = R.id.viewGroupParent;
      View viewGroupParent = ViewBindings.findChildViewById(rootView, id);
      if (viewGroupParent == null) {
        break missingId;
      }
      // Built immediately, so an error inside the bottom-controls layout surfaces here, before
      // viewGroupParentLandscape is even looked up.
      GroupBottomControlsBinding binding_viewGroupParent = GroupBottomControlsBinding.bind(viewGroupParent);

      id = R.id.viewGroupParentLandscape;
      View viewGroupParentLandscape = ViewBindings.findChildViewById(rootView, id);
      if (viewGroupParentLandscape == null) {
        break missingId;
      }
      GroupBottomControlsAltBinding binding_viewGroupParentLandscape = GroupBottomControlsAltBinding.bind(viewGroupParentLandscape);

      id = R.id.viewShareRoot;
      View viewShareRoot = ViewBindings.findChildViewById(rootView, id);
      if (viewShareRoot == null) {
        break missingId;
      }
      // MediaCallMemberBinding.bind casts this view to ConstraintLayout, so the included layout's
      // root must be a ConstraintLayout.
      MediaCallMemberBinding binding_viewShareRoot = MediaCallMemberBinding.bind(viewShareRoot);

      id = R.id.viewStatusBarGroupRoot;
      View viewStatusBarGroupRoot = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusBarGroupRoot == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all lookups and nested bindings have
      // succeeded.
      return new SingleShareBinding((FrameLayout) rootView, llSingleShareContainer,
          binding_viewGroupParent, binding_viewGroupParentLandscape, binding_viewShareRoot,
          viewStatusBarGroupRoot);
    }
    // Example: a missing viewStatusBarGroupRoot reaches this point after all three nested bindings
    // were built, and the message names R.id.viewStatusBarGroupRoot.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
