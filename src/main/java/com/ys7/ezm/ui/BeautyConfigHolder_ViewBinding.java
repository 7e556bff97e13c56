/*
 * Connects BeautyConfigHolder's @BindView fields and its reset click to views under the source
 * view when ButterKnife.bind(this, view) runs. Each lookup throws if the id is missing or the view
 * has the wrong type. Clicks on tvReset pass through a debouncing listener to target.onClick.
 * unbind clears the fields and the listener, and a second call throws.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.ys7.ezm.R;

public class BeautyConfigHolder_ViewBinding implements Unbinder {
  private BeautyConfigHolder target;

  private View tvResetView;

  public BeautyConfigHolder_ViewBinding(final BeautyConfigHolder target, View source) {
    this.target = target;

    target.viewSeekBar = Utils.findRequiredView(source, R.id.viewSeekBar, "field 'viewSeekBar'");
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tvReset, "field 'tvReset' and method 'onClick'");
    target.tvReset = Utils.castView(view, R.id.tvReset, "field 'tvReset'", TextView.class);
    tvResetView = view;
    // Further clicks are dropped until the current one has been handled, which keeps a double tap
    // from opening two confirmation dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BeautyConfigHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewSeekBar = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.tvReset = null;

    // Removing the listener stops the view from calling back into a holder whose fields are
    // already null.
    tvResetView.setOnClickListener(null);
    tvResetView = null;
  }
}
