/*
 * Wires FeedbackActivity's views by id. The constructor fills etContent, checkBox and btnOk on the
 * target and attaches click listeners that forward to target.onClick; unbind undoes both. The
 * three clicked views are kept in fields so that unbind can detach their listeners. tvAgreeTxt has
 * no field on the target and is reached only through viewTvAgreeTxt.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  private View viewCheckBox;

  private View viewBtnOk;

  private View viewTvAgreeTxt;

  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception message when the id is missing from the
    // layout or the view has the wrong type.
    target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.checkBox, "field 'checkBox' and method 'onClick'");
    target.checkBox = Utils.castView(view, R.id.checkBox, "field 'checkBox'", MtTextView.class);
    viewCheckBox = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding them to onClick,
    // which limits duplicate submissions from double taps on the send button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", Button.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAgreeTxt, "method 'onClick'");
    viewTvAgreeTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind fails fast instead of dereferencing view fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the target's fields and the listeners removes the references from the views back to
    // the activity.
    target.etContent = null;
    target.checkBox = null;
    target.btnOk = null;

    viewCheckBox.setOnClickListener(null);
    viewCheckBox = null;
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewTvAgreeTxt.setOnClickListener(null);
    viewTvAgreeTxt = null;
  }
}
