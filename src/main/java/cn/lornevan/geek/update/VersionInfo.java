/*
 * Holds one version-check answer (the new version name, its notes, the download url and a force
 * flag), exposed through getters only, with no setters here.
 */
package cn.lornevan.geek.update;

import java.io.Serializable;

/**
 * data of auto/update.
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String version_name;
	private String descriotion;// 更新说明, lines separated by ';'
	private String download_url;
	private int force;// 1 强制更新

	public String getVersion_name() {
		return version_name;
	}

	public String getDescriotion() {
		return descriotion;
	}

	public String getDownload_url() {
		return download_url;
	}

	public int getForce() {
		return force;
	}
}
