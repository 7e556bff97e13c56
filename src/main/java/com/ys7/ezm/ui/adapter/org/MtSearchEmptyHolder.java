/*
 * Holds a row whose setData ignores its SearchEmptyDto, so everything it shows comes from the item
 * view given to the constructor.
 */
package com.ys7.ezm.ui.adapter.org;

import android.content.Context;
import android.view.View;

import com.pellalio.vcs.SearchEmptyDto;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtSearchEmptyHolder extends YsRvBaseHolder<SearchEmptyDto> {
  public MtSearchEmptyHolder(View itemView, Context context) {
    super(itemView, context);
  }

  @Override
  public void setData(SearchEmptyDto searchEmptyDto) {

  }
}
