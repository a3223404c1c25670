// Stand-in for the WeChat open SDK, which cannot be had here (nor the WeChat app): a message to share,
// holding the web page it points to, its title, description and thumbnail bytes.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
