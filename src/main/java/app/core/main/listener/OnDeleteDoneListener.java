/*
 * Callback that reports when a delete finishes, and whether it succeeded.
 */
package app.core.main.listener;

public interface OnDeleteDoneListener {
    void onDeleteDone(boolean success);
}
