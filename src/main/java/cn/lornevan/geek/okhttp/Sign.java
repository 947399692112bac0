/*
 * Pairs a random UUID string with a signature made by applying MD5.encrypt three times to the app
 * token joined with that string; both are fixed when the object is built.
 */
package cn.lornevan.geek.okhttp;

import cn.lornevan.geek.util.MD5;

import java.util.UUID;

public class Sign {

    private static final String APP_TOKEN = "APP_TOKEN_PLACEHOLDER";

    private String sign;
    private String random;

    public Sign() {
        // Each instance draws its own UUID, so the signature changes with every Sign created.
        random = UUID.randomUUID().toString();
        encrypt();
    }

    private void encrypt() {
        sign = MD5.encrypt(MD5.encrypt(MD5.encrypt(APP_TOKEN + random)));
    }

    public String getRandom() {
        return random;
    }

    public String getSign() {
        return sign;
    }
}
