/*
 * Wraps a cause with one of five negative type codes so that callers such as
 * HttpCallback.defaultDealError can choose a message by kind: abort, ignore, network, I/O or
 * other.
 */
package cn.lornevan.geek.okhttp2.core;

/**
 * 自定义请求异常处理类
 */
public class RequestException extends Exception {
    public static final int EX_ABORT = -2;   //终止请求异常
    public static final int EX_IGNOR = -1;   //忽略异常
    public static final int EX_NETWORK = -3; //网络异常
    public static final int EX_IO = -4;      //IO异常
    public static final int EX_OTHER = -5;   //其他异常

    /**
     * 序列化
     */
    private static final long serialVersionUID = 1L;

    private int exType;

    /**
     * The type is set only here and has no setter, so getExType always returns the code given at
     * construction.
     */
    public RequestException(int type, Throwable e) {
        super(e);
        exType = type;
    }

    /**
     * 得到异常类别
     */
    public int getExType() {
        return exType;
    }
}
