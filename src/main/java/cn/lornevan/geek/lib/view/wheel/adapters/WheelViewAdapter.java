package cn.lornevan.geek.lib.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	/**
	 * 获取条目视图
	 * @param index 项索引(item index)从0开始
	 * @param convertView 重用视图 -- 如果不是null就重用它,如果是null就创建新的
	 * @param parent 父视图
	 * @return 条目视图或给定索引项的视图
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取适配器条目视图写入wheel empty items
	 * 如果该方法返回null,空项将由{@link TextView}写入范围大小
	 * @param convertView 重用视图 -- 如果不是null就重用它,如果是null就创建新的
	 * @param parent 父视图
	 * @return 空条目视图或空项的视图,如果有两个 or null - 空项将由{@link TextView}写入
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册适配器数据观察者
	 * @param observer 注册
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 取消注册适配器数据观察者
	 * @param observer 取消注册
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * 返回适配器的条目
	 * @return 条目
	 */
	public int getItemsCount();
}
