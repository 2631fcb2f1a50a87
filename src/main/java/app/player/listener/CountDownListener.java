package app.player.listener;

/**
 * Told by a CountDownView about its countdown.
 */
public interface CountDownListener {
    void onCountdownTick(int second);

    void onCountdownFinished();

    /**
     * The countdown was stopped before it finished.
     */
    void onIdle();
}
