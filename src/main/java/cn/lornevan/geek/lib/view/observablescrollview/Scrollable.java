/*
 * Declares what a scrollable view offers: scrolling to a y position, reading the current scroll y,
 * managing callback listeners and setting a touch-interception view group.
 */
package cn.lornevan.geek.lib.view.observablescrollview;

import android.view.ViewGroup;

/**
 * 对传统ScrollView进行改进
 * 
 * 
 */
public interface Scrollable {

	void scrollVerticallyTo(int y);

	int getCurrentScrollY();

	@Deprecated
	void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

	void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

	void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

	void clearScrollViewCallbacks();

	void setTouchInterceptionViewGroup(ViewGroup viewGroup);

}
