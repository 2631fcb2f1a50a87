// Stand-in for the WeChat SDK's BaseResp: the answer WeChat sends back, with its error code.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
