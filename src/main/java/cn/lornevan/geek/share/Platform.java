/*
 * Enumerates the three share targets, each carrying the Chinese label that getPlatformName returns
 * for display.
 */
package cn.lornevan.geek.share;

/**
 * 分享平台
 */
public enum Platform {
	CIRCLE("微信朋友圈"), FREIEND("微信好友"), QQ("QQ");

	private final String platformName;

	Platform(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformName() {
		return platformName;
	}
}
