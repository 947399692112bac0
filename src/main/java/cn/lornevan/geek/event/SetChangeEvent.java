/*
 * Carries a UserInfoBean supplied at construction and exposes it through a getter only.
 */
package cn.lornevan.geek.event;

import cn.lornevan.geek.bean.UserInfoBean;

public class SetChangeEvent {
	private UserInfoBean userInfoBean;

	public SetChangeEvent(UserInfoBean userInfoBean) {
		this.userInfoBean = userInfoBean;
	}

	public UserInfoBean getUserInfoBean() {
		return userInfoBean;
	}

}
