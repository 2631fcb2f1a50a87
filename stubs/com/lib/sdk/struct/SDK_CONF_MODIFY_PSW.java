// Stand-in for the vendor SDK's struct: a device password change (no field is read).
package com.lib.sdk.struct;

public class SDK_CONF_MODIFY_PSW {
}
