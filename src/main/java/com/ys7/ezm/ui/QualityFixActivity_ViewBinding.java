/*
 * Fills QualityFixActivity.editText from a root view and routes debounced clicks on the button id
 * to target.onClick(). unbind clears the field and the listener, and it can run only once.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

/**
 * Binds QualityFixActivity's edit field and its save button.
 */
public class QualityFixActivity_ViewBinding implements Unbinder {
  private QualityFixActivity target;

  private View viewButton;

  public QualityFixActivity_ViewBinding(final QualityFixActivity target, View source) {
    this.target = target;

    View view;
    // The lookup is required: a missing id or a wrong view type throws, and the message carries
    // the quoted field name.
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button, "method 'onClick'");
    viewButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    QualityFixActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;

    viewButton.setOnClickListener(null);
    viewButton = null;
  }
}
