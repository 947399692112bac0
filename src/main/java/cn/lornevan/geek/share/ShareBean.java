/*
 * Carries what is shared and where: title and description text, a link, a thumbnail given either
 * as a drawable resource id or as a file path, and the target Platform. Being Serializable, it can
 * be stored as one value in an Intent extra or Bundle.
 */
package cn.lornevan.geek.share;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the stream version from changing with the class's computed
	 * default.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String description;
	private String url;
	private int thumbResId;// 缩略图资源
	private String thumbPath;// 缩略图在sd卡的路径
	private Platform platform;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getThumbResId() {
		return thumbResId;
	}

	public void setThumbResId(int thumbResId) {
		this.thumbResId = thumbResId;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}
}
