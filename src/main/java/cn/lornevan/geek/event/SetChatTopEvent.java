/*
 * Holds one boolean, isToTop, set by the constructor and changeable through its setter.
 */
package cn.lornevan.geek.event;

public class SetChatTopEvent {
	boolean isToTop = false;

	public SetChatTopEvent(boolean isToTop) {
		this.isToTop = isToTop;
	}

	public boolean isToTop() {
		return isToTop;
	}

	public void setToTop(boolean isToTop) {
		this.isToTop = isToTop;
	}
}
