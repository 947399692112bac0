package cn.lornevan.geek.pay.alipay;

/**
 * The answer of PayTask.pay: resultStatus={9000};memo={...};result={...}.
 * "9000" = 支付成功, "8000" = 处理中.
 */
public class Result {

   public String resultStatus;

   public Result(String rawResult) {
      resultStatus = getValue(rawResult, "resultStatus");
   }

   /**
    * The text inside the braces after key={, or null when the answer has no such part.
    */
   private static String getValue(String rawResult, String key) {
      if (rawResult == null) {
         return null;
      }
      String prefix = key + "={";
      for (String part : rawResult.split(";")) {
         part = part.trim();
         if (part.startsWith(prefix)) {
            int end = part.lastIndexOf("}");
            return end >= prefix.length() ? part.substring(prefix.length(), end) : part.substring(prefix.length());
         }
      }
      return null;
   }
}
