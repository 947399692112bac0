/*
 * A one-method hook that HttpRequest installs on each callback so that finished() can run its
 * cleanup.
 */
package cn.lornevan.geek.okhttp2.core;

public interface OnFinishedListener {
	public void onFinished();
}
