/*
 * Mutable holder for one playback session's handle, channel, stream type, sound, record, pause and
 * record file name, defaulting to handle 0, stream type 1 and pause 0.
 */
package app.player;

public class PlayInfo2 {
    public int playHandle = 0;    // 播放句柄
    public int channel;        // 通道号
    public int streamType = 1;    // 码流类型
    public boolean sound = false;        // 声音
    public boolean record = false;

    public int pause = 0;    // 是否暂停

    public String recordFileName;

    /**
     * Labels each field with a name that differs from the field itself, such as nChnnel for
     * channel.
     */
    @Override
    public String toString() {
        return "CPlayInfo [lPlayHandle=" + playHandle + ", nChnnel=" + channel + ", nStreamType=" + streamType
                + ", bSound=" + sound + ", bRecord=" + record + ", nPause=" + pause + ", recordFileName="
                + recordFileName + "]";
    }
}
