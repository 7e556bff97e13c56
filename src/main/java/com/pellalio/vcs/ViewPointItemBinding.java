/*
 * Binds an item layout with a FrameLayout root and three required children: ivXianmian, tvItem and
 * viewPoint. bind looks them up in that order and throws a NullPointerException naming the first
 * one missing.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

public final class ViewPointItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView ivXianmian;

  @NonNull
  public final AppCompatTextView tvItem;

  /**
   * Typed as a plain View, so a view of any type with the viewPoint id is accepted.
   */
  @NonNull
  public final View viewPoint;

  private ViewPointItemBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView ivXianmian, @NonNull AppCompatTextView tvItem,
      @NonNull View viewPoint) {
    this.rootView = rootView;
    this.ivXianmian = ivXianmian;
    this.tvItem = tvItem;
    this.viewPoint = viewPoint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPointItemBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that failed.
    int id;
    missingId: {
      id = R.id.ivXianmian;
      AppCompatImageView ivXianmian = ViewBindings.findChildViewById(rootView, id);
      if (ivXianmian == null) {
        break missingId;
      }

      id = R.id.tvItem;
      AppCompatTextView tvItem = ViewBindings.findChildViewById(rootView, id);
      if (tvItem == null) {
        break missingId;
      }

      id = R.id.viewPoint;
      View viewPoint = ViewBindings.findChildViewById(rootView, id);
      if (viewPoint == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so another root type throws
      // ClassCastException here.
      return new ViewPointItemBinding((FrameLayout) rootView, ivXianmian, tvItem, viewPoint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
