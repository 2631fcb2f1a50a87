/*
 * Holds int arrays grouped by theme, plus int constants that name positions within those arrays.
 * Each index constant equals the position of a value in the array whose name it extends, so
 * callers can address an entry by name and not by a literal number. Not every position has a named
 * constant, and the gaps differ from array to array. Changing the order or length of an array
 * shifts what its index constants point at, so the array and its constants must be edited
 * together.
 */
package ui.resources;

/**
 * Styleable attribute arrays; each IndexN constant is the position of an attribute within its array.
 */
public final class ResourceIds {

    /**
     * This is a one-element array; its only position is named by styleableAttrsIndex0.
     */
    public static final int[] styleableAttrs = {2130903338};

    public static final int styleableAttrsIndex0 = 0;

    /**
     * This array has three entries, and each of positions 0–2 has its own constant below.
     */
    public static final int[] styleableColors = {2130903302, 2130903599, 2130903640};

    public static final int styleableColorsIndex0 = 0;
    public static final int styleableColorsIndex1 = 1;
    public static final int styleableColorsIndex2 = 2;

    /**
     * This array has eleven entries. Named constants cover positions 1–8 and 10, leaving positions
     * 0 and 9 without a name.
     */
    public static final int[] styleableDimens = {
            16843087, 2130903048, 2130903075, 2130903086, 2130903089, 2130903093, 2130903101, 2130903102,
            2130903103, 2130903204, 2130903668
    };

    /**
     * Each constant here must equal its position in styleableDimens. styleableDimensIndex10 points
     * at the last entry, so the array needs at least eleven values.
     */
    public static final int styleableDimensIndex1 = 1;
    public static final int styleableDimensIndex2 = 2;
    public static final int styleableDimensIndex3 = 3;
    public static final int styleableDimensIndex4 = 4;
    public static final int styleableDimensIndex5 = 5;
    public static final int styleableDimensIndex6 = 6;
    public static final int styleableDimensIndex7 = 7;
    public static final int styleableDimensIndex8 = 8;
    public static final int styleableDimensIndex10 = 10;

    /**
     * This array has nine entries and shares its first value with styleableDimens. Constants name
     * positions 2–8 only.
     */
    public static final int[] styleableFlags = {
            16843087, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046,
            2130903047
    };

    /**
     * styleableFlagsIndex8 is the last valid position. Inserting an entry before position 8
     * changes what the later constants point at.
     */
    public static final int styleableFlagsIndex2 = 2;
    public static final int styleableFlagsIndex3 = 3;
    public static final int styleableFlagsIndex4 = 4;
    public static final int styleableFlagsIndex5 = 5;
    public static final int styleableFlagsIndex6 = 6;
    public static final int styleableFlagsIndex7 = 7;
    public static final int styleableFlagsIndex8 = 8;

    /**
     * This array has fourteen entries. Constants name positions 0–12, so the last entry, at
     * position 13, has no named constant.
     */
    public static final int[] styleableSizes = {
            2130903242, 2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249,
            2130903250, 2130903251, 2130903252, 2130903253, 2130903254, 2130903255
    };

    public static final int styleableSizesIndex0 = 0;
    public static final int styleableSizesIndex1 = 1;
    public static final int styleableSizesIndex2 = 2;
    public static final int styleableSizesIndex3 = 3;
    public static final int styleableSizesIndex4 = 4;
    public static final int styleableSizesIndex5 = 5;
    public static final int styleableSizesIndex6 = 6;
    public static final int styleableSizesIndex7 = 7;
    public static final int styleableSizesIndex8 = 8;
    public static final int styleableSizesIndex9 = 9;
    public static final int styleableSizesIndex10 = 10;
    public static final int styleableSizesIndex11 = 11;
    public static final int styleableSizesIndex12 = 12;

    /**
     * This array has ten entries, each named by a constant from styleableGravityIndex0 to
     * styleableGravityIndex9.
     */
    public static final int[] styleableGravity = {
            2130903304, 2130903305, 2130903306, 2130903307, 2130903308, 2130903309, 2130903310, 2130903311,
            2130903312, 2130903313
    };

    public static final int styleableGravityIndex0 = 0;
    public static final int styleableGravityIndex1 = 1;
    public static final int styleableGravityIndex2 = 2;
    public static final int styleableGravityIndex3 = 3;
    public static final int styleableGravityIndex4 = 4;
    public static final int styleableGravityIndex5 = 5;
    public static final int styleableGravityIndex6 = 6;
    public static final int styleableGravityIndex7 = 7;
    public static final int styleableGravityIndex8 = 8;
    public static final int styleableGravityIndex9 = 9;

