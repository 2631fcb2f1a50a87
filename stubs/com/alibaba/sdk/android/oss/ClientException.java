// Stand-in for the object-storage SDK's ClientException: the request did not reach the server (or the file was unreadable).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
