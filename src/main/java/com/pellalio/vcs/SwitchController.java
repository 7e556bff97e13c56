package com.pellalio.vcs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * 切换控制器接口。
 *
 */
public interface SwitchController {
  /**
   * 设置切换项。
   *
   * @param items 切换项列表
   */
  void setItems(@NonNull List<String> items);

  /**
   * 选择切换项。
   *
   * @param index 切换项下标
   */
  void select(int index);

  /**
   * 重置。
   */
  void reset();

  /**
   * 设置监听器。
   *
   * @param listener 控制器监听器
   */
  void setListener(@Nullable ConferencePresenter listener);

  /**
   * 判断是否可用。
   *
   * @return 是否可用
   */
  boolean isEnabled();

  /**
   * 关闭浮层。
   */
  void dismiss();
}
