package cn.lornevan.geek.update;

import cn.lornevan.geek.bean.response.Response;

public class VerResponse extends Response {

	private static final long serialVersionUID = 1L;
	private VersionInfo APP;

	/**
	 * @return the aPP
	 */
	public VersionInfo getAPP() {
		return APP;
	}

	/**
	 * @param aPP
	 *            the aPP to set
	 */
	public void setAPP(VersionInfo aPP) {
		APP = aPP;
	}
}
