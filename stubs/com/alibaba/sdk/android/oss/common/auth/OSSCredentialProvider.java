// Stand-in for the object-storage SDK's OSSCredentialProvider: the type of credential source an OSSClient takes.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
