/*
 * Holds whether unread messages exist as one boolean; the constructor always overwrites the false
 * initializer.
 */
package cn.lornevan.geek.event;

/**
 * 消息未读状态变化事件
 *
 */
public class SetHasUnReadEvent {
	boolean hasUnread = false;

	public SetHasUnReadEvent(boolean hasUnread) {
		this.hasUnread = hasUnread;
	}

	public boolean isHasUnread() {
		return hasUnread;
	}

	public void setHasUnread(boolean hasUnread) {
		this.hasUnread = hasUnread;
	}

}
