/*
 * Base fragment that mirrors BaseActivity. It builds a LoadingMaster in onCreate and makes its
 * root view swallow touches. When its view is destroyed, it cancels background tasks tagged with
 * TAG and RequestClient requests owned by this fragment.
 */
package cn.lornevan.geek.appui.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.view.LoadingView;
import cn.lornevan.geek.okhttp2.core.RequestClient;

import org.androidannotations.api.BackgroundExecutor;

public class BaseFragment extends BackStateFragment implements LoadingMaster.ILoadingPage, View.OnTouchListener {

	protected final String TAG = this.getClass().getSimpleName().replace(".class", "");

	public Handler mBaseHandler = new Handler(Looper.getMainLooper());

	private LoadingMaster mLoadingManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingManager = new LoadingMaster(this, mBaseHandler);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		//防穿透
		view.setOnTouchListener(this);
	}
	
	/**
	 * Returning true consumes every touch on the root view, so it never reaches views of the
	 * screen underneath.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	/**
	 * Cancelling here rather than in onDestroy ends the work whenever the view goes away, even if
	 * the fragment instance is kept.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BackgroundExecutor.cancelAll(TAG, true);
		RequestClient.cancel(this);
	}

	@Override
	public void showLoading() {
		mLoadingManager.showLoading();
	}

	@Override
	public void cancelLoading() {
		mLoadingManager.cancelLoading();
	}
	
	public boolean immStatusBar(){
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
	}
	
	/**
	 * 处理Activity返回的结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {}
	
	/**
	 * getView is only non-null between onCreateView and onDestroyView, so this lookup must happen
	 * in that span.
	 */
	@Override
	public LoadingView getLoadingView() {
		return (LoadingView) getView().findViewById(R.id.loading);
	}
}