    /**
     * This array has a single entry, addressed by styleableSpacingIndex0.
     */
    public static final int[] styleableSpacing = {2130903265};

    public static final int styleableSpacingIndex0 = 0;

    /**
     * This array has four entries, but only position 1 has a named constant.
     */
    public static final int[] styleablePadding = {2130903052, 2130903053, 2130903054, 2130903055};

    public static final int styleablePaddingIndex1 = 1;

    /**
     * This array has three entries, and all three positions are named below.
     */
    public static final int[] styleableMargins = {2130903425, 2130903530, 2130903672};

    public static final int styleableMarginsIndex0 = 0;
    public static final int styleableMarginsIndex1 = 1;
    public static final int styleableMarginsIndex2 = 2;

    /**
     * This array has five entries, and positions 0–4 are all named.
     */
    public static final int[] styleableOffsets = {2130903161, 2130903422, 2130903423, 2130903424, 2130903611};

    public static final int styleableOffsetsIndex0 = 0;
    public static final int styleableOffsetsIndex1 = 1;
    public static final int styleableOffsetsIndex2 = 2;
    public static final int styleableOffsetsIndex3 = 3;
    public static final int styleableOffsetsIndex4 = 4;

    /**
     * This array holds seven consecutive values, with one constant for each of positions 0–6.
     */
    public static final int[] styleableStates = {
            2130903454, 2130903455, 2130903456, 2130903457, 2130903458, 2130903459, 2130903460
    };

    public static final int styleableStatesIndex0 = 0;
    public static final int styleableStatesIndex1 = 1;
    public static final int styleableStatesIndex2 = 2;
    public static final int styleableStatesIndex3 = 3;
    public static final int styleableStatesIndex4 = 4;
    public static final int styleableStatesIndex5 = 5;
    public static final int styleableStatesIndex6 = 6;

    /**
     * This array has twenty entries, and every position 0–19 has a matching constant. Its length
     * and the constant list must therefore grow or shrink together.
     */
    public static final int[] styleableLayouts = {
            2130903049, 2130903050, 2130903051, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060,
            2130903061, 2130903064, 2130903065, 2130903066, 2130903067, 2130903073, 2130903074, 2130903081,
            2130903082, 2130903110, 2130903111, 2130903526
    };

    public static final int styleableLayoutsIndex0 = 0;
    public static final int styleableLayoutsIndex1 = 1;
    public static final int styleableLayoutsIndex2 = 2;
    public static final int styleableLayoutsIndex3 = 3;
    public static final int styleableLayoutsIndex4 = 4;
    public static final int styleableLayoutsIndex5 = 5;
    public static final int styleableLayoutsIndex6 = 6;
    public static final int styleableLayoutsIndex7 = 7;
    public static final int styleableLayoutsIndex8 = 8;
    public static final int styleableLayoutsIndex9 = 9;
    public static final int styleableLayoutsIndex10 = 10;
    public static final int styleableLayoutsIndex11 = 11;
    public static final int styleableLayoutsIndex12 = 12;
    public static final int styleableLayoutsIndex13 = 13;
    public static final int styleableLayoutsIndex14 = 14;
    public static final int styleableLayoutsIndex15 = 15;
    public static final int styleableLayoutsIndex16 = 16;
    public static final int styleableLayoutsIndex17 = 17;
    public static final int styleableLayoutsIndex18 = 18;
    public static final int styleableLayoutsIndex19 = 19;

    /**
     * This array has two entries, and both positions are named.
     */
    public static final int[] styleableIcons = {2130903546, 2130903547};

    public static final int styleableIconsIndex0 = 0;
    public static final int styleableIconsIndex1 = 1;

    /**
     * This array has eleven entries. Constants name positions 1–10, so position 0 can only be
     * reached by a literal index.
     */
    public static final int[] styleableTexts = {
            2130903341, 2130903448, 2130903449, 2130903450, 2130903451, 2130903452, 2130903689, 2130903690,
            2130903691, 2130903713, 2130903813
    };

    public static final int styleableTextsIndex1 = 1;
    public static final int styleableTextsIndex2 = 2;
    public static final int styleableTextsIndex3 = 3;
    public static final int styleableTextsIndex4 = 4;
    public static final int styleableTextsIndex5 = 5;
    public static final int styleableTextsIndex6 = 6;
    public static final int styleableTextsIndex7 = 7;
    public static final int styleableTextsIndex8 = 8;
    public static final int styleableTextsIndex9 = 9;
    public static final int styleableTextsIndex10 = 10;

