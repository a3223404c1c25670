// Stand-in for the WeChat open SDK, which cannot be had here (nor the WeChat app): a web page link to
// share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
