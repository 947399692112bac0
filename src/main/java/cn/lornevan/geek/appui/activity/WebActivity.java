/*
 * Shows a web page under a title bar, taking the title and URL from the extras that launch puts.
 * JavaScript is enabled, and a plain WebViewClient keeps link navigation inside the view instead
 * of handing it to a browser. Analytics page start and end are recorded in onResume and onPause.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 网页界面: 标题与地址由launch传入
 */
@EActivity(R.layout.web_activity)
public class WebActivity extends BaseActivity {

	@ViewById TopBar topBar;
	@ViewById WebView webview;

	@AfterViews void afterViews() {
		topBar.setTitle(getIntent().getStringExtra("title"));
		webview.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		webview.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// With no url extra the WebView stays blank.
		if (url != null) {
			webview.loadUrl(url);
		}
	}

	public static void launch(Context context, String title, String url) {
		// The intent must target the generated subclass so that the views are injected.
		Intent intent = new Intent(context, WebActivity_.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
