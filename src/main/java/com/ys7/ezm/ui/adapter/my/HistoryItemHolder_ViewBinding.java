/*
 * Connects HistoryItemHolder's annotated fields to views found under the given root and routes
 * clicks on clRoot to its onClick through a debouncing listener. The constructor looks up each
 * view by id and fails if one is missing or has the wrong type. unbind works once: it clears every
 * field and the click listener, so the holder no longer refers to the views.
 */
package com.ys7.ezm.ui.adapter.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class HistoryItemHolder_ViewBinding implements Unbinder {
  private HistoryItemHolder target;

  /**
   * Kept apart from target.clRoot so unbind can still remove the listener after the target's
   * fields are cleared.
   */
  private View viewClRoot;

  public HistoryItemHolder_ViewBinding(final HistoryItemHolder target, View source) {
    this.target = target;

    View view;
    // clRoot is looked up once and used both for the field and for the click listener.
    view = Utils.findRequiredView(source, R.id.clRoot, "field 'clRoot' and method 'onClick'");
    target.clRoot = Utils.castView(view, R.id.clRoot, "field 'clRoot'", ConstraintLayout.class);
    viewClRoot = view;
    // The debouncing listener ignores a second click that arrives before the first is handled, so
    // a quick double tap does not open the detail screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.ivTime = Utils.findRequiredViewAsType(source, R.id.ivTime, "field 'ivTime'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvId = Utils.findRequiredViewAsType(source, R.id.tvId, "field 'tvId'", TextView.class);
    target.tvCreator = Utils.findRequiredViewAsType(source, R.id.tvCreator, "field 'tvCreator'", TextView.class);
    target.tvTag = Utils.findRequiredView(source, R.id.tvTag, "field 'tvTag'");
    target.imgArrow = Utils.findRequiredViewAsType(source, R.id.imgArrow, "field 'imgArrow'", ImageView.class);
    target.ivIconAi = Utils.findRequiredViewAsType(source, R.id.ivIconAi, "field 'ivIconAi'", ImageView.class);
    target.ivIconRecord = Utils.findRequiredViewAsType(source, R.id.ivIconRecord, "field 'ivIconRecord'", ImageView.class);
    target.viewDivider2 = Utils.findRequiredView(source, R.id.viewDivider2, "field 'viewDivider2'");
  }

  @Override
  public void unbind() {
    HistoryItemHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clRoot = null;
    target.tvTime = null;
    target.ivTime = null;
    target.tvTitle = null;
    target.tvId = null;
    target.tvCreator = null;
    target.tvTag = null;
    target.imgArrow = null;
    target.ivIconAi = null;
    target.ivIconRecord = null;
    target.viewDivider2 = null;

    viewClRoot.setOnClickListener(null);
    viewClRoot = null;
  }
}
