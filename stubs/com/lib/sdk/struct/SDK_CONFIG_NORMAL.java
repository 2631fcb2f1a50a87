// Stand-in for the vendor SDK's struct: the general config of a device (no field is read).
package com.lib.sdk.struct;

public class SDK_CONFIG_NORMAL {
}
