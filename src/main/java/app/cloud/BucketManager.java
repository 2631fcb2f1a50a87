/*
 * Uploads local image files to an Alibaba Cloud OSS bucket whose name is first fetched from a
 * server. addImage hands the path to fetchBucket, which sends an asynchronous OkHttp GET to
 * bucketUrl. It then reads aliyun.BucketName from the JSON reply into the shared bucketName field
 * and calls onBucketReady on the callback thread to put the file. The OSSClient, its timeouts and
 * its credentials provider are set up once, in the constructor of the process-wide instance.
 */
package app.cloud;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;

import app.player.util.PreferenceUtils;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BucketManager {

    public String bucketName;
    public String bucketUrl;
    public OkHttpClient httpClient;
    public BucketRequest bucketRequest;
    public static BucketManager instance;

    public ClientConfiguration clientConfig;
    public OSSClient ossClient;

    /**
     * The context of the first call builds the single instance, and only its application context
     * is kept; contexts passed on later calls are ignored.
     */
    public static BucketManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BucketManager.class) {
                if (instance == null) {
                    instance = new BucketManager(context);
                }
            }
        }
        return instance;
    }

    public BucketManager(Context context) {
        Context mContext = context.getApplicationContext();
        // Both servers are settings ("oss_server", "bucket_server"); unset, they are the cloud's.
        PreferenceUtils prefs = PreferenceUtils.getInstance(mContext);
        String serverAddress = prefs.getString("oss_server", "https://oss-cn-beijing.aliyuncs.com");
        // The same URL, with the fixed API suffix, serves as the credentials source for
        // BucketRequest and as the target of the bucket-name GET in fetchBucket.
        this.bucketUrl = prefs.getString("bucket_server", "https://caps.example") + "/api/getFaceIDBucket";

        bucketRequest = new BucketRequest(bucketUrl);
        clientConfig = new ClientConfiguration();
        // Connection and socket timeouts are in milliseconds, so 15000 is 15 seconds; at most 5
        // requests run at once, and a failed one is retried up to 2 times.
        clientConfig.setConnectionTimeout(15000);
        clientConfig.setSocketTimeout(15000);
        clientConfig.setMaxConcurrentRequest(5);
        clientConfig.setMaxErrorRetry(2);
        // The endpoint, request and config are handed to OSSClient, which uploads the images.
        ossClient = new OSSClient(mContext, serverAddress, bucketRequest, clientConfig);

        httpClient = new OkHttpClient();
    }

    /**
     * ip is the image path given to addImage: the image goes to the bucket under its file name.
     * Runs on the OkHttp thread that fetched the bucket name.
     */
    public final void onBucketReady(String ip) {
        try {
            // The object key is the file name alone, so two paths ending in the same name land on
            // the same key.
            ossClient.putObject(new PutObjectRequest(bucketName, new File(ip).getName(), ip));
        } catch (ClientException | ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * The image at path goes on to onBucketReady once the bucket name is known.
     */
    public void addImage(String path) {
        fetchBucket(path);
    }

    public void fetchBucket(String userid) {
        // userid carries the image path from addImage; it is copied into a final local so the
        // callback can reach it.
        final String ip = userid;
        Request request = new Request.Builder().url(bucketUrl).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String resp = response.body().string();
                    JSONObject json = JSON.parseObject(resp);
                    JSONObject aliyun = json.getJSONObject("aliyun");
                    // Every successful reply overwrites the shared bucketName, which onBucketReady
                    // reads right after.
                    bucketName = aliyun.getString("BucketName");
                    onBucketReady(ip);
                } else {
                    response.close();
                }
            }
        });
    }
}
