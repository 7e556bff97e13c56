/*
 * Binds the path item's name and arrow text views by id and sends debounced clicks on the name to
 * the holder's onClick. unbind works once: it nulls both fields and removes the name's click
 * listener, and a second call throws IllegalStateException.
 */
package com.ys7.ezm.ui.adapter.org;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class MtComPathAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MtComPathAdapter.ViewHolder target;

  /**
   * Held so unbind can remove the name's listener after the target's fields are nulled.
   */
  private View viewTvName;

  public MtComPathAdapter$ViewHolder_ViewBinding(final MtComPathAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvName, "field 'tvName' and method 'onClick'");
    target.tvName = Utils.castView(view, R.id.tvName, "field 'tvName'", TextView.class);
    viewTvName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tvArrow = Utils.findRequiredViewAsType(source, R.id.tvArrow, "field 'tvArrow'", TextView.class);
  }

  @Override
  public void unbind() {
    MtComPathAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvArrow = null;

    viewTvName.setOnClickListener(null);
    viewTvName = null;
  }
}
