/*
 * Carries no payload; the only value a Void parameter accepts is null.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * Void数据实体。
 *
 */
public class VoidDataDto extends YsBaseDto<Void> {
  public VoidDataDto(Void data) {
    super(data);
  }
}
