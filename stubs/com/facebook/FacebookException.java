// Stand-in for the Facebook SDK's FacebookException: the error a failed login reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
