package cn.lornevan.geek.okhttp2.core;

/**
 * 请求终止器: a per-request cancel flag. cancel() sets it on one thread while the request runs
 * on another, so it is volatile.
 */
public class Abort {

    private volatile boolean aborted;

    public boolean isAborted() {
        return aborted;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }
}
