/*
 * Receives the bytes written so far and the total body length from CountingOutputStream during
 * uploads.
 */
package cn.lornevan.geek.okhttp2.core;

public interface OnSendProgressListener {
    void onSendProgress(long loaded, long totalSize);
}
