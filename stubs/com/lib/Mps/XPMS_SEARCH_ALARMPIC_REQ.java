// Stand-in for the vendor SDK's alarm server (MPS) picture request structure.
package com.lib.Mps;

public class XPMS_SEARCH_ALARMPIC_REQ {
    public byte[] st_0_Uuid = new byte[64];
    public long st_2_ID;
}
