/*
 * Holds one search keyword that is fixed at construction.
 */
package cn.lornevan.geek.event;

/**
 * 改变 发现-找Geek 搜索 内容的对象
 * 
 * 
 */
public class FoundSearchEvent {
	private String keyWord;

	public FoundSearchEvent(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getKeyWord() {
		return keyWord;
	}
}
