/*
 * Forwards chat-message lists and single messages to whichever listener of each kind was set last;
 * a dispatch made while no listener of that kind is set does nothing.
 */
package com.pellalio.vcs;

import android.os.Binder;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 回调绑定。
 *
 */
public class CallbackBinder extends Binder {
  private ListListener listListener;
  private ItemListener itemListener;

  public static interface ListListener {
    void onListReceived(@Nullable List<ChatMessage> list);
  }

  public static interface ItemListener {
    void onItemReceived(@Nullable ChatMessage item);
  }

  public void setListListener(ListListener listener) {
    listListener = listener;
  }

  public void setItemListener(ItemListener listener) {
    itemListener = listener;
  }

  public void dispatchList(@Nullable List<ChatMessage> list) {
    // Copying the field first keeps the null check and the call on the same listener, even if a
    // setter runs between them.
    ListListener listener = listListener;
    if (listener != null) {
      listener.onListReceived(list);
    }
  }

  public void dispatchItem(@Nullable ChatMessage item) {
    ItemListener listener = itemListener;
    if (listener != null) {
      listener.onItemReceived(item);
    }
  }
}
