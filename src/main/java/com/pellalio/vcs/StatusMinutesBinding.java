/*
 * Binds a status layout with two image views and two text views under a ConstraintLayout root.
 * bind looks each one up by ID in a fixed order, and the first one missing aborts with a
 * NullPointerException naming its resource. Otherwise it returns an immutable holder.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

public final class StatusMinutesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView statusMinutesIcon;

  @NonNull
  public final AppCompatImageView statusMinutesStopIcon;

  @NonNull
  public final TextView minutesDetail;

  @NonNull
  public final AppCompatTextView statusMinutes;

  private StatusMinutesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView statusMinutesIcon,
      @NonNull AppCompatImageView statusMinutesStopIcon, @NonNull TextView minutesDetail,
      @NonNull AppCompatTextView statusMinutes) {
    this.rootView = rootView;
    this.statusMinutesIcon = statusMinutesIcon;
    this.statusMinutesStopIcon = statusMinutesStopIcon;
    this.minutesDetail = minutesDetail;
    this.statusMinutes = statusMinutes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusMinutesBinding bind(@NonNull View rootView) {
    // Keeps the last ID tried, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.ivStatusMinutes;
      // The generic return is cast to the declared type. A view with this ID but a different class
      // throws ClassCastException instead of breaking out.
      AppCompatImageView statusMinutesIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusMinutesIcon == null) {
        break missingId;
      }

      id = R.id.ivStatusMinutesStop;
      AppCompatImageView statusMinutesStopIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusMinutesStopIcon == null) {
        break missingId;
      }

      id = R.id.tvMinutesDetail;
      // Declared as a plain TextView, so any TextView subclass with this ID is accepted.
      TextView minutesDetail = ViewBindings.findChildViewById(rootView, id);
      if (minutesDetail == null) {
        break missingId;
      }

      id = R.id.tvStatusMinutes;
      AppCompatTextView statusMinutes = ViewBindings.findChildViewById(rootView, id);
      if (statusMinutes == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new StatusMinutesBinding((ConstraintLayout) rootView, statusMinutesIcon,
          statusMinutesStopIcon, minutesDetail, statusMinutes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
