/*
 * Holds the user-info response on top of the generic Response base typed with UserInfoBean. It
 * carries session and chat tokens, the user id, the mobile number and three tri-state flags that
 * start at -1.
 */
package cn.lornevan.geek.bean.response;

import cn.lornevan.geek.bean.UserInfoBean;
import cn.lornevan.geek.util.MemoryCache;

public class MeResponse extends Response<UserInfoBean> implements MemoryCache {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a String, separate from the int has_profile flag; nothing here links the two values.
	 */
	private String has_user_profile;// true有
	private String rongyun_token;
	private String user_token;
	private String user_id;

	/**
	 * An instance whose setter is never called keeps the -1 initializer, so -1 means the value has
	 * not been assigned yet.
	 */
	private int is_geek = -1;// 1是, 0否, -1:还没判断
	private int has_demand = -1;// 1是, 0否, -1:还没判断
	private int has_profile = -1;// 1是, 0否, -1:还没判断
	private String mobile;

	public MeResponse() {
	}

	public String getHas_user_profile() {
		return has_user_profile;
	}

	public void setHas_user_profile(String has_user_profile) {
		this.has_user_profile = has_user_profile;
	}

	public String getRongyun_token() {
		return rongyun_token;
	}

	public void setRongyun_token(String rongyun_token) {
		this.rongyun_token = rongyun_token;
	}

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getHas_profile() {
		return has_profile;
	}

	public void setHas_profile(int has_profile) {
		this.has_profile = has_profile;
	}

	/**
	 * Only 1 counts as true, so both 0 and the initial -1 read as no profile.
	 */
	public boolean hasProfile() {
		return has_profile == 1 ;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getIs_geek() {
		return is_geek;
	}

	public void setIs_geek(int is_geek) {
		this.is_geek = is_geek;
	}

	public int getHas_demand() {
		return has_demand;
	}

	public void setHas_demand(int has_demand) {
		this.has_demand = has_demand;
	}
}
