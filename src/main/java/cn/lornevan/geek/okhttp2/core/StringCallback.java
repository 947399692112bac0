/*
 * Reads the whole response into a String on the calling thread and logs it when debugging is on.
 * It then posts onSuccess followed by finished to the callback's handler. Because execute is
 * final, subclasses supply only onSuccess.
 */
package cn.lornevan.geek.okhttp2.core;

import android.util.Log;

import java.io.IOException;
import java.io.Reader;

public abstract class StringCallback extends HttpCallback {
   private static final String TAG = "StringCallback";

   public abstract void onSuccess(String response);

   @Override
   public final void execute(Reader reader) throws Exception {
      final String result = printResponse(reader);
      getHandler().post(new Runnable() {
         @Override
         public void run() {
            onSuccess(result);
            finished();
         }
      });
   }

   private String printResponse(Reader reader) throws IOException {
      String data = HttpUtil.reader2String(reader);
      if(HttpInit.isDebug())
         Log.i(TAG, "response---result:" + HttpUtil.format(data));
      return data;
   }
}
