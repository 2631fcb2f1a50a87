// Stand-in for the object-storage SDK's OSSClient: constructing it opens no connection and sends nothing.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;

public class OSSClient {

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration configuration) {
    }
}
