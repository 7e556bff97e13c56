/*
 * Carries a single Integer through the YsBaseDto base type.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * 整型数据实体。
 *
 */
public class IntegerDto extends YsBaseDto<Integer> {
  public IntegerDto(Integer data) {
    super(data);
  }
}
