/*
 * Posts to the given URL and hands the resulting VersionInfo to the registered OnDetectorNotify; a
 * request error is reported as null, so callers detect failure with a null check.
 */
package cn.lornevan.geek.update;

import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.okhttp2.core.RequestException;

public class Detector {
	private static final  String TAG = "Detector";
	private OnDetectorNotify notify;
	
	public void executeDetect(String url){
		HttpRequest request = new HttpRequest();
		request.setMethod(HttpMethod.POST).setUrl(url).setTag(this);
		request.execute(new EntityCallback<Response<VersionInfo>,VersionInfo>(){

			@Override
			public void onSuccess(
					final Response<VersionInfo> res) {
				dectectFinished(res.getData());
			}

			@Override
			public void onError(RequestException e) {
				// Failure and success share one callback; only a null argument marks the failure,
				// and a successful response whose data is null looks the same.
				dectectFinished(null);
			}
			
		});
	}
	
	public void setOnDetectorNotify(OnDetectorNotify notify){
		this.notify = notify;
	}
	
	private void dectectFinished(VersionInfo versionInfo){
		if (notify != null) {
			notify.onDetectFinished(versionInfo);
		}
	}
	
}
