/*
 * Read-only holder of a single info string, with no setter.
 */
package cn.lornevan.geek.bean;

public class NotablenessBean {
    private String info;

    public String getInfo() {
        return info;
    }
}
