/*
 * Listens for connectivity broadcasts and turns them into NetWorkStateEvent posts on the default
 * EventBus, carrying whether the network is available and whether it is Wi-Fi. A null intent, an
 * empty action or any other action is ignored. The current state name is compared with the one
 * from NetWork.getOldNetWorkStateName, and an event is posted only when that name is empty or
 * differs.
 */
package cn.lornevan.geek.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.lornevan.geek.event.NetWorkStateEvent;
import cn.lornevan.geek.util.NetWork;

import de.greenrobot.event.EventBus;

/**
 * 处理网络变化的广播接收器
 * 
 */
public class MainReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
			dealWithNetWorkChanged(context);
		}

	}

	/**
	 * 处理NetWork状态改变
	 * 
	 * @param context
	 */
	private void dealWithNetWorkChanged(Context context) {
		NetWork net = new NetWork(context);
		String currentStateName = net.getCurrentStateName();// 当前状态
		String oldStateName = NetWork.getOldNetWorkStateName(context);// 原来状态

		/**
		 * 1.没有老的状态
		 * 2.状态有变化
		 */
		if (TextUtils.isEmpty(oldStateName) || !TextUtils.equals(oldStateName, currentStateName)) {
			// 通过EventBus通知
			EventBus.getDefault().post(
					new NetWorkStateEvent(net.isAvailable(), net.isWifi()));
		}

		// Saved only after the comparison, so the check above still sees the name from before this
		// broadcast.
		NetWork.saveNetWorkStateName(context, net.getCurrentStateName());
	}
}
