// Stand-in for the object-storage SDK's OSSClient: putObject sends the file by HTTP PUT to <endpoint>/<bucket>/<key>
// (path style, as the SDK addresses an endpoint given by address). Credentials are not asked for or sent.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OSSClient {
    private final String endpoint;
    private final OkHttpClient http = new OkHttpClient();

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration configuration) {
        this.endpoint = endpoint;
    }

    /** Uploads the file; called off the main thread, as the SDK's synchronous calls are. */
    public void putObject(PutObjectRequest request) throws ClientException, ServiceException {
        Request put = new Request.Builder()
                .url(endpoint + "/" + request.getBucketName() + "/" + request.getObjectKey())
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), new File(request.getUploadFilePath())))
                .build();
        try (Response response = http.newCall(put).execute()) {
            if (!response.isSuccessful()) {
                throw new ServiceException(response.code(), response.message());
            }
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }
}
