// Stand-in for the vendor SDK's struct: the fisheye frame of a device, passed on unread.
package com.lib.sdk.struct;

public class SDK_FishEyeFrame {
}
