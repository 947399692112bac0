/*
 * Produces a Base64 RSA signature over a string's UTF-8 bytes, using a private key given as Base64
 * PKCS#8 text; every failure collapses to an empty string.
 */
package cn.lornevan.geek.pay.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

   private static final String ALGORITHM = "RSA";
   private static final String SIGN_ALGORITHM = "SHA1WithRSA";
   private static final String CHARSET = "UTF-8";

   /**
    * RSA (SHA1withRSA) signature of content, Base64-encoded. privateKey is a Base64 PKCS#8 key.
    * A key that cannot be read gives "" (no signature).
    */
   public static String sign(String content, String privateKey) {
      try {
         // The key text is Base64-decoded to DER bytes, which PKCS8EncodedKeySpec wraps for the
         // RSA KeyFactory.
         PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
         PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
         Signature signature = Signature.getInstance(SIGN_ALGORITHM);
         signature.initSign(key);
         signature.update(content.getBytes(CHARSET));
         // NO_WRAP keeps the result on one line, without the newlines Base64.DEFAULT inserts.
         return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }
}
