// Stand-in for the vendor SDK's MsgContent: the data that comes with an answer (what/arg1/arg2 travel in the Message).
package com.lib;

public class MsgContent {
    public int sender;
    public int seq;
    public String str;
    public byte[] pData;
    public int arg3;

    public MsgContent(int sender, int seq, String str, byte[] pData, int arg3) {
        this.sender = sender;
        this.seq = seq;
        this.str = str;
        this.pData = pData;
        this.arg3 = arg3;
    }
}
