package lib.myeye.core.listener;

public interface OnRetryListener {
    /**
     * Sends the current multi-channel split again.
     */
    void onRetrySplit();
}
