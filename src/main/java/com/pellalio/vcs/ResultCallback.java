package com.pellalio.vcs;

import androidx.annotation.NonNull;

/**
 * 组织节点结果回调。
 *
 */
public interface ResultCallback {
  /**
   * 结果回调。
   *
   * @param node 组织节点
   */
  void onResult(@NonNull OrgNode node);
}
