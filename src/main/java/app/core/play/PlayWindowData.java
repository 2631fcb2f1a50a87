package app.core.play;

/**
 * What a player keeps for one video window: the device and channel it plays, the SDK handles and
 * the window's stream and sound state.
 */
public class PlayWindowData {
    public String deviceId;
    public int channelNo;
    /**
     * The SDK handle the player registered; answers for this window come back to it.
     */
    public int userId;
    /**
     * The open stream's handle; 0 while no stream is open.
     */
    public int playHandle;
    /**
     * 0 main stream, 1 sub stream.
     */
    public int streamType;
    public int playState;
    /**
     * 1 while a pause was asked for before the stream started.
     */
    public int pauseState;
    public boolean soundEnabled;
}
