// Stand-in for the vendor SDK's struct: the cloud (NAT) status of a device; its status names live in the nested interface.
package com.lib.sdk.struct;

public class SDK_NatStatusInfo {

    public interface SDK_NatStatusInfo_Status {
    }
}
