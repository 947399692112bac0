/*
 * Help screen whose three buttons each open WebActivity on an https page of the configured host,
 * titled about us, usage help and feedback. Analytics page timing is started on resume and ended
 * on pause.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;

import cn.lornevan.geek.Config;
import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 帮助
 */
@EActivity(R.layout.help_activity)
public class HelpActivity extends BaseActivity {

	@ViewById TopBar topBar;
	
	@AfterViews void afterViews() {
		topBar.setTitle("帮助");
	}
	
	@Click void aboutUsBtn() {
		// The pages are plain paths under Config.getHost(), so changing the host moves all three
		// together.
		WebActivity.launch(this, "关于我们", "https://" + Config.getHost() + "/webview/about_us");
	}
	@Click void helpBtn() {
		WebActivity.launch(this, "使用帮助", "https://" + Config.getHost() + "/webview/user_helper");
	}
	@Click void feedBtn() {
		WebActivity.launch(this, "意见反馈", "https://" + Config.getHost() + "/webview/feedback");
	}
	
	public static void launch(Context context) {
		// Starts the AndroidAnnotations-generated HelpActivity_, not this class.
		Intent intent = new Intent(context, HelpActivity_.class);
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
