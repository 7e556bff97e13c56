/*
 * Holds a row whose setData ignores its ObjectDto, so what it shows comes only from the item view
 * passed in.
 */
package com.ys7.ezm.ui.adapter.org;

import android.content.Context;
import android.view.View;

import com.pellalio.vcs.ObjectDto;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class OutOfRange5Holder extends YsRvBaseHolder<ObjectDto> {
  public OutOfRange5Holder(View itemView, Context context) {
    super(itemView, context);
  }

  @Override
  public void setData(ObjectDto objectDto) {

  }
}
