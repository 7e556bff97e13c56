/*
 * Binds a layout with three required card views and a LinearLayout root. The cards are looked up
 * by ID in order, and the first one missing aborts with a NullPointerException naming its
 * resource. Otherwise all of them are returned in an immutable holder.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

public final class MediaOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView imageCard;

  @NonNull
  public final CardView screenCard;

  @NonNull
  public final CardView whiteboardCard;

  @NonNull
  public final LinearLayout contentLayout;

  private MediaOptionsBinding(@NonNull LinearLayout rootView, @NonNull CardView imageCard,
      @NonNull CardView screenCard, @NonNull CardView whiteboardCard,
      @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.imageCard = imageCard;
    this.screenCard = screenCard;
    this.whiteboardCard = whiteboardCard;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaOptionsBinding bind(@NonNull View rootView) {
    // Keeps the last ID tried, so after a break it names the card that was not found.
    int id;
    missingId: {
      id = R.id.cvImage;
      // Only the root's subtrees are searched; a root carrying this ID would not match.
      CardView imageCard = ViewBindings.findChildViewById(rootView, id);
      if (imageCard == null) {
        break missingId;
      }

      id = R.id.cvScreen;
      CardView screenCard = ViewBindings.findChildViewById(rootView, id);
      if (screenCard == null) {
        break missingId;
      }

      id = R.id.cvWhiteboard;
      CardView whiteboardCard = ViewBindings.findChildViewById(rootView, id);
      if (whiteboardCard == null) {
        break missingId;
      }

      // The root itself doubles as contentLayout, so contentLayout and getRoot() return the same
      // object. A non-LinearLayout root throws ClassCastException here.
      LinearLayout contentLayout = (LinearLayout) rootView;

      return new MediaOptionsBinding((LinearLayout) rootView, imageCard, screenCard, whiteboardCard,
          contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
