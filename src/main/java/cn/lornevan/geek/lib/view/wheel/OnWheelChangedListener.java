package cn.lornevan.geek.lib.view.wheel;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li>New Wheel position is set
 * <li>Wheel view is scrolled
 */
public interface OnWheelChangedListener {
	
	/**
	 * 状态改变时调用
	 * @param wheel		滚轮控件
	 * @param oldValue	之前的状态
	 * @param newValue	新的状态
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
