/*
 * Download lifecycle: onBefore, repeated byte progress, then success or error.
 */
package cn.lornevan.geek.update;

public interface OnDownloadNotify {
	public void onBefore();
	public void onDowloadProgress(long dowloadSize, long totalSize);
	public void onSuccess(long length);
	public void onError(String msg);
}
