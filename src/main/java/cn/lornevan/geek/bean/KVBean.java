package cn.lornevan.geek.bean;

import java.io.Serializable;

/**
 * A key/value pair from the server's parameter lists. index and selected are client-side UI state.
 * equals is not overridden: lists remove and find the same instances.
 */
public class KVBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;//服务器的键
    private String value;//显示的值
    private int index;//在列表中的位置
    private boolean selected;//是否选中

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
