package cn.lornevan.geek.okhttp2.core;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.BufferedSink;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Sends an Apache HttpEntity (the multipart form) as an OkHttp request body.
 */
public class HttpEntityBody extends RequestBody {

    private final HttpEntity entity;
    private final MediaType contentType;

    /**
     * @param contentType null takes the entity's own Content-Type, which carries the multipart
     *                    boundary
     */
    public HttpEntityBody(HttpEntity entity, MediaType contentType) {
        this.entity = entity;
        if (contentType == null) {
            Header header = entity.getContentType();
            if (header != null && header.getValue() != null) {
                contentType = MediaType.parse(header.getValue());
            }
        }
        this.contentType = contentType;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() throws IOException {
        return entity.getContentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        entity.writeTo(sink.outputStream());
    }
}
