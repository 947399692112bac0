// Stand-in for the WeChat SDK's WXMediaMessage: a message to share (title, description, thumbnail
// bytes) around one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** The content a message carries. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
