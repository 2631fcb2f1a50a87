package app.cloud;

import d.b.a.a.a.d.e.b_2;

/**
 * Passed with the client config to the b_2 constructor in BucketManager.
 */
public class BucketRequest extends b_2 {

    public BucketRequest(final String url) {
    }

}
