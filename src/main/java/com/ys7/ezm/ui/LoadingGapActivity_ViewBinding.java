/*
 * Binds LoadingGapActivity's views. The constructor finds the text field and OK button inside the
 * source view, assigns the field to the target, and routes debounced clicks on the button to
 * onClick. unbind undoes both steps and may run only once.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class LoadingGapActivity_ViewBinding implements Unbinder {
  private LoadingGapActivity target;

  /**
   * Kept only so unbind can detach the click listener it set.
   */
  private View btnOkView;

  public LoadingGapActivity_ViewBinding(final LoadingGapActivity target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'onClick'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    LoadingGapActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;

    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
