/*
 * Carries no payload; the only value a Void parameter accepts is null.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * Void数据实体。
 *
 */
public class VoidEventDto extends YsBaseDto<Void> {
  public VoidEventDto(Void data) {
    super(data);
  }
}
