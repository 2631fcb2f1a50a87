package common.app.core.listener;

/**
 * Paging between video windows: the current window page changed.
 */
public interface OnWindowPageListener {
    default void onWindowPageChanged(int previous, int current) {
    }
}
