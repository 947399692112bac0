package cn.lornevan.geek.lib.view.wheel;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {

	/**
	 * 滚动开始时调用
	 * @param wheel 滚轮
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滚动结束时调用
	 * @param wheel 滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