    /**
     * This array has six entries, and positions 0–5 are all named.
     */
    public static final int[] styleableBorders = {
            2130903239, 2130903303, 2130903362, 2130903569, 2130903575, 2130903675
    };

    public static final int styleableBordersIndex0 = 0;
    public static final int styleableBordersIndex1 = 1;
    public static final int styleableBordersIndex2 = 2;
    public static final int styleableBordersIndex3 = 3;
    public static final int styleableBordersIndex4 = 4;
    public static final int styleableBordersIndex5 = 5;

    /**
     * This array has nine entries, and positions 0–8 are all named.
     */
    public static final int[] styleableShapes = {
            2130903182, 2130903188, 2130903600, 2130903601, 2130903687, 2130903688, 2130903696, 2130903709,
            2130903756
    };

    public static final int styleableShapesIndex0 = 0;
    public static final int styleableShapesIndex1 = 1;
    public static final int styleableShapesIndex2 = 2;
    public static final int styleableShapesIndex3 = 3;
    public static final int styleableShapesIndex4 = 4;
    public static final int styleableShapesIndex5 = 5;
    public static final int styleableShapesIndex6 = 6;
    public static final int styleableShapesIndex7 = 7;
    public static final int styleableShapesIndex8 = 8;

    /**
     * This array has three entries, and positions 0–2 are all named.
     */
    public static final int[] styleableMotion = {2130903548, 2130903549, 2130903701};

    public static final int styleableMotionIndex0 = 0;
    public static final int styleableMotionIndex1 = 1;
    public static final int styleableMotionIndex2 = 2;

    /**
     * This array has six entries; only positions 0, 2, 3 and 5 have constants.
     */
    public static final int[] styleableRatios = {
            2130903104, 2130903105, 2130903106, 2130903107, 2130903108, 2130903109
    };

    public static final int styleableRatiosIndex0 = 0;
    public static final int styleableRatiosIndex2 = 2;
    public static final int styleableRatiosIndex3 = 3;
    public static final int styleableRatiosIndex5 = 5;

    /**
     * This array has six entries; constants exist for positions 0, 3, 4 and 5.
     */
    public static final int[] styleableOrders = {
            2130903839, 2130903840, 2130903841, 2130903842, 2130903843, 2130903844
    };

    public static final int styleableOrdersIndex0 = 0;
    public static final int styleableOrdersIndex3 = 3;
    public static final int styleableOrdersIndex4 = 4;
    public static final int styleableOrdersIndex5 = 5;

    /**
     * This array has three entries; constants name positions 1 and 2 but not 0.
     */
    public static final int[] styleableScales = {2130903063, 2130903077, 2130903091};

    public static final int styleableScalesIndex1 = 1;
    public static final int styleableScalesIndex2 = 2;

    /**
     * This array has eight entries, and every position 0–7 is named below.
     */
    public static final int[] styleableTints = {
            16842904, 2130903094, 2130903095, 2130903096, 2130903097, 2130903098, 2130903099, 2130903738
    };

    public static final int styleableTintsIndex0 = 0;
    public static final int styleableTintsIndex1 = 1;
    public static final int styleableTintsIndex2 = 2;
    public static final int styleableTintsIndex3 = 3;
    public static final int styleableTintsIndex4 = 4;
    public static final int styleableTintsIndex5 = 5;
    public static final int styleableTintsIndex6 = 6;
    public static final int styleableTintsIndex7 = 7;

    /**
     * This array has sixteen entries, and each of positions 0–15 is named in order below.
     */
    public static final int[] styleableStyles = {
            2130903062, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903079, 2130903080,
            2130903083, 2130903084, 2130903085, 2130903087, 2130903088, 2130903112, 2130903113, 2130903114
    };

    public static final int styleableStylesIndex0 = 0;
    public static final int styleableStylesIndex1 = 1;
    public static final int styleableStylesIndex2 = 2;
    public static final int styleableStylesIndex3 = 3;
    public static final int styleableStylesIndex4 = 4;
    public static final int styleableStylesIndex5 = 5;
    public static final int styleableStylesIndex6 = 6;
    public static final int styleableStylesIndex7 = 7;
    public static final int styleableStylesIndex8 = 8;
    public static final int styleableStylesIndex9 = 9;
    public static final int styleableStylesIndex10 = 10;
    public static final int styleableStylesIndex11 = 11;
    public static final int styleableStylesIndex12 = 12;
    public static final int styleableStylesIndex13 = 13;
    public static final int styleableStylesIndex14 = 14;
    public static final int styleableStylesIndex15 = 15;
}
