package app.cloud;

import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;

/**
 * Passed with the client config to the OSSClient constructor in BucketManager.
 */
public class BucketRequest extends OSSAuthCredentialsProvider {

    public BucketRequest(final String url) {
        super(url);
    }

}
