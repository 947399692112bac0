/*
 * Callback that receives the VersionInfo once a version check finishes.
 */
package cn.lornevan.geek.update;

public interface OnDetectorNotify {
	public void onDetectFinished(VersionInfo versionInfo);
}
