/*
 * Marks download failures whose message Dowloader passes to onError unchanged.
 */
package cn.lornevan.geek.update;

public class DownLoadException extends Exception {
	private static final long serialVersionUID = 1L;

	public DownLoadException(String msg){
		super(msg);
	}
}
