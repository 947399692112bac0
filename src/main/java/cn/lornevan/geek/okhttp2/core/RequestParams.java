/*
 * Collects name/value pairs for an HTTP request and renders them three ways: as a URL-encoded
 * query string, as JSON-like text for logging, and as a multipart body. In the multipart body,
 * values that name an existing file are sent as file streams. Pairs are kept in one list in
 * insertion order, so put keeps duplicates and lookups find the first match. The charSet field
 * sets the encoding for both the query string and the multipart text parts.
 */
package cn.lornevan.geek.okhttp2.core;

import android.text.TextUtils;

import cn.lornevan.geek.util.AssetsUtil;
import cn.lornevan.geek.util.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

public class RequestParams {
   private static final String CHARSET = "UTF-8";
   private static final String ACCEPT_CHARSET = "GB2312";
   /**
    * Insertion-ordered, and put never replaces an existing name, so a repeated name appears more
    * than once in every rendered output.
    */
   private List<BaseParams> params = new ArrayList<BaseParams>();
   /**
    * Read through needSecretValue, which treats a key with no entry, or one mapped to null, as
    * false.
    */
   private HashMap<String, Boolean> secretParams = new HashMap<String, Boolean>();
   private String charSet = CHARSET;
   private String acceptCharSet = ACCEPT_CHARSET;

   public void put(String paramName, String paramsValue) {
      params.add(new BaseParams(paramName, paramsValue));
   }

   /**
    * Scans in insertion order and returns the first match, or "" when none matches, so callers
    * cannot tell an absent name from one stored with an empty value.
    */
   public String get(String key) {
      for (BaseParams pair : params) {
         if (pair.getName().equals(key)) {
            return pair.getValue();
         }
      }
      return "";
   }

   public boolean needSecretValue(String key) {
      return Boolean.TRUE.equals(secretParams.get(key));
   }

   /**
    * Removes only the first pair with this name; later duplicates stay in the list.
    */
   public void remove(String key) {
      BaseParams removePair = null;
      for (BaseParams pair : params) {
         if (pair.getName().equals(key)) {
            removePair = pair;
            break;
         }
      }
      params.remove(removePair);
   }

   public String toPrintString() {
      return convertPairListToJson(params);
   }

   /**
    * Uses "&" when the URL already carries a query, so "a?x=1" becomes "a?x=1&k=v", and "a"
    * becomes "a?k=v".
    */
   public String getUrlWithParams(String url) {
      return url.contains("?") ? url + "&" + formatParams(params) :
            url + "?" + formatParams(params);
   }

   public String getFormatParams() {
      return formatParams(params);
   }

   private String formatParams(List<BaseParams> params) {
      return URLEncodedUtils.format(params, charSet);
   }

   /**
    * When a pair has an encrypted value it follows the plain one, e.g. {"pwd":"abc(encrypt>x1)"};
    * values are appended as they are, without escaping.
    */
   private String convertPairListToJson(List<BaseParams> pairList) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("{");
      for (BaseParams pair : pairList) {
         buffer.append("\"")
               .append(pair.getName())
               .append("\"");
         buffer.append(":");
         buffer.append("\"")
               .append(pair.getValue());
         if (!TextUtils.isEmpty(pair.getEncryptValue()))
            buffer.append("(encrypt>" + pair.getEncryptValue() + ")");
         buffer.append("\"");
         buffer.append(",");
      }
      // Drops the trailing comma the loop leaves; skipped for an empty list so the "{" is kept and
      // the result is "{}".
      if(pairList.size() > 0)
         buffer = buffer.deleteCharAt(buffer.length() - 1);
      buffer.append("}");
      return buffer.toString();
   }

   /**
    * Empty values are skipped. A value with a slash or backslash that names an existing file
    * becomes a stream part, typed by its extension. Everything else becomes a text part in
    * charSet, using the encrypted value when there is one. Each file stream is opened here and
    * handed to the entity.
    */
   public MultipartEntity getEntiry() throws IOException {
      MultipartEntity multipartEntiry = new MultipartEntity();
      Properties properties = null;
      for (BaseParams pair : this.params) {
         if (TextUtils.isEmpty(pair.getValue())) {
            continue;
         } else if ((pair.getValue().contains("/") || pair.getValue().contains("\\"))
               && FileUtils.isFileExist(pair.getValue())) {
            String fileName = FileUtils.getFileName(pair.getValue());
            String postfix = FileUtils.getFileExtension(fileName);
            // The MIME table is loaded from assets lazily, at most once per call, and only if some
            // pair turns out to be a file.
            if (properties == null) {
               properties = new Properties();
               InputStream is = AssetsUtil.openFile("mimeType.properties");
               properties.load(is);
               is.close();
            }
            String mimeType = getMimeType(properties, postfix);
            multipartEntiry.addPart(pair.getName(),
                  new InputStreamBody(new FileInputStream(pair.getValue()), mimeType, fileName));
         } else {
            if (!TextUtils.isEmpty(pair.getEncryptValue()))
               multipartEntiry.addPart(pair.getName(),
                     new StringBody(pair.getEncryptValue(), Charset.forName(charSet)));
            else
               multipartEntiry.addPart(pair.getName(),
                     new StringBody(pair.getValue(), Charset.forName(charSet)));
         }
      }

      return multipartEntiry;
   }

   public String getCharSet() {
      return charSet;
   }

   public void setCharSet(String charSet) {
      this.charSet = charSet;
   }

   public String getAcceptCharSet() {
      return acceptCharSet;
   }

   public void setAcceptCharSet(String acceptCharSet) {
      this.acceptCharSet = acceptCharSet;
   }

   /**
    * Falls back to application/octet-stream when the file has no extension or the table has no
    * entry for it.
    */
   private String getMimeType(Properties properties, String postfix) {
      String mimeType;
      if (postfix == null)
         mimeType = "application/octet-stream";
      else {
         mimeType = properties.getProperty(postfix);
         if (TextUtils.isEmpty(mimeType))
            mimeType = "application/octet-stream";
      }
      return mimeType;
   }

}
