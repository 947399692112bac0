/*
 * Shows and hides a page's LoadingView on the main thread, posting to the given handler when
 * called from another thread. The view is fetched from the page lazily on the first showLoading
 * and then cached. If the page has no such view, both calls do nothing.
 */
package cn.lornevan.geek.appui.base;

import android.os.Handler;
import android.os.Looper;

import cn.lornevan.geek.appui.view.LoadingView;

public class LoadingMaster {
	private ILoadingPage loadingpage;
	private LoadingView loadingView;
	private Handler handler;

	public LoadingMaster(ILoadingPage loadingPage, Handler handler) {
		this.loadingpage = loadingPage;
		this.handler = handler;
	}

	private void initLoadingView() {
		if (loadingView == null) {
			loadingView = loadingpage.getLoadingView();
		}
	}

	private boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public void showLoading() {
		initLoadingView();
		if (loadingView != null) {
			if (isUIThread())
				loadingView.show();
			else
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingView.show();
					}
				});
		}
	}

	/**
	 * Does not look the view up, so cancelling before any showLoading does nothing.
	 */
	public void cancelLoading() {
		if (loadingView != null) {
			if (isUIThread())
				loadingView.cancel();
			else
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingView.cancel();
					}
				});
		}
	}
	
	public interface ILoadingPage extends Page {
		LoadingView getLoadingView();
	}
}
