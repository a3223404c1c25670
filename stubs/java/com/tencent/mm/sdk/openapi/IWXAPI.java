// Stand-in for the WeChat open SDK, which cannot be had here (nor the WeChat app): the API
// handle with the calls the app makes.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
