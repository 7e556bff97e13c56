/*
 * Binds MtMemberHolder's six view fields by id, failing if any is missing or has the wrong type,
 * and routes debounced clicks on the llContent container to onClick; that container has no field
 * of its own. unbind clears the fields and the listener once, and a second call throws
 * IllegalStateException.
 */
package com.ys7.ezm.ui.adapter.org;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class MtMemberHolder_ViewBinding implements Unbinder {
  private MtMemberHolder target;

  /**
   * The only reference to llContent, kept so unbind can detach its listener.
   */
  private View viewLlContent;

  public MtMemberHolder_ViewBinding(final MtMemberHolder target, View source) {
    this.target = target;

    View view;
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.ivHeader, "field 'ivHeader'", TextCircleImageView.class);
    target.tvMemberName = Utils.findRequiredViewAsType(source, R.id.tvMemberName, "field 'tvMemberName'", TextView.class);
    target.tvRole = Utils.findRequiredViewAsType(source, R.id.tvRole, "field 'tvRole'", TextView.class);
    target.viewLine = Utils.findRequiredView(source, R.id.viewLine, "field 'viewLine'");
    target.ivSelector = Utils.findRequiredViewAsType(source, R.id.ivSelector, "field 'ivSelector'", AppCompatImageView.class);
    target.cvExternalFlag = Utils.findRequiredView(source, R.id.cvExternalFlag, "field 'cvExternalFlag'");
    // The click target is the whole llContent container, so a tap anywhere in the content area
    // reaches onClick.
    view = Utils.findRequiredView(source, R.id.llContent, "method 'onClick'");
    viewLlContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    MtMemberHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the holder's view fields are null, so binding data to it again would throw
    // NullPointerException.
    target.ivHeader = null;
    target.tvMemberName = null;
    target.tvRole = null;
    target.viewLine = null;
    target.ivSelector = null;
    target.cvExternalFlag = null;

    viewLlContent.setOnClickListener(null);
    viewLlContent = null;
  }
}
