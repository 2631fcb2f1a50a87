// Stand-in for the object-storage SDK's OSSAuthCredentialsProvider: named by its token server URL (never contacted here).
package com.alibaba.sdk.android.oss.common.auth;

public class OSSAuthCredentialsProvider implements OSSCredentialProvider {

    public OSSAuthCredentialsProvider(String authServerUrl) {
    }
}
