package cn.lornevan.geek.appui.fragment;

import android.content.Intent;
import android.net.Uri;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.activity.MainActivity;
import cn.lornevan.geek.appui.activity.SystemInformsActivity;
import cn.lornevan.geek.appui.base.BaseFragment;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.event.SetHasUnReadEvent;
import cn.lornevan.geek.util.rongc.ConversationListFragment;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 消息tab: 系统通知入口、客服入口和融云会话列表
 */
@EFragment(R.layout.aa_msg)
public class Msg2Fragment extends BaseFragment {
	/**
	 * Fixed target id of the customer-service conversation, sent as the targetId query parameter.
	 */
	private static final String KEFU_ID = "KEFU145457200228609";

	@ViewById
	TopBar topBar;

	@Click
	void laySystem() {
		SystemInformsActivity.launch(getActivity());
	}

	/**
	 * 客服会话直接打开, 由ConversationActivity解析uri
	 */
	@Click
	void layKefu() {
		Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath("customer_service")
				.appendQueryParameter("targetId", KEFU_ID)
				.appendQueryParameter("title", "客服").build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Limiting the intent to this app's package keeps any other app from handling the deep
		// link.
		intent.setPackage(getActivity().getPackageName());
		startActivity(intent);
	}

	@AfterViews
	void afterViews() {
		topBar.setTitle("消息");
		// tab页没有返回
		topBar.showBackBtn(false);
		// 会话列表是support Fragment, 以子Fragment放入R.id.conversationlist
		if (getChildFragmentManager().findFragmentById(R.id.conversationlist) == null) {
			// The null check stops a second list from being added when the view is rebuilt while
			// the child fragment manager still holds the first one.
			getChildFragmentManager().beginTransaction()
					.add(R.id.conversationlist, new ConversationListFragment()).commit();
		}
		// 与onDestroyView中的unregister成对
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers this on the main thread. Only a MainActivity host gets its badge updated;
	 * other hosts ignore the event.
	 */
	public void onEventMainThread(SetHasUnReadEvent event) {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setHasMsgUnReadNum(event.isHasUnread());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public boolean addToBackStack() {
		// Tab fragments stay off the back stack, so Back does not step between tabs.
		return false;
	}
}
