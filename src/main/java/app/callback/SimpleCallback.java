/*
 * Declares a no-argument callback that signals an event has happened.
 */
package app.callback;

public interface SimpleCallback {
    void onEvent();
}
