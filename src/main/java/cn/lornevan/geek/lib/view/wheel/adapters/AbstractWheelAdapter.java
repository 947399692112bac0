/*
 * Base WheelViewAdapter that keeps a lazily created list of data observers and supplies no
 * blank-row view, leaving WheelView to make its own. Subclasses call notifyDataChangedEvent after
 * changing their data, and each registered observer's onChanged then runs in registration order.
 */
package cn.lornevan.geek.lib.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * WheelViewAdapter的基础实现: 管理数据观察者. 空项视图默认为null(由WheelView自行补空)
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
	private List<DataSetObserver> datasetObservers;

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		// Duplicates are not filtered, so an observer registered twice is called twice for each
		// change.
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/**
	 * 数据改变, 通知观察者(WheelView重建条目)
	 */
	public void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}
}
