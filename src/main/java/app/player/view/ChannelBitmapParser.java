package app.player.view;

import app.player.DeviceManager;

public class ChannelBitmapParser extends FileSearcher {


    // Stores the two flags of a bitmap byte and returns the first flagged slot, or -1 if none is set
    public int parseChannelByte(int i, byte value) {
        boolean mainC = false;
        boolean extC = false;
        int m;
        int sec = 0;
        int main, ext;
        // Byte i covers slots 2i (low nibble) and 2i+1 (high nibble). For i = 3, 0x10 returns 7,
        // 0x01 returns 6 and 0 returns -1.
        main = i * 2;
        ext = main + 1;
        m = value >> 4;
        mainC = (m != 0 || (value & 0xf) != 0);
        extC = (value & 0xf) != 0;
        main = extC && mainC ? main : -1;
        DeviceManager.getInstance().channelFlags.put(ext - 1, extC);
        sec = m != 0 && mainC && main == -1 ? ext : main;
        DeviceManager.getInstance().channelFlags.put(ext, m != 0);
        sec = mainC ? sec : -1;
        return sec;
    }
}
