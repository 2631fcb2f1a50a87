// Stand-in for the vendor SDK's cloud storage directory: only the thumbnail queue size the app sets.
package com.lib.cloud;

public class CloudDirectory {
    private static int thumbnailMaxQueue;

    public static void SetDownloadThumbnailMaxQueue(int size) {
        thumbnailMaxQueue = size;
    }
}
