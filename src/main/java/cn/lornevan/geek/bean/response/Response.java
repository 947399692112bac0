package cn.lornevan.geek.bean.response;

import java.io.Serializable;

/**
 * The envelope of every API answer: {"status":1,"message":"…","data":…}. status 1 is success.
 *
 * @param <K> data实体
 */
public class Response<K> implements Serializable {
    private static final long serialVersionUID = 1L;
    private int status;
    private String message;
    private K data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public K getData() {
        return data;
    }

    public void setData(K data) {
        this.data = data;
    }
}
