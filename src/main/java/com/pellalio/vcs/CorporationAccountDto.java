/*
 * Wraps a possibly null account and derives the admin flag from it and from a flag fixed at
 * construction.
 */
package com.pellalio.vcs;

import androidx.annotation.Nullable;

import com.ys7.ezm.http.response.bean.MtCorporationAccount;
import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * 集团账号实体类。
 *
 */
public class CorporationAccountDto extends YsBaseDto<MtCorporationAccount> {
  private boolean checkMemberType;

  public CorporationAccountDto(@Nullable MtCorporationAccount data, boolean checkMemberType) {
    super(data);
    this.checkMemberType = checkMemberType;
  }

  /**
   * True only when checking was requested, data is present and member_type equals 1; null data
   * gives false.
   */
  public boolean isCorporateAdmin() {
    return checkMemberType && getData() != null && getData().member_type == 1;
  }
}
