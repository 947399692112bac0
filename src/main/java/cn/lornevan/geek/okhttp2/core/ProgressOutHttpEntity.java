/*
 * Wraps an Apache HttpEntity so that writing its content reports the running byte count to an
 * OnSendProgressListener. writeTo puts a CountingOutputStream around the target stream. That
 * stream forwards each write, then calls the listener with the bytes sent so far and the entity's
 * declared length.
 */
package cn.lornevan.geek.okhttp2.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressOutHttpEntity extends HttpEntityWrapper {

    public static interface ProgressListener {
        void transferred(long num);
    }

    private long totalSize;
    private final OnSendProgressListener listener;

    public ProgressOutHttpEntity(HttpEntity wrapped, OnSendProgressListener listener) {
        super(wrapped);
        this.listener = listener;
        // Read once from the wrapped entity; a negative value for unknown length is passed on
        // unchanged as totalSize.
        this.totalSize = wrapped.getContentLength();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // An already counting stream is used as is, so the same bytes are not counted twice.
        wrappedEntity.writeTo(out instanceof CountingOutputStream ? out
                : new CountingOutputStream(out, listener, this.totalSize));
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final OnSendProgressListener listener;
        private long transferred;
        private long totalSize;

        CountingOutputStream(final OutputStream out, final OnSendProgressListener listener, long totalSize) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.totalSize = totalSize;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            // Counts only after the write returns, so a write that throws is not reported; e.g.
            // writes of 4096 and then 1000 bytes report 4096, then 5096.
            transferred += len;
            if (listener != null)
                listener.onSendProgress(transferred, totalSize);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            // The single-byte path adds one to the same running total.
            this.transferred++;
            if (listener != null)
                listener.onSendProgress(transferred, totalSize);
        }

    }

}
