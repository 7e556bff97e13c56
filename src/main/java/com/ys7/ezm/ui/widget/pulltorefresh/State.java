package com.ys7.ezm.ui.widget.pulltorefresh;

/**
 * Represents the state of a Pull to Refresh View.
 * 下拉或者触摸状态枚举
 */
public enum State {

	/**
	 * Int values must stay unique because mapIntToValue returns the first match.
	 */
	RESET(0x00),//重置

	PULL_TO_REFRESH(0x01),//下拉过程中

	RELEASE_TO_REFRESH(0x02),//释放以刷新
	
	REFRESHING(0x08),//正在刷新

    MANUAL_REFRESHING(0x09),//手动刷新中

	OVERSCROLLING(0x10),//滚动外面
	
	SHOW_HEADER(0x11);
	
	
	/**
	 * An unknown value maps to RESET rather than throwing.
	 */
	static State mapIntToValue(final int stateInt) {
		for (State value : State.values()) {
			if (stateInt == value.getIntValue()) {
				return value;
			}
		}
		return RESET;
	}
	
	private int mIntValue;
	
	State(int intValue) {
		mIntValue = intValue;
	}
	
	/**
	 * 获取状态的值
	 */
	int getIntValue() {
		return mIntValue;
	}
}
