/*
 * Pairs a file searcher with play window data, setting its device id and channel number.
 */
package app.player.view;

import app.core.play.PlayWindowData;

public class PlayParams<T extends FileSearcher> extends PlayWindowData {
    public T searcher;
    public int status;

    public PlayParams(T searcher,String devId,int channel) {
        this.searcher = searcher;
        this.deviceId = devId;
        this.channelNo = channel;
    }
}
