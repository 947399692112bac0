package cn.lornevan.geek.lib.view.wheel;

public interface WheelAdapter {

	/**
	 * 返回一个项目文本
	 * @param index the item index
	 * @return 该项文本
	 */
	public String getItem(int index);

	/**
	 * 返回适配器的条目
	 * @return 条目
	 */
	public int getItemsCount();

	/**
	 * 返回当前容易的最大长度.返回{@link #getItem(int)}测试长度
	 * @return 最大长度
	 */
	public int getMaximumLength();
}
