/*
 * Holds three named int constants, inlined by the compiler wherever they are referenced.
 */
package ui.resources;

public final class ColorIds {

    public static final int colorIdA = 2131099769;
    public static final int colorIdB = 2131099930;
    public static final int colorIdC = 2131099941;
}
