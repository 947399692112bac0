/*
 * Minimal contract for a screen that can show and hide loading.
 */
package cn.lornevan.geek.appui.base;

public interface Page {
	void showLoading();
	void cancelLoading();
}
