package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

public final class ItemChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvItemChoice;

  private ItemChoiceBinding(@NonNull LinearLayout rootView, @NonNull TextView tvItemChoice) {
    this.rootView = rootView;
    this.tvItemChoice = tvItemChoice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Throws if the choice text view is missing. Otherwise it casts the root, which must be a
   * LinearLayout.
   */
  @NonNull
  public static ItemChoiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.tv_item_choice;
      TextView tvItemChoice = ViewBindings.findChildViewById(rootView, id);
      if (tvItemChoice == null) {
        break missingId;
      }

      return new ItemChoiceBinding((LinearLayout) rootView, tvItemChoice);
    }
    // id still names the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
