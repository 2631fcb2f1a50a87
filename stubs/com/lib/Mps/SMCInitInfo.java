// Stand-in for the vendor SDK's alarm server (MPS) login structure; DataConverter turns it into bytes.
package com.lib.Mps;

public class SMCInitInfo {
    public byte[] st_0_user = new byte[64];
    public byte[] st_1_password = new byte[64];
    public byte[] st_2_token = new byte[256];
}
