/*
 * Binds the group share screen layout under a FrameLayout root. bind finds each required child in
 * a fixed order, hands the two included bottom-control layouts to their own bindings, and throws
 * with the resource name of the first id not found. Field names differ from the layout ids they
 * come from; for example, groupContainer is read from llGroupContainerRoot. The constructor is
 * private, so bind is the only way to get an instance.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.EzmTextureView;

public final class GroupShareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout groupShareContainer;

  @NonNull
  public final LinearLayout groupContainer;

  @NonNull
  public final EzmTextureView memberShareView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Binding for the include found under viewGroupBottomParent. The Landscape field below holds a
   * second, separate include, and both must exist.
   */
  @NonNull
  public final GroupBottomControlsBinding groupBottomParent;

  @NonNull
  public final GroupBottomControlsAltBinding groupBottomParentLandscape;

  /**
   * Held as a plain View, so a view of any type with the viewStatusBarGroupRoot id is accepted.
   */
  @NonNull
  public final View statusBarGroup;

  private GroupShareBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout groupShareContainer, @NonNull LinearLayout groupContainer,
      @NonNull EzmTextureView memberShareView, @NonNull RecyclerView recyclerView,
      @NonNull GroupBottomControlsBinding groupBottomParent,
      @NonNull GroupBottomControlsAltBinding groupBottomParentLandscape,
      @NonNull View statusBarGroup) {
    this.rootView = rootView;
    this.groupShareContainer = groupShareContainer;
    this.groupContainer = groupContainer;
    this.memberShareView = memberShareView;
    this.recyclerView = recyclerView;
    this.groupBottomParent = groupBottomParent;
    this.groupBottomParentLandscape = groupBottomParentLandscape;
    this.statusBarGroup = statusBarGroup;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupShareBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.clGroupShareContainerRoot;
      ConstraintLayout clGroupShareContainerRoot = ViewBindings.findChildViewById(rootView, id);
      if (clGroupShareContainerRoot == null) {
        break missingId;
      }

      id = R.id.llGroupContainerRoot;
      LinearLayout llGroupContainerRoot = ViewBindings.findChildViewById(rootView, id);
      if (llGroupContainerRoot == null) {
        break missingId;
      }

      id = R.id.memberViewShare;
      EzmTextureView memberViewShare = ViewBindings.findChildViewById(rootView, id);
      if (memberViewShare == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.viewGroupBottomParent;
      View viewGroupBottomParent = ViewBindings.findChildViewById(rootView, id);
      if (viewGroupBottomParent == null) {
        break missingId;
      }
      // This nested bind runs before the later ids are checked. If the include lacks one of its
      // own children, this call throws first and the remaining lookups never run.
      GroupBottomControlsBinding binding_viewGroupBottomParent =
          GroupBottomControlsBinding.bind(viewGroupBottomParent);

      id = R.id.viewGroupBottomParentLandscape;
      View viewGroupBottomParentLandscape = ViewBindings.findChildViewById(rootView, id);
      if (viewGroupBottomParentLandscape == null) {
        break missingId;
      }
      GroupBottomControlsAltBinding binding_viewGroupBottomParentLandscape =
          GroupBottomControlsAltBinding.bind(viewGroupBottomParentLandscape);

      id = R.id.viewStatusBarGroupRoot;
      View viewStatusBarGroupRoot = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusBarGroupRoot == null) {
        break missingId;
      }

      // The FrameLayout cast happens only here, after every child was found, so a wrong root type
      // shows up as a ClassCastException only once all ids resolved.
      return new GroupShareBinding((FrameLayout) rootView, clGroupShareContainerRoot,
          llGroupContainerRoot, memberViewShare, recyclerView, binding_viewGroupBottomParent,
          binding_viewGroupBottomParentLandscape, viewStatusBarGroupRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
