/*
 * A RongCloud card message that carries five strings: head, name, info, motto and geek_id. It
 * moves between three forms: JSON bytes written by encode and read by the byte-array constructor,
 * a Parcel written by writeToParcel and read back through CREATOR by the Parcel constructor, and
 * direct construction. A user object found in incoming JSON is passed to setUserInfo, but neither
 * encode nor the Parcel form writes it out.
 */
package cn.lornevan.geek.util.rongc;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 自定义消息Bean
 */
@MessageTag(value = "SOHO:CardInfo", flag = 3)

public class CustomizeMessage extends MessageContent {

    private String head;

    private String name;

    private String info;

    private String motto;

    private String geek_id;

    public CustomizeMessage(String head, String name, String info, String motto, String id) {
        this.head = head;
        this.name = name;
        this.info = info;
        this.motto = motto;
        this.geek_id = id;
    }

    /**
     * A key that is missing leaves its field null. A JSONException is logged and stops parsing at
     * that point, so fields read before it keep their values.
     */
    public CustomizeMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("name"))
                this.name = jsonObj.optString("name");
            if (jsonObj.has("info"))
                this.info = jsonObj.optString("info");
            if (jsonObj.has("head"))
                this.head = jsonObj.optString("head");
            if (jsonObj.has("motto"))
                this.motto = jsonObj.optString("motto");
            if (jsonObj.has("geek_id"))
                this.geek_id = jsonObj.optString("geek_id");
            // getJSONObject throws when user is not an object, and that throw goes to the catch
            // below.
            if (jsonObj.has("user")) {
                JSONObject usr = jsonObj.getJSONObject("user");
                setUserInfo(parseJsonToUserInfo(usr));
            }

        } catch (JSONException e) {
            Log.e("CustomizeMessage", "JSONException");
        }
    }

    public static final Parcelable.Creator<CustomizeMessage> CREATOR = new Parcelable.Creator<CustomizeMessage>() {

        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            return new CustomizeMessage(source);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order head, name, info, motto, geek_id. The Parcel constructor
        // must read them in the same order, or values move into the wrong fields.
        ParcelUtils.writeToParcel(dest, head);// 该类为工具类，对消息中属性进行序列化
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, info);
        ParcelUtils.writeToParcel(dest, motto);
        ParcelUtils.writeToParcel(dest, geek_id);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // In org.json, put with a null value removes the key. So null fields are left out of
            // the encoded JSON and stay null when it is decoded.
            jsonObj.put("head", head);
            jsonObj.put("name", name);
            jsonObj.put("info", info);
            jsonObj.put("motto", motto);
            jsonObj.put("geek_id", geek_id);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This is reached only when UTF-8 is reported as unsupported.
        return null;
    }

    public CustomizeMessage(Parcel in) {
        head = ParcelUtils.readFromParcel(in);
        name = ParcelUtils.readFromParcel(in);
        info = ParcelUtils.readFromParcel(in);
        motto = ParcelUtils.readFromParcel(in);
        geek_id = ParcelUtils.readFromParcel(in);
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getInfo() {
        return info;
    }

    public CharSequence getHead() {
        return head;
    }

    public CharSequence getMotto() {
        return motto;
    }

    public CharSequence getGeekId() {
        return geek_id;
    }

}
