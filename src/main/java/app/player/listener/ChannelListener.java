package app.player.listener;

import com.lib.MsgContent;

/**
 * Events of a player's channel.
 */
public interface ChannelListener {
    void onPlayStateChanged(int channel, int state, int lastState);

    void onPlayCompleted();

    void onVideoBufferEnd(MsgContent msg);

    /**
     * result 0 on success, with the picture's path.
     */
    void onSnapshot(int result, String filePath, int sourceType);
}
