package com.pellalio.vcs;

import androidx.annotation.Nullable;

import com.ys7.ezm.http.response.bean.MtCorporationAccount;

/**
 * 集团账号回调接口，获取账号后回调。
 *
 */
public interface CorporationAccountCallback {
  /**
   * 获取集团账号数据的回调。
   *
   * @param account 账号数据
   */
  void onAccountResult(@Nullable MtCorporationAccount account);
}
