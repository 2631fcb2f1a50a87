package common.app.core.listener;

/**
 * Steps the playback time line one step left or right.
 */
public interface OnScrollListener {
    void seekStep(boolean isRight);
}
