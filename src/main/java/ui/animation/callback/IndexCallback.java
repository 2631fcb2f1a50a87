/*
 * Callback notified when an index starts, when it ends, and of an index range.
 */
package ui.animation.callback;

public interface IndexCallback {
    void onIndexStart(int index);

    void onIndexRange(int start, int end);

    void onIndexEnd(int index);
}
