/*
 * Carries one kind of edit at a time: the ability text, the tec and type lists, a JobInfoBean or a
 * ZuoPinBean. Each constructor fills only its own fields and leaves the rest null, so a receiver
 * asks the is-methods which kind it got.
 */
package cn.lornevan.geek.event;

import android.text.TextUtils;

import cn.lornevan.geek.bean.JobInfoBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.bean.ZuoPinBean;

import java.util.List;

public class EditGeekEvent {
	private String ability;
	private List<KVBean> tecList;
	private List<KVBean> typeList;
	private JobInfoBean jobInfoBean;
	private ZuoPinBean zuoPinBean;

	public EditGeekEvent(String ability) {
		this.ability = ability;
	}

	/**
	 * The two lists arrive together but are tested separately, so one may count as present while
	 * the other does not.
	 */
	public EditGeekEvent(List<KVBean> tecList, List<KVBean> typeList) {
		this.tecList = tecList;
		this.typeList = typeList;
	}

	public EditGeekEvent(JobInfoBean jobInfoBean) {
		this.jobInfoBean = jobInfoBean;
	}

	public EditGeekEvent(ZuoPinBean zuoPinBean) {
		this.zuoPinBean = zuoPinBean;
	}

	public String getAbility() {
		return ability;
	}

	public List<KVBean> getTecList() {
		return tecList;
	}

	public List<KVBean> getTypeList() {
		return typeList;
	}

	public JobInfoBean getJobInfoBean() {
		return jobInfoBean;
	}

	public ZuoPinBean getZuoPinBean() {
		return zuoPinBean;
	}

	/**
	 * TextUtils.isEmpty treats an empty string the same as null.
	 */
	public boolean isAbility() {
		return !TextUtils.isEmpty(ability);
	}

	public boolean isTesList() {
		return tecList != null && !tecList.isEmpty();
	}

	public boolean isTypeList() {
		return typeList != null && !typeList.isEmpty();
	}

	public boolean isJobInfo() {
		return jobInfoBean != null;
	}

	public boolean isZuoPin() {
		return zuoPinBean != null;
	}
}
