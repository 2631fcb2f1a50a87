/*
 * Declares a callback that reports an integer error code with a message.
 */
package app.core;

public interface ResultListener {
    void onResult(int errorCode, String message);
}
