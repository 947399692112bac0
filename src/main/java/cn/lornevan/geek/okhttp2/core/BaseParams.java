/*
 * Holds one request parameter as a name and value with no setters, plus an optional encrypted
 * value that stays null when the two-argument constructor is used.
 */
package cn.lornevan.geek.okhttp2.core;

public class BaseParams {

    private String name;
    private String value;

    /**
     * Null unless the three-argument constructor supplied it.
     */
    private String encryptValue;

    public BaseParams(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public BaseParams(String name, String value, String encryptValue) {
        this.name = name;
        this.value = value;
        this.encryptValue = encryptValue;
    }

    public String getName() {
        return name;
    }


    public String getValue() {
        return value;
    }

    public String getEncryptValue() {
        return encryptValue;
    }

}
