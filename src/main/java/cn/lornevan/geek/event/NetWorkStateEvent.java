/*
 * Reports two flags, valid and wifi, which are set together at construction and have no setters.
 */
package cn.lornevan.geek.event;

public class NetWorkStateEvent {
	private boolean valid;
	private boolean wifi;

	public NetWorkStateEvent(boolean valid, boolean wifi) {
		this.valid = valid;
		this.wifi = wifi;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isWifi() {
		return wifi;
	}
}
