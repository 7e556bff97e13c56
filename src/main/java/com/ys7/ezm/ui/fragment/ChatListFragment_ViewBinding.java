/*
 * Binds the chat list fragment's views from its root view and routes taps on the private-chat and
 * nickname text views to the fragment's single onClick handler. The constructor fills the
 * fragment's fields and attaches the listeners. unbind undoes both and may run only once per
 * binding.
 */
package com.ys7.ezm.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class ChatListFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ChatListFragment target;

  /**
   * Kept only so unbind can remove the click listener from this view after the fragment field is
   * cleared.
   */
  private View viewTvPrivate;

  private View viewTvNickName;

  public ChatListFragment_ViewBinding(final ChatListFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.etInput, "field 'etInput'", EditText.class);
    // The view is looked up once as a plain View so the same reference can be cast into the field
    // and also given the listener.
    view = Utils.findRequiredView(source, R.id.tvPrivate, "field 'tvPrivate' and method 'onClick'");
    target.tvPrivate = Utils.castView(view, R.id.tvPrivate, "field 'tvPrivate'", TextView.class);
    viewTvPrivate = view;
    // The debouncing listener drops taps that arrive right after an accepted one, so fast double
    // taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvNickName, "field 'tvNickName' and method 'onClick'");
    target.tvNickName = Utils.castView(view, R.id.tvNickName, "field 'tvNickName'", TextView.class);
    viewTvNickName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ChatListFragment target = this.target;
    // A binding can be cleared only once; a second call fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.etInput = null;
    target.tvPrivate = null;
    target.tvNickName = null;

    // Listeners are removed so the views no longer call back into a fragment whose fields are
    // cleared.
    viewTvPrivate.setOnClickListener(null);
    viewTvPrivate = null;
    viewTvNickName.setOnClickListener(null);
    viewTvNickName = null;
  }
}
