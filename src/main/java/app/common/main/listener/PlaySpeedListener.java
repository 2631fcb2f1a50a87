/*
 * Lets a player screen report and change its playback speed.
 */
package app.common.main.listener;

public interface PlaySpeedListener {
    boolean isSpeedChanged();

    /**
     * 0 slower, 1 normal, 2 faster.
     */
    void changeSpeed(int type);
}
