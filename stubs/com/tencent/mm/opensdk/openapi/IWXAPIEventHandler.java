// Stand-in for the WeChat SDK's IWXAPIEventHandler: what the app's WeChat entry activity is told.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
