/*
 * Wires MtSearchHolder to its item view with ButterKnife. The constructor looks up each required
 * view, fails if one is missing or of the wrong type, stores it in the holder's fields, and sends
 * debounced clicks on llRoot to onClick. unbind nulls those fields and removes the listener.
 */
package com.ys7.ezm.ui.adapter.org;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class MtSearchHolder_ViewBinding  implements Unbinder {
  private MtSearchHolder target;
  private View rootView;

  public MtSearchHolder_ViewBinding(final MtSearchHolder target, View source) {
    this.target = target;

    target.ivSelector = Utils.findRequiredViewAsType(source, R.id.ivSelector, "field 'ivSelector'", MtTextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", TextCircleImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvDepartmentName = Utils.findRequiredViewAsType(source, R.id.tvDepartmentName, "field 'tvDepartmentName'", TextView.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tvCompanyName, "field 'tvCompanyName'", TextView.class);

    // rootView is kept here so unbind can still remove the listener after the holder's fields are
    // cleared.
    rootView = Utils.findRequiredView(source, R.id.llRoot, "method 'onClick'");
    rootView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    MtSearchHolder target = this.target;
    // unbind can run only once. A second call throws because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSelector = null;
    target.ivAvatar = null;
    target.tvUserName = null;
    target.tvDepartmentName = null;
    target.tvCompanyName = null;

    rootView.setOnClickListener(null);
    rootView = null;
  }
}
