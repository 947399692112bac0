/*
 * Carries the FilterChosedBean given at construction; it has no setter.
 */
package cn.lornevan.geek.event;

import cn.lornevan.geek.bean.FilterChosedBean;

public class FilterChosedFinishEvent {
	private FilterChosedBean chosedFilter;

	public FilterChosedFinishEvent(FilterChosedBean chosedFilter) {
		this.chosedFilter = chosedFilter;
	}

	public FilterChosedBean getChosedFilter() {
		return chosedFilter;
	}
}
