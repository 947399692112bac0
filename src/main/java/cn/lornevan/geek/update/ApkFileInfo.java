package cn.lornevan.geek.update;

/**
 * A downloaded apk: its full path and its length in bytes.
 */
public class ApkFileInfo {
	private String fileName;
	private long length;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
