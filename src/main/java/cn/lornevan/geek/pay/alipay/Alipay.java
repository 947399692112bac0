/*
 * Builds an Alipay order string from a PayOrderInfoBean, sorts its fields by key, signs it with
 * RSA and runs the SDK's blocking pay and account-check calls on new threads. Each worker posts
 * its outcome to a Handler tied to the thread that created this object. The handler passes the pay
 * status to the listener and shows the check result as a toast. The listener is read only when the
 * result message arrives.
 */
package cn.lornevan.geek.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.lornevan.geek.Config;
import cn.lornevan.geek.bean.PayOrderInfoBean;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Alipay {

   private static final int SDK_PAY_FLAG = 1;
   private static final int SDK_CHECK_FLAG = 2;
   /**
    * A Handler built without a Looper binds to the constructing thread's Looper, so this object
    * must be created on a thread that has one for the toast and listener calls to run there.
    */
   private Handler mHandler = new Handler() {
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case SDK_PAY_FLAG: {
               Result resultObj = new Result((String) msg.obj);
               String resultStatus = resultObj.resultStatus;

               Log.e("", "resultStatus=" + resultStatus);
               // With no listener set, the pay status is only logged.
               if (mListener != null)
                  mListener.onPayResult(resultStatus);
               break;
            }
            case SDK_CHECK_FLAG: {
               Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
               break;
            }
            default:
               break;
         }
      }
   };
   private OnPayListener mListener;

   public void setOnPayListener(OnPayListener mListener) {
      this.mListener = mListener;
   }

   private Activity activity;

   public Alipay(Activity activity) {
      this.activity = activity;
   }

   /**
    * call alipay sdk pay. 调用SDK支付
    */
   public void pay(PayOrderInfoBean payBean) {
      // The order matters: sign the exact sorted order string, URL-encode the signature, then
      // append sign and sign_type, which the signature itself does not cover.
      String orderInfo = getOrderInfo(payBean);

      String sign = sign(orderInfo);
      try {
         /**
          * 对sign 做URL编码
          */
         sign = URLEncoder.encode(sign, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      /**
       * 完整的订单信息
       */
      final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

      Runnable payRunnable = new Runnable() {
         @Override
         public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            String result = alipay.pay(payInfo, true);
            Log.e("pay---", "result=" + result);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
         }
      };

      // 在子线程中调用
      Thread payThread = new Thread(payRunnable);
      payThread.start();
   }

   /**
    * check whether the device has authentication alipay account.
    * 查询终端设备是否存在支付宝认证账户
    */
   public void check() {
      Runnable checkRunnable = new Runnable() {

         @Override
         public void run() {
            // 构造PayTask 对象
            PayTask payTask = new PayTask(activity);
            // 调用查询接口，获取查询结果
            boolean isExist = payTask.checkAccountIfExist();

            Message msg = new Message();
            msg.what = SDK_CHECK_FLAG;
            // The boolean is boxed into obj and shown by string concatenation in the toast.
            msg.obj = isExist;
            mHandler.sendMessage(msg);
         }
      };

      Thread checkThread = new Thread(checkRunnable);
      checkThread.start();

   }

   /**
    * get the sdk version. 获取SDK版本号
    */
   public void getSDKVersion() {
      // Unlike pay and check, this runs on the caller's thread.
      PayTask payTask = new PayTask(activity);
      String version = payTask.getVersion();
      Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();
   }

   /**
    * create the order info. 创建订单信息
    */
   public String getOrderInfo(PayOrderInfoBean payBean) {
      // 签约合作者身份ID
      String orderInfo = "partner=" + "\"" + payBean.getPartner() + "\"";

      // 签约卖家支付宝账号
      orderInfo += "&seller_id=" + "\"" + payBean.getSeller_email() + "\"";

      // 商户网站唯一订单号
      orderInfo += "&out_trade_no=" + "\"" + payBean.getOut_trade_no() + "\"";

      // 商品名称
      orderInfo += "&subject=" + "\"" + payBean.getSubject() + "\"";

      // 商品详情
      orderInfo += "&body=" + "\"" + payBean.getBody() + "\"";

      // 商品金额
      orderInfo += "&total_fee=" + "\"" + payBean.getTotal_fee() + "\"";

      // 服务器异步通知页面路径
      orderInfo += "&notify_url=" + "\"" + payBean.getNotify_url() + "\"";

      // 服务接口名称， 固定值
      orderInfo += "&service=\"mobile.securitypay.pay\"";

      // 支付类型
      orderInfo += "&payment_type=\"" + payBean.getPayment_type() + "\"";

      // 参数编码
      orderInfo += "&_input_charset=" + "\"" + payBean.get_input_charset() + "\"";

      // 设置未付款交易的超时时间：30分钟
      orderInfo += "&it_b_pay=\"30m\"";

      // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
      orderInfo += "&return_url=" + "\"" + payBean.getReturn_url() + "\"";

      // 支付方式
      orderInfo += "&paymethod=" + "\"" + payBean.getPaymethod() + "\"";

      // Sorting the key="value" pieces orders them by key; '_' sorts before lowercase letters, so
      // "_input_charset" comes before "body", "notify_url" and "partner".
      orderInfo = sortOrderInfo(orderInfo);

      if (Config.isDebug())
         Log.e("", "orderInfo=" + orderInfo);
      return orderInfo;
   }

   private String sortOrderInfo(String orderInfo) {
      String[] array = orderInfo.split("&(?=\\w+=\")"); // at each key="value", not at an '&' inside a value
      Arrays.sort(array);

      StringBuffer buff = new StringBuffer();
      for (int i = 0; i < array.length; i++) {
         buff.append(array[i]).append("&");
      }
      // Removes the trailing "&"; the array always has at least one piece because the order string
      // starts with "partner=".
      buff.deleteCharAt(buff.length() - 1);

      return buff.toString();
   }

   /**
    * get the out_trade_no for an order. 生成商户订单号
    */
   public String getOutTradeNo() {
      // Ten month-to-second digits are followed by the random int's text, which may begin with
      // '-', and the result is cut to 15 characters.
      SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
            Locale.getDefault());
      Date date = new Date();
      String key = format.format(date);

      Random r = new Random();
      key = key + r.nextInt();
      key = key.substring(0, 15);
      return key;
   }

   /**
    * sign the order info. 对订单信息进行签名
    *
    * @param content
    * 待签名订单信息
    */
   public String sign(String content) {
      // Signs with the RSA_PRIVATE constant from AlipayConfig.
      return SignUtils.sign(content, AlipayConfig.RSA_PRIVATE);
   }

   /**
    * get the sign type we use. 获取签名方式
    */
   public String getSignType() {
      // Returned already in key="value" form so pay can append it directly after the sign field.
      return "sign_type=\"RSA\"";
   }

   /**
    * Called on the handler's thread with the status parsed from the SDK result string.
    */
   public interface OnPayListener {
      void onPayResult(String resultStatus);
   }

}
