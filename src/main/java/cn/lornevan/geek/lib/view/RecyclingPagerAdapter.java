/*
 * PagerAdapter that recycles page views. destroyItem detaches a page and pushes it onto a scrap
 * list, and instantiateItem pops the most recently removed view, or null when the list is empty,
 * and passes it to the subclass's getView. Because a recycled view can come back for any position,
 * getView has to rebind it completely.
 */
package cn.lornevan.geek.lib.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 可复用页面视图的PagerAdapter: 移除的页面放入回收池, 生成新页面时作为convertView交给getView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private final List<View> mScrapViews = new ArrayList<View>();

	public RecyclingPagerAdapter() {
	}

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
