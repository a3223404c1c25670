// Stand-in for the WeChat open SDK, which cannot be had here (nor the WeChat app): it hands out an
// API that accepts any app id and, as there is no WeChat app to pass a request to, keeps the last
// request sent (lastReq, for tests) and reports it as sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    /** The last request handed to any API's sendReq, for tests. */
    public static volatile SendMessageToWX.Req lastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                return true;
            }
        };
    }
}
