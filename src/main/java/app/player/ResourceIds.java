/*
 * Holds fourteen fixed tables of int resource values, exposed as public static arrays, with
 * nothing computed at run time.
 */
package app.player;

public final class ResourceIds {

	/**
	 * Within each array, the values are listed in ascending numeric order. final fixes only the
	 * array reference: elements can still be written, and any write is seen by every reader of the
	 * field.
	 */
	public static final int[] ATTR_IDS_1 = new int[] {
            0x010100C4, 0x010100D4, 0x7F0300BB,
            0x7F030152, 0x7F030242, 0x7F030262,
            0x7F0302A0, 0x7F0302AC, 0x7F0302AD
			};
	
	/**
	 * Ten consecutive values, 0x7F030108 through 0x7F030111, with no gaps.
	 */
	public static final int[] ATTR_IDS_2 = new int[] {
            0x7F030108, 0x7F030109, 0x7F03010A,
            0x7F03010B, 0x7F03010C, 0x7F03010D,
            0x7F03010E, 0x7F03010F, 0x7F030110,
            0x7F030111
			};
	
    public static final int[] ATTR_IDS_3 = new int[] {
    	    0x010100E0, 0x01010129, 0x010103A5,
    	    0x7F030131
    		};
    
    /**
     * The smallest table, holding two values.
     */
    public static final int[] ATTR_IDS_4 = new int[] {
            0x7F030024, 0x7F030032
    		};
    
    /**
     * Ten consecutive values, 0x7F03007C through 0x7F030085.
     */
    public static final int[] ATTR_IDS_5 = new int[] {
            0x7F03007C, 0x7F03007D, 0x7F03007E,
            0x7F03007F, 0x7F030080, 0x7F030081,
            0x7F030082, 0x7F030083, 0x7F030084,
            0x7F030085
    		};
    
    /**
     * Ten consecutive values, 0x7F030204 through 0x7F03020D.
     */
    public static final int[] ATTR_IDS_6 = new int[] {
            0x7F030204, 0x7F030205, 0x7F030206,
            0x7F030207, 0x7F030208, 0x7F030209,
            0x7F03020A, 0x7F03020B, 0x7F03020C,
            0x7F03020D
    		};
    
    /**
     * The largest table, holding seventeen values; unlike the runs above, its values are not
     * contiguous.
     */
    public static final int[] ATTR_IDS_7 = new int[] {
            0x7F030095, 0x7F030097, 0x7F030098,
            0x7F0300EF, 0x7F0300F0, 0x7F03024D,
            0x7F03024E, 0x7F03024F, 0x7F030263,
            0x7F03028C, 0x7F03028F, 0x7F0302C8,
            0x7F0302D2, 0x7F0302D3, 0x7F0302D4,
            0x7F0302D5, 0x7F0302D9
    		};
    
    public static final int[] ATTR_IDS_8 = new int[] {
            0x7F03017C, 0x7F030251, 0x7F030252,
            0x7F030277, 0x7F0302E9
    		};
    
    public static final int[] ATTR_IDS_9 = new int[] {
            0x7F030185, 0x7F030194, 0x7F030195,
            0x7F030200, 0x7F030201, 0x7F030202,
            0x7F030203, 0x7F0302BE
    		};
    
    public static final int[] ATTR_IDS_10 = new int[] {
            0x7F0300A0, 0x7F0300A1, 0x7F0300A2,
            0x7F03014B, 0x7F03014C, 0x7F03021F,
            0x7F03028D, 0x7F03028E, 0x7F030291,
            0x7F030292, 0x7F0302F3, 0x7F0302F4,
            0x7F030302, 0x7F030303
    		};
    
    public static final int[] ATTR_IDS_11 = new int[] {
            0x7F0301E7, 0x7F030275, 0x7F030276,
            0x7F0302DC, 0x7F0302DD, 0x7F0302DE
    		};
    
    public static final int[] ATTR_IDS_12 = new int[] {
            0x7F030144, 0x7F030145, 0x7F030293,
            0x7F030294, 0x7F030296
    		};
    
    public static final int[] ATTR_IDS_13 = new int[] {
            0x7F03011E, 0x7F03011F, 0x7F030120,
            0x7F030232, 0x7F030286, 0x7F0302EA,
            0x7F030314
    		};
    
    public static final int[] ATTR_IDS_14 = new int[] {
            0x7F030017, 0x7F030025, 0x7F030033
    		};

}
