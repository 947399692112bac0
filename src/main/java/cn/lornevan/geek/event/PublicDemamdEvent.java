/*
 * Wraps a PublicDemandBean and exposes three checks on it: title and content both present,
 * non-empty type list and non-empty tec list.
 */
package cn.lornevan.geek.event;

import android.text.TextUtils;

import cn.lornevan.geek.bean.PublicDemandBean;

public class PublicDemamdEvent {
	private PublicDemandBean publicDemandBean;

	public PublicDemamdEvent(PublicDemandBean publicDemandBean) {
		this.publicDemandBean = publicDemandBean;
	}

	/**
	 * Either a missing title or a missing content gives false. A null bean passed to the
	 * constructor makes every check throw.
	 */
	public boolean isNoEmptyDes() {
		return !(TextUtils.isEmpty(publicDemandBean.getDemandTitle()) || TextUtils
				.isEmpty(publicDemandBean.getDemandContent()));
	}

	public boolean isNoEmptyType() {
		return publicDemandBean.getTypes() != null
				&& !publicDemandBean.getTypes().isEmpty();
	}

	public boolean isNoEmptyTec() {
		return publicDemandBean.getTecs() != null
				&& !publicDemandBean.getTecs().isEmpty();
	}

	public PublicDemandBean getPublicDemandBean() {
		return publicDemandBean;
	}

}
