package cn.lornevan.geek.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
		 * 2.老的状态是正在连接，现在是已连接
		 */
		if (TextUtils.isEmpty(oldStateName)
				|| (TextUtils.equals(oldStateName, NetworkInfo.State.CONNECTING.name()) && 
				TextUtils.equals(currentStateName, NetworkInfo.State.CONNECTED.name()))) {
			// 通过EventBus通知
			EventBus.getDefault().post(
					new NetWorkStateEvent(net.isAvailable(), net.isWifi()));
		}

		NetWork.saveNetWorkStateName(context, net.getCurrentStateName());
	}
}
