// Stand-in for the vendor SDK's struct: one picture update record of the account server (no field is read).
package com.lib.sdk.struct;

public class PicUpdate {
}
