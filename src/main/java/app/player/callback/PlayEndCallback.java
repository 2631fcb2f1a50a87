/*
 * A single no-argument hook, onPlayEnd, that returns nothing.
 */
package app.player.callback;

public interface PlayEndCallback {
    void onPlayEnd();
}
