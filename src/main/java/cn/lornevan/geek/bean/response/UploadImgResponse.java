/*
 * Response typed with a String payload that also carries a rongyun_token value.
 */
package cn.lornevan.geek.bean.response;

public class UploadImgResponse extends Response<String> {
	private static final long serialVersionUID = 1L;
	private String rongyun_token;

	public UploadImgResponse() {
	}

	public String getRongyun_token() {
		return rongyun_token;
	}

	public void setRongyun_token(String rongyun_token) {
		this.rongyun_token = rongyun_token;
	}

}
