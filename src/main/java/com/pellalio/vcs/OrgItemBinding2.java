/*
 * Binds an organization row with a LinearLayout root to its delete text view and its name text
 * view. bind looks up tvDelete, then tvOrgName; the first missing id stops the search and is
 * reported by resource name in a NullPointerException, and a root that is not a LinearLayout fails
 * on the cast.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;

public final class OrgItemBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MtTextView tvDelete;

  @NonNull
  public final AppCompatTextView tvOrgName;

  private OrgItemBinding2(@NonNull LinearLayout rootView, @NonNull MtTextView tvDelete,
      @NonNull AppCompatTextView tvOrgName) {
    this.rootView = rootView;
    this.tvDelete = tvDelete;
    this.tvOrgName = tvOrgName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrgItemBinding2 bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup leaves id set to the missing view's id before breaking out, which is what
    // the message after the block reports.
    missingId: {
      id = R.id.tvDelete;
      MtTextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tvOrgName;
      AppCompatTextView tvOrgName = ViewBindings.findChildViewById(rootView, id);
      if (tvOrgName == null) {
        break missingId;
      }

      return new OrgItemBinding2((LinearLayout) rootView, tvDelete, tvOrgName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
