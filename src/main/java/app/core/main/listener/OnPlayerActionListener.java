package app.core.main.listener;

/**
 * The host of a record list or time line: seek the player to a time of the day, and the play
 * state the list asks about (a host that does not implement them answers "no").
 */
public interface OnPlayerActionListener {
    void onFragmentSeek(Class<?> source, int seconds);

    default void setPaused(boolean paused) {
    }

    default boolean isPlaying() {
        return false;
    }

    default boolean canPlayFiles() {
        return false;
    }

    default boolean isPlayFromEnd() {
        return false;
    }

    default void playFirstFile() {
    }

    default void showDeviceList() {
    }

    default void onCancel() {
    }
}
