// Stand-in for the vendor SDK's struct: the app update notice of the account server (no field is read).
package com.lib.sdk.struct;

public class APPUpdate {
}
